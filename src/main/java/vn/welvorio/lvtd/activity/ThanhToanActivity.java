/*
 * Lets the user license the app in one of two ways, shown on the two pages of a ViewSwitcher: page
 * 0 takes a phone number and asks a SOAP web service for a license key, and page 1 follows sending
 * a payment SMS that carries the device IMEI. onClick routes the pay, register and two tab
 * buttons: the pay button asks for confirmation and then sends the SMS, while the register button
 * checks connectivity and the number before getLicenseByNumberPhone runs the SOAP call on a worker
 * thread. The reply XML becomes LicenseNode records, and only the first record's return code
 * decides the outcome. An accepted key is stored in App.OptionLicense before a dialog leads to
 * SearchActivity, and results reach the user as toasts posted with runOnUiThread.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.welvorio.lvtd.lic.CallService;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve_free.R;

public class ThanhToanActivity extends Activity implements
		DialogInterface.OnDismissListener, View.OnClickListener {
	/**
	 * Progress dialog for the license request; a new one replaces it on each request, and the
	 * worker thread dismisses it on both the success and the exception path.
	 */
	private ProgressDialog mCurrentDialog;

	private static final String URL = "http://sms-service.example/smsservice/smsservice.asmx";
	private static final String NAMESPACE = "http://sms-service.example/smsservice";
	private static final String METHOD_NAME = "CallExecution";
	/**
	 * Namespace and method joined by '/', giving NAMESPACE + "/CallExecution" as the SOAP action
	 * sent with the request.
	 */
	private static final String SOAP_ACTION = NAMESPACE + '/' + METHOD_NAME;
	/**
	 * Put in front of the entered number once its first character is dropped; see
	 * getMyPhoneNumber.
	 */
	private static String MANUOC = "84";
	/**
	 * Pieces of the payment SMS, which goes to PhoneNumber with the text Code + Money + CodeApp +
	 * IMEI, for example "FR LVU 15000 LVU1 " followed by the IMEI.
	 */
	private static final String Money = "15000";
	private static final String CodeApp = " LVU1 ";
	private static final String Code = "FR LVU ";
	private static final String PhoneNumber = "189";
	/**
	 * Sent as the type element of the license request.
	 */
	private static String CodeiPack = "mtdEVA_ANDROID";

	private Button mKichHoat;
	private TextView mImei;
	private EditText mPhoneNumber;
	private Button thanhtoanBtn;

	private Button mBntOffline;
	private Button mBntOnline;
	/**
	 * Supplies the IMEI and the two transform strings for the request and validates keys the
	 * service returns.
	 */
	private License mLicenseiPACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thanh_toan);

		// Must exist before the IMEI label is filled below, since that text comes from it.
		mLicenseiPACK = new License(this);
		thanhtoanBtn = (Button) findViewById(R.id.thanhtoan_btn);
		thanhtoanBtn.setOnClickListener(this);

		mBntOffline = (Button) findViewById(R.id.b_get_offline);
		mBntOffline.setOnClickListener(this);
		mBntOnline = (Button) findViewById(R.id.b_get_online);
		mBntOnline.setOnClickListener(this);

		mImei = (TextView) findViewById(R.id.tv_imei_thanhtoan);
		mImei.setText(mLicenseiPACK.getImei());

		mKichHoat = (Button) findViewById(R.id.thanhtoan_dangky);
		mPhoneNumber = (EditText) findViewById(R.id.ed_phone_code);

		mKichHoat.setOnClickListener(this);

		// Start on page 0, the phone-number form; page 1 is the SMS view.
		getViewSwitcher().setDisplayedChild(0);
	}

	public ViewSwitcher getViewSwitcher() {
		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.vs_switcher);
		return vs;
	}

	public App getApp() {
		return (App) getApplication();
	}

	/**
	 * Accepts only non-empty strings of ASCII digits: "84912345678" passes, while "", a blank
	 * string, an inner space or a leading '+' fail.
	 */
	private boolean checkPhoneNumber(String code) {
		if (code.trim().length() == 0) {
			return false;
		}
		int i;
		for (i = 0; i < code.length(); i++) {
			if (code.charAt(i) < '0' || code.charAt(i) > '9') {
				return false;
			}
		}

		return true;
	}

	/**
	 * Drops the first character and adds MANUOC, so "0912345678" becomes "84912345678"; an empty
	 * field gives "", which checkPhoneNumber then rejects.
	 */
	private String getMyPhoneNumber() {
		String phonenumber = mPhoneNumber.getText().toString().trim();
		if (phonenumber != null && phonenumber.length() >= 1) {
			return MANUOC + phonenumber.substring(1);
		} else {
			return "";
		}
	}

	/**
	 * Shows a cancelable progress dialog and does the network call on a new thread; UI changes
	 * after the call are posted back with runOnUiThread.
	 */
	public void getLicenseByNumberPhone() {
		mCurrentDialog = ProgressDialog.show(this, null,
				getString(R.string.please_wait), true, true);
		mCurrentDialog.setOnDismissListener(this);
		Thread t = new Thread() {
			public void run() {
				try {
					String imei = mLicenseiPACK.getImei();
					String tkey1 = mLicenseiPACK.Get_TRANSFORM_STRING_1();
					String tkey2 = mLicenseiPACK.Get_TRANSFORM_STRING_2();
					String type = CodeiPack;
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// The formatted number fills both mobilephone and phone; the tkey1 element
					// carries Get_TRANSFORM_STRING_2 and tkey2 carries Get_TRANSFORM_STRING_1.
					String strxmlparam = "<params><merchantid>YOUR_MERCHANT_ID</merchantid>"
							+ "<secretkey>YOUR_SECRET_KEY</secretkey><user>sample_user</user>"
							+ "<testkey>"
							+ imei
							+ "</testkey><mobilephone>"
							+ getMyPhoneNumber()
							+ "</mobilephone>"
							+ "<productkey></productkey>"
							+ "<type>"
							+ type
							+ "</type>"
							+ "<tkey1>"
							+ tkey2
							+ "</tkey1><tkey2>"
							+ tkey1
							+ "</tkey2><name>LV</name><address></address>"
							+ "<phone>"
							+ getMyPhoneNumber()
							+ "</phone><email></email></params>";
					// The service exposes one generic CallExecution method, so the real function
					// name and its XML arguments travel as two properties.
					request.addProperty("strFunctionName", "GetLicenseKey");
					request.addProperty("xmlParams", strxmlparam);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// Uses the .NET style of SOAP encoding that an .asmx endpoint works with.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL);
					androidHttpTransport.call(SOAP_ACTION, envelope);
					final CallService callservice = new CallService();
					// get the XML response
					Document listnode = callservice.getDomElement(envelope
							.getResponse().toString());

					// Each result element becomes one LicenseNode whose fields come from its named
					// children.
					NodeList nl = listnode.getElementsByTagName("result");
					Element[] listLicensekey = new Element[nl.getLength()];
					for (int i = 0; i < nl.getLength(); i++) {
						listLicensekey[i] = (Element) nl.item(i);
					}
					final LicenseNode[] listLicense = new LicenseNode[listLicensekey.length];
					for (int i = 0; i < listLicensekey.length; i++) {
						listLicense[i] = new LicenseNode(callservice.getValue(
								listLicensekey[i], "softname"), callservice
								.getValue(listLicensekey[i], "productkey"),
								callservice.getValue(listLicensekey[i],
										"licensekey"), callservice.getValue(
										listLicensekey[i], "expiredate"),
								callservice.getValue(listLicensekey[i],
										"registernumber"), callservice
										.getValue(listLicensekey[i], "money"),
								callservice.getValue(listLicensekey[i],
										"returncode"));
					}

					// Only the first record counts; an empty reply makes listLicense[0] throw,
					// which lands in the catch block and shows license_status_f.
					if (listLicense[0].returncode.equals("0")) {
						// The key is stored only when checkLicense returns REG_SUCCESSFUL;
						// otherwise no message appears and the progress dialog just closes.
						if (mLicenseiPACK.checkLicense(listLicense[0].licensekey) == License.REG_SUCCESSFUL) {
							// Stored trimmed and upper-cased, the same form passed to
							// get_date_expride for the dialog text.
							getApp().OptionLicense.setValue(
									listLicense[0].licensekey.trim()
											.toUpperCase());

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											ThanhToanActivity.this);
									builder.setMessage(
											mLicenseiPACK.get_date_expride(listLicense[0].licensekey
													.trim().toUpperCase()))
											.setCancelable(false)
											.setPositiveButton(
													getString(R.string.yes),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// Finishing first takes this screen off the back
															// stack before SearchActivity opens.
															finish();
															startActivity(new Intent(
																	ThanhToanActivity.this,
																	SearchActivity.class));
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								}
							});
						}
					} else if (listLicense[0].returncode.equals("9")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ThanhToanActivity.this,
										R.string.license_status_g,
										Toast.LENGTH_LONG).show();
							}
						});
					} else if (listLicense[0].returncode.equals("11")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ThanhToanActivity.this,
										R.string.license_status_d,
										Toast.LENGTH_LONG).show();
							}
						});
					} else if (listLicense[0].returncode.equals("8")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ThanhToanActivity.this,
										R.string.license_status_e,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					mCurrentDialog.dismiss();
				} catch (Exception e) {
					// Any failure, from network, parsing or indexing, closes the dialog and shows
					// one generic toast, with details only in the log.
					mCurrentDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ThanhToanActivity.this,
									R.string.license_status_f,
									Toast.LENGTH_LONG).show();
						}
					});
					Log.e("register_license", e.toString());

				}
			}
		};
		t.start();
	}

	/**
	 * Plain holder for one result element; every field is kept as the string the service sent.
	 */
	class LicenseNode {
		String softname, productkey, licensekey, expiredate, registernumber,
				money, returncode;

		public LicenseNode(String softName, String productKey,
				String licenseKey, String exprireData, String registerNumber,
				String money, String returnCode) {
			softname = softName;
			productkey = productKey;
			licensekey = licenseKey;
			expiredate = exprireData;
			registernumber = registerNumber;
			this.money = money;
			returncode = returnCode;
		}
	}

	/**
	 * Registered on the progress dialog but takes no action when it closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The SMS is sent only after the user confirms; choosing no just closes the dialog.
		case R.id.thanhtoan_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.thanhtoan_dialog))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// For example, the text "FR LVU 15000 LVU1 " plus the
											// IMEI goes to 189.
											sendSMS(
												PhoneNumber,
												Code +
												Money +
												CodeApp +
												mLicenseiPACK.getImei());
										}
									});
									mBntOffline
											.setBackgroundResource(R.drawable.register_offline_active);
									mBntOnline
											.setBackgroundResource(R.drawable.register_online);
									// After sending, the screen switches to page 1 with the
									// offline tab highlighted, as the b_get_offline button would
									// do.
									getViewSwitcher().setDisplayedChild(1);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		case R.id.thanhtoan_dangky:
			// checkInternetConnection shows its own toast when offline, so nothing more is needed
			// here.
			if (checkInternetConnection()) {
				// Checks the formatted number, so the entered number's first character is not
				// checked.
				if (checkPhoneNumber(getMyPhoneNumber())) {
					getLicenseByNumberPhone();
				} else {
					DialogManager dlg = new DialogManager(this);
					dlg.showQuestionBox(null,
							getString(R.string.thanhtoan_product_code_invalid),
							"Ok", null, null, null, null, null);
				}
			}
			break;
		case R.id.b_get_offline:
			// The two tab buttons swap active and inactive backgrounds and choose the ViewSwitcher
			// page.
			mBntOffline.setBackgroundResource(R.drawable.register_offline_active);
			mBntOnline.setBackgroundResource(R.drawable.register_online);
			getViewSwitcher().setDisplayedChild(1);
			break;

		case R.id.b_get_online:
			mBntOnline.setBackgroundResource(R.drawable.register_online_active);
			mBntOffline.setBackgroundResource(R.drawable.register_offline);
			getViewSwitcher().setDisplayedChild(0);
			break;
		default:
			break;
		}
	}

	/**
	 * True only when an active network exists, is available and is connected; otherwise toasts
	 * errorb and returns false.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if ((cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ThanhToanActivity.this, R.string.errorb,
						Toast.LENGTH_LONG).show();
			}
		});
		return false;
	}

	/**
	 * Each call registers two new receivers, one for the sent result and one for the delivery
	 * report, matched to the PendingIntents by their action strings.
	 */
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Maps the send result codes to toasts; any code not listed is ignored.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.sms_send),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.generic_failure),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.radio_off),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.null_pdu),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.no_service),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The delivery report gives either success or cancel; other codes show nothing.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.sms_delivered),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case Activity.RESULT_CANCELED:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.sms_not_delivered),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		// A null service-center address makes SmsManager use the device default.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

}
