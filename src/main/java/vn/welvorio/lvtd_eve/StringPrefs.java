/*
 * Reads and writes one string option under the key held by Prefs, returning the constructor's
 * default until a value is stored; writes use a synchronous commit.
 */
package vn.welvorio.lvtd_eve;

import android.content.Context;

public class StringPrefs extends Prefs {
	private final String mDefault;

	public StringPrefs(Context context, String key, String defaultValue) {
		super(context, key);
		mDefault = defaultValue;
	}

	public String getValue() {
		return preferences().getString(mKey, mDefault);
	}

	public void setValue(String value) {
		preferences().edit().putString(mKey, value).commit();
	}
}
