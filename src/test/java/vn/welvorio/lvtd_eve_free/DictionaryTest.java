/*
 * Robolectric tests of the search screen and of the dictionary engines, run against the sample
 * files Samples installs. Screen tests build SearchActivity, idle the main looper, and check the
 * word list, the delayed selection while typing, the dictionary choice kept across starts, and
 * what the keyboard action starts. Engine tests open files directly with Engine and Engine_old,
 * look up ids by word and read parsed fields. The last tests call the Util helpers for inflected
 * forms and diacritic removal.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.welvorio.lvtd.activity.DetailsActivity;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.engine.Engine_old;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.WordField;
import vn.welvorio.lvtd.model.WordItem;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.Util;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = Samples.install();
    }

    private SearchActivity search() {
        // Idling after setup lets the word list load before it is read.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static ListView words(SearchActivity search) {
        return (ListView) search.findViewById(R.id.word_list);
    }

    /** Types the text and presses the keyboard's action; returns what was started, if anything. */
    private static Intent enter(SearchActivity search, String text) {
        EditText phrase = (EditText) search.findViewById(R.id.search_phrase);
        phrase.setText(text);
        // Calling onEditorAction with the search action runs the field's editor action handler, as
        // a keyboard press would. getNextStartedActivity returns null when nothing was started.
        phrase.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void listShowsTheWordsOfTheFirstDictionaryInOrder() {
        // With no dictionary chosen, the list shows eng-vie's fourteen words in sorted order.
        ListView list = words(search());
        String[] expected = { "apple", "book", "bookshop", "go", "good", "hello", "house", "ran", "read",
                "run", "school", "soufflé", "water", "world" };
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++) {
            // Items of this list are the word strings themselves, unlike the cursor rows of the
            // history and vocabulary lists.
            assertEquals(expected[i], list.getItemAtPosition(i));
        }
    }

    @Test
    public void typingSelectsTheNearestWordAfterTheDelay() {
        SearchActivity search = search();
        ((EditText) search.findViewById(R.id.search_phrase)).setText("hou");
        // Advancing the looper by 500 ms runs the delayed lookup posted after the text change,
        // which selects house as the nearest word to hou.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("house", words(search).getItemAtPosition(words(search).getSelectedItemPosition()));
    }

    @Test
    public void keyboardActionOpensAnExactWordOnly() {
        SearchActivity search = search();
        // Ids here follow the list order counted from 1: run is tenth, so its id is 10.
        Intent details = enter(search, "run");
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(10, details.getIntExtra("lookup_id", 0));
        assertEquals(Samples.path(app, "eng-vie"), details.getStringExtra("lookup_dictionary"));

        // A word typed without its accent finds it.
        assertEquals(12, enter(search, "souffle").getIntExtra("lookup_id", 0));

        // Only exact words open an entry: bok, though close to book, starts nothing, just like
        // xyz.
        assertNull(enter(search, "bok"));
        assertNull(enter(search, "xyz"));
    }

    @Test
    public void chosenDictionaryIsListedAndKeptForTheNextStart() {
        SearchActivity search = search();
        ((Spinner) search.findViewById(R.id.select_dictionary_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ăn", words(search).getItemAtPosition(0));
        assertEquals(13, words(search).getCount());

        // A word typed with its tones is found in the Vietnamese dictionary.
        Intent details = enter(search, "sách");
        assertEquals(10, details.getIntExtra("lookup_id", 0));
        assertEquals(Samples.path(app, "vie-eng"), details.getStringExtra("lookup_dictionary"));

        // A fresh SearchActivity starts on vie-eng with the same first word, so the choice was
        // stored and read back at start.
        SearchActivity again = search();
        assertEquals(Samples.path(app, "vie-eng"),
                ((DictionaryFile) ((Spinner) again.findViewById(R.id.select_dictionary_spinner)).getSelectedItem()).getPath());
        assertEquals("ăn", words(again).getItemAtPosition(0));
    }

    @Test
    public void engineParsesTheFieldsOfAnEntry() {
        Engine engine = new Engine();
        engine.openDictionary(new DictionaryFile(Samples.path(app, "vie-eng")));
        // getIdOfWordVie matches Sách to sách despite the capital, giving 10.
        assertEquals(10, engine.getIdOfWordVie("Sách"));
        assertTrue(engine.openDictionary(new DictionaryFile(Samples.path(app, "eng-vie"))));
        // Fields follow the lines of run's entry. Index 8 is the ninth line, the meaning of the
        // idiom's example.
        WordItem run = engine.getItemById(engine.getIdOfWord("run"));
        assertEquals("run", run.getWord());
        List<WordField> fields = run.getFields();
        assertEquals(WordField.FieldType.Phonetic, fields.get(0).getType());
        assertEquals("[rʌn]", fields.get(0).getValue());
        assertEquals("động từ", fields.get(1).getValue());
        assertEquals(WordField.FieldType.Meaning, fields.get(2).getType());
        assertEquals("chạy", fields.get(2).getValue());
        assertEquals(WordField.FieldType.IdiomExampleMeaning, fields.get(8).getType());

        // A cross reference is a highlighted range of its field.
        WordField meaning = engine.getItemById(engine.getIdOfWord("ran")).getFields().get(2);
        assertEquals("thời quá khứ của run", meaning.getValue());
        // The range's from and to are substring bounds into the field's value, and here they cover
        // the trailing run.
        WordField.Range ref = meaning.getHightlights().get(0);
        assertEquals("run", meaning.getValue().substring(ref.from, ref.to));

        // A dictionary that cannot be opened leaves the engine with none.
        assertFalse(engine.openDictionary(new DictionaryFile(Samples.path(app, "eng-fra"))));
        assertFalse(engine.isReady());
    }

    @Test
    public void oldEngineFindsWordsInTheSameFiles() {
        Engine_old engine = new Engine_old();
        // Engine_old reads the same vie-eng file: field 1 of sách is its meaning book, and the
        // capitalised form gives the same id.
        engine.openDictionary(new DictionaryFile(Samples.path(app, "vie-eng")));
        int id = engine.getIdOfWord("sách");
        assertEquals("book", engine.getItemById(id).getFields().get(1).getValue());
        assertEquals(id, engine.getIdOfWordVie("Sách"));
        assertFalse(engine.openDictionary(new DictionaryFile(Samples.path(app, "eng-fra"))));
    }

    @Test
    public void inflectedFormsAndStrayLettersFindTheirWord() {
        Engine engine = new Engine();
        engine.openDictionary(new DictionaryFile(Samples.path(app, "eng-vie")));
        // getItembyWord maps books and running to book and run, and strips the brackets of (book);
        // for schools it only has to find some entry.
        assertEquals("book", Util.getItembyWord(engine, "books").getWord());
        assertEquals("run", Util.getItembyWord(engine, "running").getWord());
        assertEquals("book", Util.getItembyWord(engine, "(book)").getWord());
        assertNotNull(Util.getItembyWord(engine, "schools"));
    }

    @Test
    public void rawStringDropsTonesAndMarksOfCapitals() {
        // rawString drops tones and letter marks, including Đ to D, but keeps capitals.
        // removeDiacritic on the single letter Ẵ gives Ã.
        assertEquals("DANG AN TRUONG", Util.rawString("ĐẲNG ẶN TRƯỜNG"));
        assertEquals('Ã', Util.removeDiacritic('Ẵ'));
    }
}
