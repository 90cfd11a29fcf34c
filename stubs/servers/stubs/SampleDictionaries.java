// Stand-in data: builds the sample dictionaries of stubs/data into the SQLite format the app's
// Engine reads. The tests and the start (Launch) share it; the data server serves its files.
package stubs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.welvorio.lvtd_eve.Util;

public final class SampleDictionaries {
    public static final String[] NAMES = { "eng-vie", "vie-eng", "vie-vie" };
    private static final File SOURCES = new File("stubs/data");

    private SampleDictionaries() {
    }

    /**
     * The entries of one source file in order: each word and its fields, one "<tag>:<text>" each.
     */
    public static Map<String, List<String>> read(String name) throws IOException {
        Map<String, List<String>> entries = new LinkedHashMap<String, List<String>>();
        for (String line : Files.readAllLines(new File(SOURCES, name + ".txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> parts = new ArrayList<String>();
            for (String part : line.split(" \\| ")) {
                parts.add(part.trim());
            }
            entries.put(parts.get(0), parts.subList(1, parts.size()));
        }
        return entries;
    }

    /** Builds every sample into dir and returns dir. */
    public static File buildAll(File dir) throws IOException {
        for (String name : NAMES) {
            build(name, new File(dir, name + ".db"));
        }
        return dir;
    }

    /**
     * Writes table dictionary(word_id, word, raw_word, data), word_id 1..N in raw_word order,
     * data being the entry in DetailsParser's format encrypted with Util.encrypt, and table
     * helper(lower_bound_id, upper_bound): per first letter, its first id and largest raw_word.
     */
    public static void build(String name, File file) throws IOException {
        final Map<String, List<String>> entries = read(name);
        List<String> words = new ArrayList<String>(entries.keySet());
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = raw(a).compareTo(raw(b));
                return c != 0 ? c : a.compareTo(b);
            }
        });
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE dictionary (word_id INTEGER, word TEXT, raw_word TEXT, data BLOB)");
            db.execSQL("CREATE TABLE helper (lower_bound_id INTEGER, upper_bound TEXT)");
            int id = 0;
            for (String word : words) {
                String raw = raw(word);
                ContentValues row = new ContentValues();
                row.put("word_id", ++id);
                row.put("word", word);
                row.put("raw_word", raw);
                row.put("data", Util.encrypt(pack(entries.get(word)).getBytes(StandardCharsets.UTF_8)));
                db.insert("dictionary", null, row);
                String next = id < words.size() ? raw(words.get(id)) : "";
                if (next.isEmpty() || next.charAt(0) != raw.charAt(0)) {
                    db.execSQL("INSERT INTO helper SELECT MIN(word_id), MAX(raw_word) FROM dictionary"
                            + " WHERE substr(raw_word, 1, 1) = ?", new Object[] { raw.substring(0, 1) });
                }
            }
        } finally {
            db.close();
        }
    }

    private static String raw(String word) {
        return Util.rawString(word).toLowerCase();
    }

    /** Fields as DetailsParser reads them: tag and text, 0x01 between fields, {x} as 0x02 x 0x02. */
    private static String pack(List<String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            if (sb.length() > 0) {
                sb.append('\u0001');
            }
            sb.append(field.charAt(0)).append(field.substring(2).replace('{', '\u0002').replace('}', '\u0002'));
        }
        return sb.toString();
    }
}
