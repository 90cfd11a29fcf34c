/*
 * Shared base for the app's screens: onCreate installs a common layout holding minimize and close
 * buttons, both hidden at first, and loads a default typeface from Style. Subclasses call
 * super.onCreate first and then inflate their own content into that layout. Clicks on the two
 * buttons reach onClick, which hands minimizing to the App object and exiting to onExit, a hook
 * that finishes the activity unless a subclass overrides it. showQuangCao adds a popup of store
 * links to a given layout on one call in three, counted across every instance.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.Style;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

/**
 * Base activity which contains minimize and exit button at top of the activity.
 */
public class BaseActivity extends Activity implements OnClickListener {
	private static String DEBUG_TAG = "[BaseActivity]";

	/**
	 * Call counter for showQuangCao; being static, it is shared by every activity instance, so the
	 * one-in-three rhythm runs across screens rather than per screen.
	 */
	static int showqc = 0;
	protected boolean mFullScreenFlag;

	private ImageButton mMinimize;
	private ImageButton mExit;

	/**
	 * Set once in onCreate so subclasses can apply it to their views; it is null until
	 * super.onCreate has run.
	 */
	protected Typeface mDefaultTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_layout);

		mMinimize = (ImageButton) findViewById(R.id.button_minimize);
		mMinimize.setOnClickListener(this);
		// The minimize button stays hidden and nothing in this class shows it again; only the
		// close button can be revealed, through setExitEnabled.
		mMinimize.setVisibility(View.INVISIBLE);

		mExit = (ImageButton) findViewById(R.id.button_close);
		mExit.setVisibility(View.INVISIBLE);
		mExit.setOnClickListener(this);

		mDefaultTypeface = new Style(this).getTypeFace();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Keep-screen-on is set on a view each time the activity starts, so a changed option
		// applies on the next start. The window ignores it on a view that is not visible.
		getWindow().getDecorView().setKeepScreenOn(getApp().OptionKeepScreenOn.getValue());

	}

	@Override
	public void onClick(View v) {
		App app = (App) getApplication();
		if (v == mMinimize) {
			Log.i(DEBUG_TAG, "Minimizing...");
			app.doMinimizing();
		} else if (v == mExit) {
			this.onExit();
			Log.i(DEBUG_TAG, "Exiting...");
		}
	}

	/**
	 * Hien thi quang cao
	 * 
	 * @param ll
	 */
	public void showQuangCao(LinearLayout ll) {

		// The counter is raised before the test, so the first call makes it 1 and shows the popup,
		// the second and third give 2 and 0 and skip, and the fourth gives 1 again.
		showqc++;
		// only shown on every third call
		if (showqc % 3 == 1) {

			LayoutInflater li = LayoutInflater.from(getApplicationContext());
			// Inflated without a parent, so it has no layout params until addView below supplies
			// full width and content height.
			final View popup = li.inflate(R.layout.popup_newversion, null, false);

			ImageView imv_close = (ImageView) popup.findViewById(R.id.imv_close);
			imv_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					// Closing only hides the popup; it stays attached to ll, and a later showing
					// adds another one.
					popup.setVisibility(View.GONE);
				}
			});

			TextView tv_dictionary_ev = (TextView) popup.findViewById(R.id.dictionary_ev);
			TextView tv_dictionary_fv = (TextView) popup.findViewById(R.id.dictionary_fv);
			TextView tv_dictionary_cv = (TextView) popup.findViewById(R.id.dictionary_cv);
			TextView tv_dictionary_kv = (TextView) popup.findViewById(R.id.dictionary_kv);
			TextView tv_dictionary_jv = (TextView) popup.findViewById(R.id.dictionary_jv);

			tv_dictionary_ev.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					// Each entry opens a store listing through a market URI, which needs an
					// installed app that handles that scheme.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.welvorio.lvtd_eve_full"));
					startActivity(i);
				}
			});

			tv_dictionary_fv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.welvorio.lvtdtalkevffull"));
					startActivity(i);
				}
			});
			tv_dictionary_cv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.welvorio.lvtdtalkevcfull"));
					startActivity(i);
				}
			});
			tv_dictionary_kv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.welvorio.lvtdtalkevkfull"));
					startActivity(i);
				}
			});
			tv_dictionary_jv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(Util.GetFlashAnimation());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.com.welvorio.lvtd_evj"));
					startActivity(i);
				}
			});

			ll.addView(popup, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Only the close button is affected; INVISIBLE rather than GONE keeps its space in the header.
	 */
	public void setExitEnabled(boolean enable) {
		if (enable) {
			mExit.setVisibility(View.VISIBLE);
		} else {
			mExit.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * When user is exiting, default is finish().
	 */
	public void onExit() {
		finish();
	}

	/**
	 * The cast assumes the application object is an App, as onStart and onClick also do.
	 */
	public App getApp() {
		return (App) this.getApplication();
	}
}
