/*
 * Builds a four-tab screen that hosts the search, history, vocabulary and translation activities
 * inside one ActivityGroup, and picks the starting tab from the launching intent. It also sets the
 * App's text size option from a large-size dimension and starts DictionaryService. The back key is
 * caught during dispatch and sent through onKeyDown to an exit confirmation box, whose yes button
 * finishes the activity.
 */
package vn.welvorio.lvtd.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import vn.welvorio.lvtd.service.DictionaryService;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve_free.R;

public class MtdActivity extends ActivityGroup implements View.OnClickListener {
	private static String	DEBUG_TAG	= "[MtdActivity]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mtd_activity);

		// Keeps the soft keyboard closed when this screen opens, even though a hosted tab may
		// contain an input field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// Tab contents are activity intents, so the TabHost must be bound to this group's
		// LocalActivityManager before addTab is called, or adding an intent tab fails.
		tabHost.setup(this.getLocalActivityManager());

		View v1 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tvText1 = (TextView) v1.findViewById(R.id.tabsText);
		tvText1.setText(R.string.mtd_dic);

		View v2 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tvText2 = (TextView) v2.findViewById(R.id.tabsText);
		tvText2.setText(R.string.mtd_tran);

		View v3 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tvText3 = (TextView) v3.findViewById(R.id.tabsText);
		tvText3.setText(R.string.mtd_his);

		View v4 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tvText4 = (TextView) v4.findViewById(R.id.tabsText);
		tvText4.setText(R.string.mtd_voc);

		// Tabs are added as dictionary, history, vocabulary, translate, so the translate indicator
		// v2 goes on the last tab and the setCurrentTab indices below follow that order.
		Intent intent = new Intent().setClass(this, SearchActivity.class);

		TabHost.TabSpec spec = tabHost.newTabSpec("dictionary").setIndicator(v1).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HistoryActivity.class);

		spec = tabHost.newTabSpec("history").setIndicator(v3).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FavoriteActivity.class);

		spec = tabHost.newTabSpec("vocabulary").setIndicator(v4).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, EngVieTranslatingActivity.class);
		spec = tabHost.newTabSpec("translate").setIndicator(v2).setContent(intent);
		tabHost.addTab(spec);

		boolean isfavorite = false;
		// Extras are null when the activity is launched without them; getBoolean then defaults to
		// false when "favorite" is absent, so the first tab is shown.
		if (this.getIntent().getExtras() != null) {
			isfavorite = this.getIntent().getExtras().getBoolean("favorite");
		}
		// tab index 2 is the vocabulary tab
		if (isfavorite) {
			tabHost.setCurrentTab(2);
		}
		else {
			tabHost.setCurrentTab(0);
		}
		ImageView imv_capture = (ImageView) findViewById(R.id.imv_capture);
		imv_capture.setVisibility(View.GONE);

		((App) this.getBaseContext().getApplicationContext()).OptionTextSize
				.setValue((int) this.getResources().getDimension(R.dimen.textsize_large_px));
		// Called on every onCreate, so the service is started again each time this screen is
		// recreated.
		startService(new Intent(this, DictionaryService.class));
	}

	@Override
	public void onClick(View v) {
	}

	public void onExit() {
		DialogManager dlg = new DialogManager(this);
		dlg.showQuestionBox(getString(R.string.exit), getString(R.string.exit_msg), getString(R.string.yes),
				new Runnable() {
					@Override
					public void run() {
						MtdActivity.this.finish();
					}
				}, getString(R.string.no), null, null, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The focused tab's activity would take the back key before onKeyDown sees it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the down event triggers the exit box, so one press shows one box.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				onKeyDown(event.getKeyCode(), event);
			// Returning true for both down and up keeps the back key from reaching the hosted tab
			// activity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			// The return value is ignored by dispatchKeyEvent, which consumes back itself.
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
