// Stand-in for the app's outside servers, on this machine: the JVM's HTTP proxy settings
// (http.proxyHost, http.proxyPort) point at it, so every plain-HTTP request of the app reaches it
// with its Host kept. It serves the dictionary data (the sample dictionaries) itself and hands the
// SOAP calls to TranslationService and LicenceService.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class StandInServer implements HttpHandler {
    /** Data file paths the app downloads (on either data host), and the sample each one is. */
    private static final Map<String, String> DATA_FILES = new HashMap<String, String>();

    static {
        DATA_FILES.put("/mobile/MTD_MOBILE_DATA/eng-vie_new.db", "eng-vie.db");
        DATA_FILES.put("/mobile/MTD_EBOOK_SONY/data/vie-eng.db", "vie-eng.db");
        DATA_FILES.put("/mobile/MTD_EBOOK_SONY/data/vie-vie.db", "vie-vie.db");
    }

    private final HttpServer mServer;
    private final File mDataDir;
    private final HttpHandler mTranslation;
    private final HttpHandler mLicence = new LicenceService();

    private StandInServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mTranslation = new TranslationService();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * Builds the sample dictionaries into dataDir, starts serving them and points the proxy
     * settings here. Deleting a file from dataDir makes its download fail.
     */
    public static StandInServer start(File dataDir) throws IOException {
        StandInServer server = new StandInServer(SampleDictionaries.buildAll(dataDir));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
        return server;
    }

    /** Stops listening; requests through the proxy settings are then refused. */
    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            if (host.equals("download.vendor.example") || host.equals("download.dictdata.example")) {
                serveData(exchange);
            } else if (host.equals("mtservice.example")) {
                mTranslation.handle(exchange);
            } else if (host.equals("sms-service.example")) {
                mLicence.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // The client went away (the app reads only the length of some files).
        } finally {
            exchange.close();
        }
    }

    private void serveData(HttpExchange exchange) throws IOException {
        String name = DATA_FILES.get(exchange.getRequestURI().getPath());
        File file = name == null ? null : new File(mDataDir, name);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : file.length());
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            Files.copy(file.toPath(), out);
            out.close();
        }
    }

    /** The text of the first element of a SOAP request with that local name, or "". */
    static String soapParameter(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            org.w3c.dom.NodeList nodes = request.getElementsByTagNameNS("*", name);
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers a SOAP 1.1 call: <method>Response with one child <method>Result holding text. */
    static void soapResult(HttpExchange exchange, String namespace, String method, String text) throws IOException {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + escaped
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
