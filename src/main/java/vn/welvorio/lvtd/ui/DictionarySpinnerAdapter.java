/*
 * Feeds a spinner with the names of the dictionaries the App's library reports as selected. When
 * built with the "all" flag, every position shifts by one: position 0 maps to a null item, which
 * bind shows as the all_dictionaries string. indexOf adds the same offset, so its result agrees
 * with getItem and can be passed straight to a spinner's setSelection.
 */
package vn.welvorio.lvtd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve_free.R;

/**
 * The selected dictionaries of the library, by name. With "all", position 0 stands for all
 * dictionaries and its item is null.
 */
public class DictionarySpinnerAdapter extends BaseAdapter {
	private final Context mContext;
	private final boolean mWithAll;
	private final List<DictionaryFile> mDictionaries;

	public DictionarySpinnerAdapter(Context context, boolean withAll) {
		mContext = context;
		mWithAll = withAll;
		// The list is fetched once here, and getCount, getItem and indexOf all read this same
		// list.
		mDictionaries = ((App) context.getApplicationContext()).getLibrary().getAllSelectedDictionaries();
	}

	@Override
	public int getCount() {
		return mDictionaries.size() + (mWithAll ? 1 : 0);
	}

	@Override
	public DictionaryFile getItem(int position) {
		if (mWithAll)
			position--;
		// With the "all" flag, position 0 becomes -1 and yields null, and position 2 becomes list
		// index 1.
		return position < 0 ? null : mDictionaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position of the dictionary with the same path, or -1.
	 */
	public int indexOf(DictionaryFile file) {
		for (int i = 0; i < mDictionaries.size(); i++) {
			// Matches by path rather than by object identity, so a separately built DictionaryFile
			// for the same file is still found.
			if (mDictionaries.get(i).getPath().equals(file.getPath()))
				return i + (mWithAll ? 1 : 0);
		}
		return -1;
	}

	public int getPosition(DictionaryFile file) {
		return indexOf(file);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// A recycled view is reused as it is; both layouts passed in must have a TextView root for
		// this cast to hold.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false));
		DictionaryFile file = getItem(position);
		view.setText(file == null ? mContext.getString(R.string.all_dictionaries) : file.getName());
		return view;
	}
}
