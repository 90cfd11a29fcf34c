/*
 * Exercises the app's main screens against sample dictionaries installed before each test: the
 * word list's popup and options menu, the library choice and its effect on search, settings, the
 * other-dictionaries entries, the tab screen's back-key prompt, text-to-speech, and the
 * notifications of the dictionary and download services. Helpers start a screen and idle the main
 * looper, open the ib_menu popup and tap an entry by title, and read the next started intent,
 * which each read removes from the activity's queue. Tests that host tabs add the Config shadows
 * so the real TabHost runs. The download test polls notifications because that work runs off the
 * main thread.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.StandInServer;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.activity.HistoryActivity;
import vn.welvorio.lvtd.activity.LibraryActivity;
import vn.welvorio.lvtd.activity.ListAppActivity;
import vn.welvorio.lvtd.activity.MtdActivity;
import vn.welvorio.lvtd.activity.RegisterActivity;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.activity.SettingsActivity;
import vn.welvorio.lvtd.activity.ThanhToanActivity;
import vn.welvorio.lvtd.service.DictionaryService;
import vn.welvorio.lvtd_eve.App;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        // Installing and synchronising before each test gives every screen the same sample
        // dictionaries, eng-vie among them.
        app = Samples.install();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idles after setup so that work the screen posts while starting has run before the test
        // looks at it.
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Null when the activity has started nothing since the last read.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Opens the menu button's popup; returns its titles and taps the one named. */
    private static String popup(Activity activity, String tap) {
        activity.findViewById(R.id.ib_menu).performClick();
        // Reads the popup window most recently shown in the application, which is the one this
        // click opened; its content view is cast as one TextView per entry.
        ViewGroup items = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        String titles = "";
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            // Titles are joined with ", " in display order, which is the form the tests compare
            // against.
            titles += (i > 0 ? ", " : "") + item.getText();
            // A null tap matches no title, so passing null only lists the entries.
            if (item.getText().toString().equals(tap)) {
                item.performClick();
            }
        }
        return titles;
    }

    private static Intent choose(Activity activity, String title) {
        // Taps the titled entry and returns the intent that it started.
        popup(activity, title);
        return next(activity);
    }

    @Test
    public void menusOfSearchAndVocabularyOpenTheirScreens() {
        SearchActivity search = start(SearchActivity.class);
        RoboMenu menu = new RoboMenu(search);
        search.onCreateOptionsMenu(menu);
        search.onPrepareOptionsMenu(menu);
        // Before any word is looked up, the Menu.FIRST item is disabled and the popup has no Last
        // word entry.
        assertFalse(menu.findItem(Menu.FIRST).isEnabled());
        assertEquals("Library, Settings, Other dictionaries", popup(search, null));
        assertOpens(LibraryActivity.class, choose(search, "Library"));
        assertOpens(SettingsActivity.class, choose(search, "Settings"));
        assertOpens(ListAppActivity.class, choose(search, "Other dictionaries"));

        ((ListView) search.findViewById(R.id.word_list)).performItemClick(null, 9, 9);
        // Clicking row 9 starts a lookup; this next() discards that intent, so the following read
        // returns the one the menu started.
        next(search);
        // Last word now appears and reopens the same entry: row 9 comes back as lookup_id 10.
        assertEquals(10, choose(search, "Last word").getIntExtra("lookup_id", 0));
        // Preparing the menu again enables Menu.FIRST, which opens the same lookup, while items 5
        // and 4 open the library and settings.
        search.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(Menu.FIRST).isEnabled());
        shadowOf(search).clickMenuItem(Menu.FIRST);
        assertEquals(10, next(search).getIntExtra("lookup_id", 0));
        shadowOf(search).clickMenuItem(5);
        assertOpens(LibraryActivity.class, next(search));
        shadowOf(search).clickMenuItem(4);
        assertOpens(SettingsActivity.class, next(search));

        // The vocabulary screen's popup also offers Settings.
        FavoriteActivity vocabulary = start(FavoriteActivity.class);
        assertOpens(SettingsActivity.class, choose(vocabulary, "Settings"));
    }

    @Test
    public void libraryChoiceIsUsedBySearchOnReturn() {
        // A word is looked up first, so the later popup shows whether the last word survives the
        // library change.
        SearchActivity search = start(SearchActivity.class);
        ((ListView) search.findViewById(R.id.word_list)).performItemClick(null, 9, 9);
        next(search);
        Intent toLibrary = choose(search, "Library");
        // The library is built from the very intent the popup started, so that receiveResult below
        // can be matched to it.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, toLibrary).setup().get();
        ListView list = (ListView) library.findViewById(R.id.lv_items);
        // Row 0 starts checked; tapping it deselects the eng-vie sample, and the library reports
        // RESULT_OK.
        assertTrue(list.isItemChecked(0));
        shadowOf(list).performItemClick(0);
        assertFalse(app.getLibrary().isSelected(Samples.path(app, "eng-vie")));
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

        // Delivering RESULT_OK for the library intent makes search rebuild its word list, so its
        // first entry changes to the one asserted.
        shadowOf(search).receiveResult(toLibrary, Activity.RESULT_OK, null);
        idle();
        assertEquals("ăn", ((ListView) search.findViewById(R.id.word_list)).getItemAtPosition(0));
        // The last word's dictionary is no longer used, so the word is not offered.
        assertEquals("Library, Settings, Other dictionaries", popup(search, null));
    }

    @Test
    public void settingsKeepTheScreenOnTurnOffTheReminderSetTheVolumeAndOpenRegistrationAndPayment() {
        SettingsActivity settings = start(SettingsActivity.class);
        // Keep-screen-on is checked through an activity started afterwards, whose window carries
        // the flag.
        settings.findViewById(R.id.cb_keep_screen_on).performClick();
        assertTrue(start(LibraryActivity.class).getWindow().getDecorView().getKeepScreenOn());
        // Unticking the reminder box stores false in OptionShowTTSReminder.
        settings.findViewById(R.id.cb_tts_reminder).performClick();
        assertFalse(app.OptionShowTTSReminder.getValue());

        // Setting the volume dialog's seek bar to 3 and confirming sets the music stream volume to
        // 3.
        settings.findViewById(R.id.b_volume).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_volume)).setProgress(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, settings.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Register and buy open RegisterActivity and ThanhToanActivity.
        settings.findViewById(R.id.b_register).performClick();
        assertOpens(RegisterActivity.class, next(settings));
        settings.findViewById(R.id.b_buy).performClick();
        assertOpens(ThanhToanActivity.class, next(settings));
    }

    @Test
    public void otherDictionariesOpenTheirMarketPagesFromTheListAndThePopup() {
        // The popup's counter is shared by all screens and outlives them: one of three in a row shows it.
        List<Activity> shown = new ArrayList<Activity>(List.of(start(SearchActivity.class),
                start(FavoriteActivity.class), start(HistoryActivity.class)));
        // Screens without the entry get null from findViewById and are dropped, leaving the single
        // screen that shows it.
        shown.removeIf(screen -> screen.findViewById(R.id.dictionary_ev) == null);
        assertEquals(1, shown.size());
        Activity activity = shown.get(0);
        View entry = activity.findViewById(R.id.dictionary_ev);
        // Tapping the entry opens a market details page, and the close icon hides the entry's
        // parent.
        entry.performClick();
        assertEquals("market://details?id=vn.welvorio.lvtd_eve_full", next(activity).getDataString());
        activity.findViewById(R.id.imv_close).performClick();
        assertEquals(View.GONE, ((View) entry.getParent()).getVisibility());

        // Each row i opens the market page of the package at index i of list_app_packages, so list
        // order and array order must match.
        ListAppActivity apps = start(ListAppActivity.class);
        ListView list = (ListView) apps.findViewById(R.id.lv_items);
        String[] packages = apps.getResources().getStringArray(R.array.list_app_packages);
        for (int i = 0; i < packages.length; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals("market://details?id=" + packages[i], next(apps).getDataString());
        }
    }

    private static AlertDialog pressBack(Activity activity) {
        // Sends both halves of the back key, down then up, and returns whichever alert dialog is
        // latest afterwards.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    @Config(shadows = { ShadowSandboxAuthority.class, RealTabHost.class, RealTabHost.RealTabSpec.class })
    public void backKeyAsksBeforeClosingTheTabScreen() {
        MtdActivity mtd = start(MtdActivity.class);
        // The first back press asks before closing; the negative button keeps the screen, and a
        // second press confirmed with the positive button finishes it.
        AlertDialog ask = pressBack(mtd);
        assertEquals("Do you want to close the dictionary?", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(mtd.isFinishing());

        pressBack(mtd).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mtd.isFinishing());
    }

    @Test
    public void wordListSpeaksOnceVoiceDataIsThereAndRemindsOtherwise() {
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Registering a resolver for the voice-data check intent lets the screen start that check;
        // its results are then handed back with receiveResult.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(check, new ResolveInfo());
        SearchActivity search = start(SearchActivity.class);

        // A failed check shows the missing-voice reminder, and ticking remind later turns the
        // reminder option off.
        shadowOf(search).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voice data is missing", shadowOf(reminder).getTitle());
        reminder.findViewById(R.id.cb_remind_later).performClick();
        assertFalse(app.OptionShowTTSReminder.getValue());

        // With English available and a passed check, the app creates its TextToSpeech; onInit is
        // called directly with SUCCESS to finish setup, after which row 5 shows a speaker icon
        // that speaks hello.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(search).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = app.getTts();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListView words = (ListView) search.findViewById(R.id.word_list);
        View speaker = words.getAdapter().getView(5, null, words).findViewById(R.id.iv_pronunc);
        assertEquals(View.VISIBLE, speaker.getVisibility());
        speaker.performClick();
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
    }

    @Test
    @Config(shadows = { ShadowSandboxAuthority.class, RealTabHost.class, RealTabHost.RealTabSpec.class })
    public void tabScreenStartsTheDictionaryServiceWhoseNotificationLeadsBack() {
        MtdActivity mtd = start(MtdActivity.class);
        // The tab screen starts DictionaryService; building the service from that intent and
        // starting it posts notification id 1, whose content intent opens MtdActivity again.
        Robolectric.buildService(DictionaryService.class, shadowOf(mtd).getNextStartedService()).create().startCommand(0, 1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Dictionary", shadowOf(n).getContentTitle());
        assertOpens(MtdActivity.class, shadowOf(n.contentIntent).getSavedIntent());
    }

    /**
     * Polls up to 500 rounds, 20 ms apart, for the notification under
     * FileDownloadService.SERVICE_ID with the given title, since that one id carries both the
     * progress and the end notice; idleMain chooses whether posted main-thread work runs between
     * rounds, and running out of rounds fails with the title.
     */
    private Notification await(String title, boolean idleMain) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int tries = 0; tries < 500; tries++) {
            if (idleMain) {
                idle();
            }
            Notification n = shadowOf(manager).getNotification(FileDownloadService.SERVICE_ID);
            if (n != null && title.equals(shadowOf(n).getContentTitle())) {
                return n;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(title);
    }

    @Test
    public void downloadNotificationsShowProgressThenTheEnd() throws Exception {
        StandInServer server = StandInServer.start(new File(app.getCacheDir(), "served"));
        // The service is started with type 1 and a Messenger over a new Handler.
        Intent intent = new Intent().putExtra("type", 1).putExtra("MESSENGER", new Messenger(new Handler()));
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class, intent);
        try {
            service.create().startCommand(0, 1);
            // The last file's progress shows before the task ends on the main thread (not idled).
            Notification progress = await("Đang tải (3 / 3 files)", false);
            // The progress text is a size pair such as 12.5 KB / 40 KB.
            assertTrue(shadowOf(progress).getContentText().toString().matches("[\\d.]+ K?B / [\\d.]+ K?B"));
            // Only once the main looper is idled does the task's end run and replace the
            // notification with the finished one.
            assertEquals("Finished", shadowOf(await("Download Progress", true)).getContentText());
        } finally {
            // Destroying the service and stopping the server in finally keeps a failed wait from
            // leaving either one running.
            service.destroy();
            server.stop();
        }
    }
}
