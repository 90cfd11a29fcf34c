/*
 * Rescans the data folders, then shows one checkable row for each dictionary found, with row
 * positions matching the copied list in mDictionaries. Each tap writes the row's new checked state
 * into the shared Library and sets RESULT_OK, so the caller sees a change even when the user taps
 * a row twice.
 */
package vn.welvorio.lvtd.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd_eve_free.R;

/**
 * The dictionaries of the library, each checked when the app uses it; a tap turns it on or off and
 * makes the screen return RESULT_OK, so that the search screen reloads.
 */
public class LibraryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Library mLibrary;
	private List<DictionaryFile> mDictionaries;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_list, contentLayout);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.library_title_thuvien);
		setExitEnabled(true);

		mLibrary = getApp().getLibrary();
		// Rescanned first so the list matches the files on disk now.
		mLibrary.synchronize();
		// A copy, so its order stays fixed for the positions that onItemClick uses.
		mDictionaries = mLibrary.getAllDictionaries();
		List<String> names = new ArrayList<String>();
		for (DictionaryFile d : mDictionaries)
			names.add(d.getName());

		mList = (ListView) findViewById(R.id.lv_items);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < mDictionaries.size(); i++)
			mList.setItemChecked(i, mLibrary.isSelected(mDictionaries.get(i).getPath()));
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// In multiple-choice mode the list has already toggled the row by the time this listener
		// runs, so isItemChecked gives the new state.
		mLibrary.setSelected(mDictionaries.get(position), mList.isItemChecked(position));
		setResult(RESULT_OK);
	}
}
