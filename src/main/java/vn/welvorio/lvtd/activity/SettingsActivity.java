/*
 * Shows two check boxes loaded from the app's stored options and writes each one back as soon as
 * it is clicked, so there is no save step. The other buttons open the volume dialog or the
 * registration and payment screens.
 */
package vn.welvorio.lvtd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve_free.R;

/**
 * The options the app reads: keep the screen on, the reminder about missing voice data, and the
 * volume; and the way to the registration and payment screens.
 */
public class SettingsActivity extends BaseActivity {
	private CheckBox mKeepScreenOn;
	private CheckBox mTtsReminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_settings, contentLayout);
		setExitEnabled(true);

		mKeepScreenOn = (CheckBox) findViewById(R.id.cb_keep_screen_on);
		// The boxes start from the stored values so they match what the app uses.
		mKeepScreenOn.setChecked(getApp().OptionKeepScreenOn.getValue());
		mKeepScreenOn.setOnClickListener(this);
		mTtsReminder = (CheckBox) findViewById(R.id.cb_tts_reminder);
		mTtsReminder.setChecked(getApp().OptionShowTTSReminder.getValue());
		mTtsReminder.setOnClickListener(this);
		findViewById(R.id.b_volume).setOnClickListener(this);
		findViewById(R.id.b_register).setOnClickListener(this);
		findViewById(R.id.b_buy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the cases here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cb_keep_screen_on:
			// A CheckBox has already changed its state when its click listener runs, so isChecked
			// gives the new value.
			getApp().OptionKeepScreenOn.setValue(mKeepScreenOn.isChecked());
			break;
		case R.id.cb_tts_reminder:
			getApp().OptionShowTTSReminder.setValue(mTtsReminder.isChecked());
			break;
		case R.id.b_volume:
			new DialogManager(this).showVolumeDialog();
			break;
		case R.id.b_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.b_buy:
			startActivity(new Intent(this, ThanhToanActivity.class));
			break;
		}
	}
}
