package vn.welvorio.lvtd_eve;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One stored option: a key in the application's default SharedPreferences. The preferences are
 * reached only when the value is read or written, because App builds its options in field
 * initialisers, before its base context exists.
 */
abstract class Prefs {
	private final Context mContext;
	protected final String mKey;

	Prefs(Context context, String key) {
		mContext = context;
		mKey = key;
	}

	protected SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
}
