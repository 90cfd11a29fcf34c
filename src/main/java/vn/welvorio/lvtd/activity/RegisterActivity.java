/*
 * Registration screen placed inside BaseActivity's content_layout, offering a trial, license code
 * entry, an SMS license request and a buy link. The trial counter in App.TrialTimeLeft is divided
 * by 8 on each trial use, and getLeft turns it into the number of tries shown. License codes are
 * uppercased and checked by License; only a successful code is stored in OptionLicense with
 * RESULT_OK. A ViewSwitcher flips between the enter-license panel (child 0) and the get-license
 * panel (child 1), and every click then goes on to BaseActivity.onClick.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve_free.R;

public class RegisterActivity extends BaseActivity {

	public final static String	BuyLink			= "http://store.example/android-dictionary";
	/**
	 * License code input; its text is uppercased before each check and before it is saved.
	 */
	private EditText			mEditCode;
	private final static String	PhoneNumber		= "+15550100123";
	private final static String	Code			= "TDMA";
	private Button				mTry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_register, contentLayout);
		Button bSendSms = (Button) findViewById(R.id.b_send_sms);
		bSendSms.setOnClickListener(this);
		Button bEnterCode = (Button) findViewById(R.id.b_enter_code);
		bEnterCode.setOnClickListener(this);
		Button bGetLicence = (Button) findViewById(R.id.b_get_license);
		bGetLicence.setOnClickListener(this);
		Button bEnterLicence = (Button) findViewById(R.id.b_enter_license);
		bEnterLicence.setOnClickListener(this);

		Button bTry = (Button) findViewById(R.id.b_try);
		String tryText = bTry.getText().toString();
		// The count shown is derived from the stored counter, not stored itself.
		tryText += " (" + getString(R.string.register_left) + " " + getLeft(getApp().TrialTimeLeft.getValue())
				+ ")";
		bTry.setText(tryText);

		bTry.setOnClickListener(this);
		// With no tries left the trial button is hidden, so the user must register.
		if (getLeft(getApp().TrialTimeLeft.getValue()) <= 0) {
			bTry.setVisibility(View.GONE);
		}

		TextView tv = (TextView) findViewById(R.id.tv_imei);
		tv.setText((getApp().getImei()));
		mEditCode = (EditText) findViewById(R.id.et_code);

		Button bBuyLicence = (Button) findViewById(R.id.b_buy_license);
		bBuyLicence.setOnClickListener(this);
	}

	/**
	 * Looked up on each call; child 0 is the enter-license panel, child 1 the get-license panel.
	 */
	public ViewSwitcher getViewSwitcher() {
		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.vs_switcher);
		return vs;
	}

	// trial counter is divided by 8 on each use, so remaining tries are log base 8 of it
	private int getLeft(int i) {
		// The log ratio is truncated to int: a counter of 1 to 7 gives 0 tries, and 8 gives
		// exactly 1 because both logs are the same value.
		return (i <= 0) ? 0 : (int) (Math.log(i) / Math.log(8.0));
	}

	/**
	 * Returns the raw text, untrimmed; checkProductKey decides whether it is usable.
	 */
	private String getProductKey() {
		EditText ed = (EditText) findViewById(R.id.ed_product_code);
		return ed.getText().toString();
	}

	@Override
	public void onClick(View v) {
		License lic = new License(getApp());
		switch (v.getId()) {
			case R.id.b_try:
				int left = getApp().TrialTimeLeft.getValue();
				// Integer division, so a counter of 64 becomes 8 and one of 7 becomes 0.
				getApp().TrialTimeLeft.setValue(left / 8);
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.b_enter_code:
				// checkLicense may run twice on the same uppercased text; its result picks one of
				// three branches: success, expired, or invalid.
				if (lic.checkLicense(mEditCode.getText().toString().toUpperCase()) == License.REG_SUCCESSFUL) {
					getApp().OptionLicense.setValue(mEditCode.getText().toString().toUpperCase());
					// The result is set before the dialog, but finish only happens when yes is
					// pressed; the dialog cannot be cancelled, so yes is the only way out.
					setResult(RESULT_OK);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(lic.get_date_expride(mEditCode.getText().toString().toUpperCase()))
							.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									RegisterActivity.this.finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else if (lic.checkLicense(mEditCode.getText().toString().toUpperCase()) == License.REG_EXPIRED) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(lic.get_date_expride(mEditCode.getText().toString().toUpperCase()))
							.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					DialogManager dlg = new DialogManager(this);
					dlg.showQuestionBox(getString(R.string.register_title_invalid),
							getString(R.string.register_invalid_content), "Ok", null, null, null, null, null);
				}
				break;
			case R.id.b_get_license:
				getViewSwitcher().setDisplayedChild(1);
				break;
			case R.id.b_send_sms:
				// The product key must be non-blank and made only of ASCII digits.
				if (!checkProductKey(getProductKey())) {
					DialogManager dlg = new DialogManager(this);
					dlg.showQuestionBox(getString(R.string.register_product_code_invalid),
							getString(R.string.register_product_code_error), "Ok", null, null, null, null,
							null);
				}
				else {
					// The message is Code, a space, the IMEI, '@', then the product key.
					sendSMS(PhoneNumber, Code + " " + lic.getImei() + "@" + getProductKey());
					// Only the sent receiver's RESULT_OK branch enables this button again.
					findViewById(R.id.b_send_sms).setEnabled(false);
				}
				break;
			case R.id.b_enter_license:
				getViewSwitcher().setDisplayedChild(0);
				break;
			case R.id.b_buy_license:
				Uri uri = Uri.parse(BuyLink);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			default:
				break;
		}
		// Runs for every click, including after finish has been called above.
		super.onClick(v);
	}

	/**
	 * Both receivers are registered before sending, so the sent and delivered broadcasts fired by
	 * the two PendingIntents are caught; the distinct actions keep the two apart despite sharing
	 * request code 0.
	 */
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The result code is the one the SMS system sets when firing sentPI; codes not
				// listed show nothing.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), getString(R.string.sms_send),
								Toast.LENGTH_SHORT).show();
						findViewById(R.id.b_send_sms).setEnabled(true);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getBaseContext(), getString(R.string.generic_failure),
								Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getBaseContext(), getString(R.string.no_service), Toast.LENGTH_SHORT)
								.show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getBaseContext(), getString(R.string.null_pdu), Toast.LENGTH_SHORT)
								.show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getBaseContext(), getString(R.string.radio_off), Toast.LENGTH_SHORT)
								.show();
						break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), getString(R.string.sms_delivered),
								Toast.LENGTH_SHORT).show();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(getBaseContext(), getString(R.string.sms_not_delivered),
								Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

	private boolean checkProductKey(String code) {
		// The blank check rejects "" and all-space input; the loop then rejects any non-digit, so
		// "123" passes while " 12" and "12a" fail.
		if (code.trim().length() == 0) return false;
		for (int i = 0; i < code.length(); i++)
			if ((code.charAt(i) < '0' || code.charAt(i) > '9')) return false;
		return true;
	}
}
