/*
 * Robolectric tests of the details, history, vocabulary and delete screens working together over
 * the sample dictionaries that Samples installs. Each test seeds history and favourite rows,
 * either directly through HistoryEngine and FavoriteEgine or by opening DetailsActivity. It then
 * starts a list activity and drives its dictionary spinner, search text, popup and options menu.
 * Finally it reads the visible words back from the cursors behind the ListView. The main looper is
 * idled after each start or filter change, so work the screens post has run before anything is
 * asserted.
 */
package vn.welvorio.lvtd_eve_free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtd.activity.DeleteActivity;
import vn.welvorio.lvtd.activity.DetailsActivity;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.HistoryActivity;
import vn.welvorio.lvtd.activity.MtdActivity;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtd_eve.App;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, RealTabHost.class, RealTabHost.RealTabSpec.class })
public class DetailsHistoryTest {
    private App app;
    private String ev;
    private String ve;
    private HistoryEngine history;
    private FavoriteEgine favorites;

    @Before
    public void setUp() throws Exception {
        // ev and ve are the paths of the installed eng-vie and vie-eng files. They are used both
        // as the dictionary column of seeded rows and as intent extras.
        app = Samples.install();
        ev = Samples.path(app, "eng-vie");
        ve = Samples.path(app, "vie-eng");
        history = new HistoryEngine(app);
        favorites = new FavoriteEgine(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work the activity posted has finished
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible; the idle afterwards
        // lets work posted during those steps finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private DetailsActivity open(int id, String dictionary) {
        // DetailsActivity reads the entry id and dictionary path from these two extras. The list
        // screens put the same two extras on the intents checked below.
        return start(DetailsActivity.class, new Intent().putExtra("lookup_id", id).putExtra("lookup_dictionary", dictionary));
    }

    /** Adds a history row (dated 2024-05-0n, n its position) and a favourite for each word. */
    private void add(Object... rows) {
        // Rows come in triples of word, id and dictionary path. i / 3 + 1 numbers each triple from
        // 1 and becomes the last digit of the day, so later rows get later dates and the history
        // lists them first. The single digit keeps the date well formed for up to nine rows.
        for (int i = 0; i < rows.length; i += 3) {
            String word = (String) rows[i];
            int id = (Integer) rows[i + 1];
            String dictionary = (String) rows[i + 2];
            history.addItem(new HistoryItem(word, id, dictionary, "2024-05-0" + (i / 3 + 1) + " 10:00:00"));
            // Every word also gets a favourite with an empty last field, so one seed serves both
            // lists.
            favorites.addItem(new FavoriteItem(word, id, dictionary, ""));
        }
    }

    private static List<String> words(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> words = new ArrayList<String>();
        // Starts past any header views so only cursor rows are read. Each item is a Cursor
        // positioned on its row and is read through its word column.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            words.add(c.getString(c.getColumnIndex("word")));
        }
        return words;
    }

    private static List<String> words(Cursor c) {
        List<String> words = new ArrayList<String>();
        while (c.moveToNext()) {
            words.add(c.getString(c.getColumnIndex("word")));
        }
        // The cursor is closed after reading, so callers pass a fresh query result.
        c.close();
        return words;
    }

    private static List<String> sorted(List<String> words) {
        // Sorts in place and returns the same list, for checks whose order the filter does not
        // fix.
        Collections.sort(words);
        return words;
    }

    // Spinner position 0 is the all-dictionaries entry. Here 1 is the eng-vie file and 2 the
    // vie-eng file, as the results below show. Both the spinner choice and the text take effect
    // after the idle.
    private static void filter(Activity activity, int dictionary, String text) {
        ((Spinner) activity.findViewById(R.id.select_dictionary_spinner)).setSelection(dictionary);
        ((EditText) activity.findViewById(R.id.search_phrase)).setText(text);
        idle();
    }

    /** Opens the list's popup menu and returns its action views. */
    private ViewGroup popup(Activity activity) {
        // The popup the ib_menu click shows is the latest PopupWindow the application shadow
        // recorded; its content view holds one child per action.
        activity.findViewById(R.id.ib_menu).performClick();
        return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void openingWordsRecordsThemNewestFirstAndShowsTheEntry() {
        // ve is opened before ev, so newest-first order puts run (id 10 in eng-vie) ahead of sách
        // (id 10 in vie-eng).
        open(10, ve);
        DetailsActivity details = open(10, ev);
        assertEquals("run", ((TextView) details.findViewById(R.id.tv_word)).getText().toString());
        // The expected text shows the entry's layout: phonetic, word class, a dashed meaning, an
        // indented example and its translation, then a starred idiom with deeper indents.
        assertEquals("[rʌn]\nđộng từ\n- chạy\n    run fast\n    = chạy nhanh\n* in the long run\n    về lâu dài\n"
                + "      it will pay in the long run\n      = về lâu dài việc đó sẽ có lợi\n",
                ((TextView) details.findViewById(R.id.tv_details)).getText().toString());

        assertEquals(asList("run", "sách"), words(start(HistoryActivity.class, null), R.id.word_list));
    }

    @Test
    public void addedFavouriteIsListedOnTheVocabularyTab() {
        // Id 2 in the eng-vie file is book, which is what the vocabulary tab then lists.
        open(2, ev).findViewById(R.id.b_add_favorite).performClick();
        assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        MtdActivity mtd = Robolectric.buildActivity(MtdActivity.class).setup().get();
        ((TabHost) mtd.findViewById(R.id.tabhost)).setCurrentTab(2);
        idle();
        Activity vocabulary = mtd.getLocalActivityManager().getCurrentActivity();
        assertTrue(vocabulary instanceof FavoriteActivity);
        assertEquals(asList("book"), words(vocabulary, R.id.word_list));
    }

    @Test
    public void dictionaryAndTextFiltersNarrowBothLists() {
        // Because rows are seeded in this order, the history lists them reversed: later rows get
        // later dates.
        add("book", 2, ev, "bookshop", 3, ev, "run", 10, ev, "sách", 10, ve);
        for (Class<? extends Activity> type : asList(HistoryActivity.class, FavoriteActivity.class)) {
            Activity list = start(type, null);
            // History newest first, vocabulary by word.
            assertEquals(type == HistoryActivity.class ? asList("sách", "run", "bookshop", "book")
                    : asList("book", "bookshop", "run", "sách"), words(list, R.id.word_list));
            // The all entry with the text book keeps both book words; their order differs between
            // the two lists, hence the sort.
            filter(list, 0, "book");
            assertEquals(asList("book", "bookshop"), sorted(words(list, R.id.word_list)));
            // Spinner 2 with empty text keeps only the one vie-eng row.
            filter(list, 2, "");
            assertEquals(asList("sách"), words(list, R.id.word_list));
            // The new dictionary choice and text replace the earlier filter rather than adding to
            // it.
            filter(list, 1, "run");
            assertEquals(asList("run"), words(list, R.id.word_list));
        }
        // The history's text also matches the date of the lookup.
        Activity list = start(HistoryActivity.class, null);
        // The filter text matches only the date of the second seeded row, which is bookshop's, so
        // history's text search also covers the date column.
        filter(list, 0, "05-02");
        assertEquals(asList("bookshop"), words(list, R.id.word_list));
    }

    @Test
    public void tappingARowOpensItsWordWhileItsDictionaryIsInUse() {
        add("run", 10, ev);
        for (Class<? extends Activity> type : asList(HistoryActivity.class, FavoriteActivity.class)) {
            Activity list = start(type, null);
            // Position 0 is the only row, run from eng-vie, and the click starts DetailsActivity
            // with its id and path.
            shadowOf((ListView) list.findViewById(R.id.word_list)).performItemClick(0);
            Intent details = shadowOf(list).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(10, details.getIntExtra("lookup_id", 0));
            assertEquals(ev, details.getStringExtra("lookup_dictionary"));

            // With eng-vie deselected in the library, the same tap starts nothing. setSelectAll
            // restores every dictionary before the loop moves to the next screen.
            app.getLibrary().setSelected(new DictionaryFile(ev), false);
            shadowOf((ListView) list.findViewById(R.id.word_list)).performItemClick(0);
            assertNull(shadowOf(list).getNextStartedActivity());
            app.getLibrary().setSelectAll();
        }
    }

    @Test
    public void deletingCheckedHistoryRowsOfTheFilterRemovesExactlyThose() {
        add("book", 2, ev, "bookshop", 3, ev, "go", 4, ev, "sách", 10, ve);
        HistoryActivity list = start(HistoryActivity.class, null);
        // Spinner 1 with text o keeps book, bookshop and go but not sách. The first popup action
        // then starts DeleteActivity for that filtered set.
        filter(list, 1, "o");
        popup(list).getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DeleteActivity.class.getName(), intent.getComponent().getClassName());

        DeleteActivity delete = start(DeleteActivity.class, intent);
        // DeleteActivity lists the filtered rows in the same newest-first order as the history.
        assertEquals(asList("go", "bookshop", "book"), words(delete, R.id.lv_delete));
        ListView rows = (ListView) delete.findViewById(R.id.lv_delete);
        // performItemClick positions count the list's header, so 1 and 3 are go and book. Bookshop
        // is left unchecked, and sách, outside the filter, is never offered, so both survive the
        // delete.
        shadowOf(rows).performItemClick(1);
        shadowOf(rows).performItemClick(3);
        delete.findViewById(R.id.b_delete).performClick();
        assertEquals(asList("sách", "bookshop"), words(history.getItemsBySelection(null, null, null)));
    }

    @Test
    public void selectingAllFavouritesOfTheFilterDeletesOnlyThoseAndCancelCloses() {
        add("book", 2, ev, "run", 10, ev, "sách", 10, ve);
        FavoriteActivity list = start(FavoriteActivity.class, null);
        // Spinner 1 with no text keeps the two eng-vie favourites. Options menu item 1 then starts
        // DeleteActivity for them.
        filter(list, 1, "");
        shadowOf(list).clickMenuItem(1);
        DeleteActivity delete = start(DeleteActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(asList("book", "run"), words(delete, R.id.lv_delete));

        // text1 is the select-all control; with it set, delete removes both listed rows and leaves
        // the vie-eng favourite.
        delete.findViewById(R.id.text1).performClick();
        delete.findViewById(R.id.b_delete).performClick();
        assertEquals(asList("sách"), words(favorites.getItemsBySelection(null, null)));

        delete.findViewById(R.id.b_cancel).performClick();
        assertTrue(delete.isFinishing());
    }

    @Test
    public void withNoFavouritesDeleteIsRefused() {
        FavoriteActivity list = start(FavoriteActivity.class, null);
        // Even with no favourites, the popup offers two actions, and the settings entry comes
        // first.
        ViewGroup actions = popup(list);
        assertEquals(2, actions.getChildCount());
        assertEquals(app.getString(R.string.menu_caidat), ((TextView) actions.getChildAt(0)).getText().toString());

        // With an empty list, menu item 1 shows the no_item toast instead of starting
        // DeleteActivity.
        shadowOf(list).clickMenuItem(1);
        assertEquals(app.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
