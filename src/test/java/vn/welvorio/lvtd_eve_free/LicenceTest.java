/*
 * Drives the licence screens through Robolectric: RegisterActivity for entering a key, using a
 * trial, asking for a key by SMS and opening the buy link, and ThanhToanActivity for paying by SMS
 * and registering a phone number over the network. Each test builds a fresh activity, then types
 * and clicks through small helpers that idle the main looper, so dialogs, results and started
 * activities exist before the asserts run. Outcomes are read back from shadows and from the App:
 * the latest alert dialog's title, the last SMS sent, the displayed ViewSwitcher page, the latest
 * toast, and the stored OptionLicense and TrialTimeLeft values. The network tests poll for their
 * toast because the request finishes off the main thread.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import vn.welvorio.lvtd.activity.RegisterActivity;
import vn.welvorio.lvtd.activity.ThanhToanActivity;
import vn.welvorio.lvtd_eve.App;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * Device ID the shadowed TelephonyManager reports; the SMS tests expect it verbatim inside the
     * message text.
     */
    private static final String IMEI = "356938035643809";
    private App app;

    @Before
    public void setUp() {
        // Runs before each test, so every activity sees the phone-state permission and this device
        // ID; clearing the last sent SMS lets assertNull(lastSms()) mean that nothing was sent
        // during this test.
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Clicks, then runs everything queued on the main looper, so a dialog, finish() or started
     * activity caused by the click is in place when the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the dialog most recently created, which may be one left over from an earlier click
     * unless ShadowAlertDialog.reset() ran in between.
     */
    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Null until an SMS has been sent since setUp cleared it.
     */
    private static TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * 0 for the first child of vs_switcher and 1 for the second; the tests use it to see which
     * page a button switched to.
     */
    private static int page(Activity activity) {
        return ((ViewSwitcher) activity.findViewById(R.id.vs_switcher)).getDisplayedChild();
    }

    @Test
    public void enteringACodeThatIsNotAKeyIsRefusedAndNothingIsStored() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Five inputs of different shapes must each be refused: plain text, an eight-digit prefix
        // alone, that prefix followed by 70 characters, another prefix followed by 70 letters, and
        // a twelve-character string.
        String[] codes = { "hello", "20991231", "20991231" + "30".repeat(35),
                "20000101" + "AB".repeat(35), "20991331ABCD" };
        for (String code : codes) {
            // Reset for each input so latestTitle() reads the dialog raised by this input and not
            // the previous one; the code is passed as the assertion message to name the input that
            // failed.
            ShadowAlertDialog.reset();
            type(register, R.id.et_code, code);
            click(register, R.id.b_enter_code);
            assertEquals(code, app.getString(R.string.register_title_invalid), latestTitle());
        }
        // After every refusal no licence is stored, and the screen stays open without setting a
        // result.
        assertEquals("", app.OptionLicense.getValue());
        assertFalse(register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
    }

    @Test
    public void tryUsesOneTrialAndReturnsOkAndIsHiddenWithNoneLeft() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button tryButton = (Button) register.findViewById(R.id.b_try);
        // A fresh install shows 10 trials left on the button.
        assertTrue(tryButton.getText().toString().endsWith("(left: 10)"));
        click(register, R.id.b_try);
        // One use stores 1 << 27 in TrialTimeLeft, returns RESULT_OK to the caller and finishes
        // the screen.
        assertEquals(1 << 27, (int) app.TrialTimeLeft.getValue());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());

        // With the stored value set to 8, the button shows one trial left; using it stores 1, and
        // a screen built afterwards hides the button.
        app.TrialTimeLeft.setValue(8);
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(((Button) register.findViewById(R.id.b_try)).getText().toString().endsWith("(left: 1)"));
        click(register, R.id.b_try);
        assertEquals(1, (int) app.TrialTimeLeft.getValue());
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(View.GONE, register.findViewById(R.id.b_try).getVisibility());
    }

    @Test
    public void sendSmsSendsTheImeiAndDigitKeyAndReportsTheResults() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Get licence switches to page 1, where the product code is typed.
        click(register, R.id.b_get_license);
        assertEquals(1, page(register));

        // A code that contains a non-digit raises the invalid-code dialog and sends nothing.
        type(register, R.id.ed_product_code, "12a4");
        click(register, R.id.b_send_sms);
        assertEquals(app.getString(R.string.register_product_code_invalid), latestTitle());
        assertNull(lastSms());

        type(register, R.id.ed_product_code, "1234");
        click(register, R.id.b_send_sms);
        TextSmsParams sms = lastSms();
        // A valid code sends one SMS to the fixed number, with the device ID and the code joined
        // by @, and disables the send button until the sent report arrives.
        assertEquals("+15550100123", sms.getDestinationAddress());
        assertEquals("TDMA " + IMEI + "@1234", sms.getText());
        View send = register.findViewById(R.id.b_send_sms);
        assertFalse(send.isEnabled());

        // The pending intents given to SmsManager are replayed: a successful sent report shows the
        // sent toast and enables the button again, and a cancelled delivery report shows the
        // not-delivered toast.
        report(shadowOf(sms.getSentIntent()).getSavedIntent(), Activity.RESULT_OK);
        assertEquals(app.getString(R.string.sms_send), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        report(shadowOf(sms.getDeliveryIntent()).getSavedIntent(), Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.sms_not_delivered), ShadowToast.getTextOfLatestToast());

        // Enter licence returns to page 0.
        click(register, R.id.b_enter_license);
        assertEquals(0, page(register));
    }

    /** Delivers the broadcast with a result code, as the phone does after sending. */
    private void report(Intent intent, int resultCode) {
        // The initial result code is what the receiver reads back with getResultCode(); idling
        // runs the receiver on the main looper before the caller checks the toast.
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyOpensTheBuyLink() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.b_buy_license);
        // The buy button starts an ACTION_VIEW intent whose data is RegisterActivity.BuyLink.
        Intent started = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(RegisterActivity.BuyLink), started.getData());
    }

    @Test
    public void payAsksThenSendsThePaymentSmsAndTheButtonsSwitchPages() {
        ThanhToanActivity pay = Robolectric.buildActivity(ThanhToanActivity.class).setup().get();
        // Pay first shows a confirmation with the thanhtoan_dialog message and sends no SMS; only
        // the positive button sends the payment SMS and moves to page 1.
        click(pay, R.id.thanhtoan_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.thanhtoan_dialog), shadowOf(confirm).getMessage().toString());
        assertNull(lastSms());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("189", lastSms().getDestinationAddress());
        assertEquals("FR LVU 15000 LVU1 " + IMEI, lastSms().getText());
        assertEquals(1, page(pay));

        // The online and offline buttons switch between pages 0 and 1.
        click(pay, R.id.b_get_online);
        assertEquals(0, page(pay));
        click(pay, R.id.b_get_offline);
        assertEquals(1, page(pay));
    }

    @Test
    public void registerByPhoneShowsTheServiceRefusalOrFailureAndStoresNoLicence() throws Exception {
        // The server is started on a new temporary folder; while it runs, the request ends in the
        // license_status_e toast, and after it stops a second attempt ends in license_status_f.
        StandInServer server = StandInServer.start(Files.createTempDirectory("licence").toFile());
        ThanhToanActivity pay = Robolectric.buildActivity(ThanhToanActivity.class).setup().get();
        type(pay, R.id.ed_phone_code, "0912345678");
        try {
            click(pay, R.id.thanhtoan_dangky);
            awaitToast(app.getString(R.string.license_status_e));
        } finally {
            // Stopped in finally so that a failed wait does not leave the server running for later
            // tests.
            server.stop();
        }
        // Reset so the wait below can only be met by the toast from the second click.
        ShadowToast.reset();
        click(pay, R.id.thanhtoan_dangky);
        awaitToast(app.getString(R.string.license_status_f));
        // Neither outcome stores a licence.
        assertEquals("", app.OptionLicense.getValue());
    }

    @Test
    public void registerByPhoneWithoutConnectionShowsTheErrorToast() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the error toast is expected right after the
        // click, with no polling.
        shadowOf(cm).setActiveNetworkInfo(null);
        ThanhToanActivity pay = Robolectric.buildActivity(ThanhToanActivity.class).setup().get();
        type(pay, R.id.ed_phone_code, "0912345678");
        click(pay, R.id.thanhtoan_dangky);
        assertEquals(app.getString(R.string.errorb), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so a toast posted from the
     * background request gets shown, and sleeping 20 ms between rounds; if time runs out, the
     * closing assert reports the last toast seen.
     */
    private static void awaitToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
