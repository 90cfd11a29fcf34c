/*
 * Sends the text typed in the first field to a SOAP web service and shows the returned string in
 * the second field. The translate button calls translate(), which opens a cancellable progress
 * dialog and starts a worker thread that makes the call, stores mResult and isError, and then
 * dismisses the dialog. Dismissal runs onDismiss, which shows either an error box or the result.
 * The two shared fields are the hand-off between the thread and the dialog callback, so they are
 * set before dismiss() is called. Text arriving in the "translateText" extra is translated as soon
 * as the screen opens.
 */
package vn.welvorio.lvtd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

public class EngVieTranslatingActivity extends BaseActivity implements
		DialogInterface.OnDismissListener {
	/**
	 * These four constants together define the request: ksoap2 builds the envelope from the
	 * namespace and method name and posts it to the URL with the action header.
	 */
	private static final String NAMESPACE = "http://www.translator.example/";
	private static final String URL = "http://mtservice.example/mtservice/MTService.asmx?wsdl";
	private static final String SOAP_ACTION = "http://www.translator.example/LVTranslator";
	private static final String METHOD_NAME = "LVTranslator";

	private EditText mOrgText;
	private EditText mDstText;
	
	private Button mClear;
	private ImageButton mAudio;
	private Button mTranslate;

	/**
	 * Written by the worker thread and read in onDismiss; translate() resets it to null before each
	 * call, so that a dialog cancelled before the worker is done shows nothing.
	 */
	private String mResult;
	/**
	 * Chooses the branch in onDismiss; set on both success and failure before the dialog is
	 * dismissed.
	 */
	private boolean isError;

	private ProgressDialog mCurrentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_translate, contentLayout);

		mOrgText = (EditText) findViewById(R.id.txt_original_text);
		mDstText = (EditText) findViewById(R.id.txt_translated_text);

		mClear = (Button) findViewById(R.id.btn_clear);
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(Util.GetFlashAnimation());
				mOrgText.setText("");
				mDstText.setText("");
			}
		});

		// Any editor action, such as Done on the soft keyboard, takes the same path as a tap on
		// the translate button; returning false leaves default handling in place.
		mOrgText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mTranslate.performClick();
				return false;
			}
		});

		mAudio = (ImageButton) findViewById(R.id.ib_audio);

		// With no TTS engine the audio button is hidden rather than wired, so the click handler
		// can call getTts() without a null check.
		if (getApp().getTts() != null) {
			mAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Whitespace-only text is ignored. The language is set to English on every
					// click, so the shared engine reads this text in English whatever locale it
					// last had; QUEUE_FLUSH drops anything still being spoken.
					if (!mOrgText.getText().toString().trim().equals("")) {

						v.startAnimation(Util.GetFlashAnimation());
						getApp().getTts().setLanguage(new Locale("en"));
						getApp().getTts().speak(mOrgText.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					}

				}
			});

		} else {
			mAudio.setVisibility(View.GONE);
		}

		mTranslate = (Button) findViewById(R.id.btn_translate);
		mTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mOrgText.getText().toString().trim().equals("")) {
					v.startAnimation(Util.GetFlashAnimation());
					translate();
				}
			}
		});

		// performClick runs the translate listener synchronously, so a passed-in text starts a
		// request during onCreate.
		String ocr_text = getIntent().getStringExtra("translateText");
		if (ocr_text != null) {
			mOrgText.setText(ocr_text);
			mTranslate.performClick();
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs whenever the progress dialog closes, whether the worker dismissed it or the user
		// cancelled it; a cancelled request leaves the fields as they are.
		if (mResult == null) {
			return;
		}
		if (isError) {
			DialogManager dlg = new DialogManager(this);
			dlg.showInfomationBox(
					getResources().getString(R.string.title_error), getResources()
							.getString(R.string.msg_error));
		} else {
			mDstText.setText(mResult);
		}
	}

	private void translate() {

		mResult = null;
		// The last two arguments make the dialog indeterminate and cancelable.
		mCurrentDialog = ProgressDialog.show(this, null,
				getString(R.string.please_wait), true, true);
		// The listener is attached before the thread starts, so every dismissal goes through
		// onDismiss.
		mCurrentDialog.setOnDismissListener(this);
		final ProgressDialog dialog = mCurrentDialog;

		// The web service call runs off the UI thread; onDismiss shows the outcome
		Thread t = new Thread() {

			@Override
			public void run() {

				if (!mOrgText.getText().toString().trim().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mOrgText.getWindowToken(), 0);

					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// The service reads the parameter "evtText"; a fixed prefix is placed before
					// the user's text, which is otherwise sent unchanged.
					request.addProperty("evtText", "1000000" + mOrgText.getText());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// dotNet makes ksoap2 serialise parameters the way an ASMX service expects.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					HttpTransportSE se = new HttpTransportSE(URL);
					try {
						se.call(SOAP_ACTION, envelope);
						// getResponse returns the body's result property; toString and trim turn
						// it into the displayed text.
						Object result = envelope.getResponse();
						mResult = result.toString().trim();
						Log.i("Translating", "" + mResult.length());
						Log.i("Translating", mResult);
						isError = false;
						dialog.dismiss();
					} catch (final Exception e) {
						mResult = "";
						isError = true;
						dialog.dismiss();
						e.printStackTrace();
					}
				}

			}
		};
		t.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK to the caller and finishes; the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
