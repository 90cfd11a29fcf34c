/*
 * Tests EngVieTranslatingActivity against a server that StandInServer starts on a fresh temporary
 * folder before each test and stops after it. A test opens the screen with an intent, fills the
 * original-text field and clicks translate. awaitResult then polls while the progress dialog is
 * the latest dialog, until the translated field fills or another dialog replaces it. The cases
 * cover word-by-word translation and clearing, the error box when the server is down, text passed
 * in the intent, and the audio button, which needs a TextToSpeech set on the App.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;
import vn.welvorio.lvtd.activity.EngVieTranslatingActivity;
import vn.welvorio.lvtd_eve.App;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EngVieTranslatingActivity open(Intent intent) {
        return Robolectric.buildActivity(EngVieTranslatingActivity.class, intent).setup().get();
    }

    private static EditText field(EngVieTranslatingActivity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /** Waits until the translation shows or a dialog other than the progress dialog appears. */
    private static String awaitResult(EngVieTranslatingActivity screen) throws InterruptedException {
        EditText result = field(screen, R.id.txt_translated_text);
        // Stops at the first of three things: text in the result field, the latest alert dialog no
        // longer being a ProgressDialog, or 500 rounds of 20 ms. A null latest dialog also ends
        // the wait at once, so this relies on the click having already shown the progress dialog.
        for (int i = 0; i < 500 && result.length() == 0
                && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.getText().toString();
    }

    @Test
    public void translatesTheTypedTextWordByWordAndClearEmptiesBothFields() throws Exception {
        EngVieTranslatingActivity screen = open(new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.ib_audio).getVisibility());

        screen.findViewById(R.id.btn_translate).performClick();
        // Translating with an empty field shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        field(screen, R.id.txt_original_text).setText("hello xyz world");
        screen.findViewById(R.id.btn_translate).performClick();
        // Words are translated one by one, and the unknown word xyz is kept as typed.
        assertEquals("xin chào xyz thế giới", awaitResult(screen));

        screen.findViewById(R.id.btn_clear).performClick();
        assertEquals("", field(screen, R.id.txt_original_text).getText().toString());
        assertEquals("", field(screen, R.id.txt_translated_text).getText().toString());
    }

    @Test
    public void unreachableServiceShowsTheErrorBox() throws Exception {
        // Stopped before the screen opens so the request cannot reach the server; the wait ends
        // when the error box replaces the progress dialog, with the result still empty.
        server.stop();
        EngVieTranslatingActivity screen = open(new Intent());
        field(screen, R.id.txt_original_text).setText("hello");
        screen.findViewById(R.id.btn_translate).performClick();

        assertEquals("", awaitResult(screen));
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(box.isShowing());
        assertEquals(screen.getString(R.string.title_error), shadowOf(box).getTitle().toString());
        assertEquals(screen.getString(R.string.msg_error), shadowOf(box).getMessage().toString());
    }

    @Test
    public void passedTextIsTranslatedAsTheScreenOpens() throws Exception {
        // The translateText extra is copied into the original field and translated without a
        // click.
        EngVieTranslatingActivity screen = open(new Intent().putExtra("translateText", "good book"));
        assertEquals("good book", field(screen, R.id.txt_original_text).getText().toString());
        assertEquals("tốt quyển sách", awaitResult(screen));
    }

    @Test
    public void audioButtonSpeaksTheTextInEnglish() {
        App app = (App) RuntimeEnvironment.getApplication();
        // A TextToSpeech set on the App before the screen opens makes the audio button visible;
        // without one, as in the first test, the button is gone.
        TextToSpeech tts = new TextToSpeech(app, null);
        tts.setLanguage(new Locale("vi"));
        app.setTts(tts);
        EngVieTranslatingActivity screen = open(new Intent());
        View audio = screen.findViewById(R.id.ib_audio);
        assertEquals(View.VISIBLE, audio.getVisibility());

        audio.performClick();
        // With no text, clicking speaks nothing.
        assertNull(shadowOf(tts).getLastSpokenText());

        field(screen, R.id.txt_original_text).setText("hello world");
        audio.performClick();
        assertEquals("hello world", shadowOf(tts).getLastSpokenText());
        // Speaking switches the engine from the Vietnamese locale set above to English.
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
    }
}
