/*
 * Lists app names from one string array and, on a tap, opens the market page of the package at the
 * same position in a second array, so the two arrays must keep the same length and order.
 */
package vn.welvorio.lvtd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import vn.welvorio.lvtd_eve_free.R;

/**
 * The other dictionaries (those of BaseActivity's popup); a tap opens its page in the market.
 */
public class ListAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_list, contentLayout);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_listapp);
		setExitEnabled(true);

		ListView list = (ListView) findViewById(R.id.lv_items);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.list_app_names)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The array is read again on each tap and indexed directly by the row position.
		String app = getResources().getStringArray(R.array.list_app_packages)[position];
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
	}
}
