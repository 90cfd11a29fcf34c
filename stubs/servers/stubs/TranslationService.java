// Stand-in for the translation web service (LVTranslator): translates the English text of
// "evtText", after its 7-digit prefix, word by word from the sample English-Vietnamese data
// (stubs/data/eng-vie.txt), leaving unknown words as they are.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TranslationService implements HttpHandler {
    private static final String NAMESPACE = "http://www.translator.example/";
    private static final int PREFIX_LENGTH = 7;

    /** Each word and its first meaning. */
    private final Map<String, String> mMeanings = new HashMap<String, String>();

    TranslationService() throws IOException {
        for (Map.Entry<String, List<String>> entry : SampleDictionaries.read("eng-vie").entrySet()) {
            for (String field : entry.getValue()) {
                if (field.startsWith("d:")) {
                    mMeanings.put(entry.getKey(), field.substring(2).replaceAll("[{}]", ""));
                    break;
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String text = StandInServer.soapParameter(exchange, "evtText");
        StringBuilder translated = new StringBuilder();
        for (String word : text.substring(Math.min(PREFIX_LENGTH, text.length())).trim().split("\\s+")) {
            String meaning = mMeanings.get(word.toLowerCase());
            if (translated.length() > 0) {
                translated.append(' ');
            }
            translated.append(meaning != null ? meaning : word);
        }
        StandInServer.soapResult(exchange, NAMESPACE, "LVTranslator", translated.toString());
    }
}
