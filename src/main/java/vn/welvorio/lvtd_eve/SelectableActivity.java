/*
 * Activity that adds no behavior; onCreate just calls BaseActivity's onCreate.
 */
package vn.welvorio.lvtd_eve;

import android.os.Bundle;

import vn.welvorio.lvtd.activity.BaseActivity;

public class SelectableActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
