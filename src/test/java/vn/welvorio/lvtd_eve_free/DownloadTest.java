/*
 * Robolectric tests of the first-run download. SearchActivity finds no dictionary data and asks
 * before downloading; on yes it starts FileDownloadService, which fetches the .db files from a
 * StandInServer over a temporary folder. Each test grants storage and internet permissions, then
 * answers the question or finds it never asked. Where the service starts, it runs to completion
 * through a ServiceController. The tests then check the saved files, the progress and retry
 * dialogs, the reloaded spinner and list, and the emptied history and favourites.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.SampleDictionaries;
import stubs.StandInServer;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtd_eve.App;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private StandInServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        // The expected files live in this same served folder: tests read lengths from it and
        // delete from it to force a failure.
        server = StandInServer.start(served.getRoot());
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper each round so anything the service
        // posts back reaches the activity. The final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the search screen with no data and answers the download question. */
    private static SearchActivity answer(int button) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question is checked to be the canh_bao_wifi message before the given button is
        // pressed.
        assertEquals(search.getString(R.string.canh_bao_wifi), shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Runs the started download service as Android would, until it stops itself. */
    private static void runService(Intent started) throws InterruptedException {
        assertEquals(FileDownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1. The test then waits
        // until the service calls stopSelf, and only after that destroys it.
        ServiceController<FileDownloadService> service =
                Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Rows of history and favourites together. */
    private int saved() {
        return new HistoryEngine(app).getItemsBySelection(null, null, null).getCount()
                + new FavoriteEgine(app).getItemsBySelection(null, null).getCount();
    }

    private static File data(String name) {
        // Each dictionary is saved under a data folder on external storage, named by dictionary
        // with a .db suffix.
        return new File(Environment.getExternalStorageDirectory(), "welvorio/data/" + name + ".db");
    }

    @Test
    public void yesDownloadsTheDictionariesAndReloadsTheLibrary() throws Exception {
        // One history row and one favourite are seeded so the test can show that the reload
        // empties both.
        new HistoryEngine(app).addItem(new HistoryItem("run", 10, "eng-vie", "2024-01-01"));
        new FavoriteEgine(app).addItem(new FavoriteItem("run", 10, "eng-vie", ""));
        assertEquals(2, saved());

        SearchActivity search = answer(DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Answering yes shows a ProgressDialog that stays up while the download runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        runService(shadowOf(search).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        for (String name : new String[] { "eng-vie", "vie-eng", "vie-vie" }) {
            // Each saved file must have the same length as the file the server offered.
            assertEquals(new File(served.getRoot(), name + ".db").length(), data(name).length());
        }
        assertFalse(progress.isShowing());
        // After reload the spinner holds three entries, and the list shows eng-vie's fourteen
        // words starting with apple.
        assertEquals(3, ((Spinner) search.findViewById(R.id.select_dictionary_spinner)).getCount());
        ListView words = (ListView) search.findViewById(R.id.word_list);
        assertEquals(14, words.getCount());
        assertEquals("apple", words.getItemAtPosition(0));
        assertEquals(0, saved());
    }

    @Test
    public void fullSizeDataAlreadySavedAsksNothing() throws Exception {
        // The three files are built by SampleDictionaries, then extended with setLength to these
        // sizes, matched to NAMES by index. With them in place, the screen shows no alert dialog.
        SampleDictionaries.buildAll(data("eng-vie").getParentFile());
        long[] sizes = { 40247296, 14385152, 10682368 };
        for (int i = 0; i < sizes.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(data(SampleDictionaries.NAMES[i]), "rw")) {
                file.setLength(sizes[i]);
            }
        }
        Robolectric.buildActivity(SearchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedFileOffersToDownloadAgain() throws Exception {
        // Deleting vie-vie.db from the served folder makes that download fail. That leads to a
        // retry dialog with the app_demo_download_false message, and no vie-vie file is left
        // behind.
        assertTrue(new File(served.getRoot(), "vie-vie.db").delete());
        SearchActivity search = answer(DialogInterface.BUTTON_POSITIVE);
        runService(shadowOf(search).getNextStartedService());

        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.app_demo_download_false), shadowOf(retry).getMessage().toString());
        assertTrue(retry.isShowing());
        assertFalse(data("vie-vie").exists());

        // Answering yes on the retry dialog starts the download service again.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(search).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void noStartsNoDownload() {
        // Answering no starts no service and writes no dictionary file.
        SearchActivity search = answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(search).getNextStartedService());
        assertFalse(data("eng-vie").exists());
    }
}
