/*
 * Reads and writes one boolean option under the key held by Prefs, returning the constructor's
 * default until a value is stored; writes use a synchronous commit.
 */
package vn.welvorio.lvtd_eve;

import android.content.Context;

public class BooleanPrefs extends Prefs {
	private final boolean mDefault;

	public BooleanPrefs(Context context, String key, boolean defaultValue) {
		super(context, key);
		mDefault = defaultValue;
	}

	public boolean getValue() {
		return preferences().getBoolean(mKey, mDefault);
	}

	public void setValue(boolean value) {
		preferences().edit().putBoolean(mKey, value).commit();
	}
}
