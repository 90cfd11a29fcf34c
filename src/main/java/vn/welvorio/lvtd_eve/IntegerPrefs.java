/*
 * Reads and writes one int option under the key held by Prefs, returning the constructor's default
 * until a value is stored; writes use a synchronous commit.
 */
package vn.welvorio.lvtd_eve;

import android.content.Context;

public class IntegerPrefs extends Prefs {
	private final int mDefault;

	public IntegerPrefs(Context context, String key, int defaultValue) {
		super(context, key);
		mDefault = defaultValue;
	}

	public int getValue() {
		return preferences().getInt(mKey, mDefault);
	}

	public void setValue(int value) {
		preferences().edit().putInt(mKey, value).commit();
	}
}
