/*
 * Lists saved words, filtered by a dictionary spinner and a search box, and opens the tapped
 * word's details. Each change to either filter calls reload(), which builds an SQL selection with
 * placeholders, queries FavoriteEgine, puts a new SimpleCursorAdapter on the list and closes the
 * previous cursor. Tapping a row reads word_id and dictionary from the adapter's cursor. Those two
 * values are then either returned to a calling DetailsActivity or used to start a new one. A
 * quick-action popup and the options menu open the delete screen with the current filters, the
 * settings screen and, from the popup only, the app list.
 */
package vn.welvorio.lvtd.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
		TextWatcher, AdapterView.OnItemClickListener {
	private FavoriteEgine mFavoriteEngine;
	private Spinner mChangeDictionary;
	private EditText mSearchPhrase;
	private ListView mListWords;
	/**
	 * Null means no dictionary filter, so rows from all dictionaries are listed.
	 */
	private String mCurrentDictionaryPath;
	/**
	 * The cursor currently under activity management; reload() closes and replaces it.
	 */
	private Cursor mCursor;
	private SimpleCursorAdapter mAdapter;
	/**
	 * Trimmed search text used as a substring filter; null or "" means no text filter.
	 */
	private String mSearchText;

	/**
	 * These ids are shared by the quick-action popup and the options menu, so both dispatch to the
	 * same actions.
	 */
	private static final int MNU_DELETE = 1;
	private static final int MNU_SETTINGS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(getResources().getString(R.string.favorite_title_tuvungcuaban));

		mFavoriteEngine = new FavoriteEgine(this);

		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		// Position 0 of this adapter is handled in onItemSelected as "all dictionaries".
		mChangeDictionary.setAdapter(new DictionarySpinnerAdapter(this, true));
		mChangeDictionary.setOnItemSelectedListener(this);

		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);
		mSearchPhrase.addTextChangedListener(this);
		mListWords = (ListView) findViewById(R.id.word_list);
		mListWords.setOnItemClickListener(this);
		ImageButton ib = (ImageButton) findViewById(R.id.ib_library);
		ib.setVisibility(View.INVISIBLE);
		ib = (ImageButton) findViewById(R.id.ib_translating);
		ib.setVisibility(View.INVISIBLE);
		// The first load has both filters null and shows every saved item.
		reload();

		// Pop up menu
		ImageView imb_menu = (ImageView) findViewById(R.id.ib_menu);
		imb_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(Util.GetFlashAnimation());
				QuickAction quickaction = new QuickAction(getApplicationContext());
				// Delete is offered only when the list has rows; the handler still checks the
				// count and shows a toast if it is empty.
				if(mListWords.getCount()>0){
					quickaction.addActionItem(new ActionItem(MNU_DELETE,
							getResources().getString(R.string.favorite_delete)));
				}
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS, getResources().getString(
						R.string.menu_caidat)));
				// Action id 6 opens ListAppActivity and is handled only in this popup, not in the
				// options menu.
				quickaction.addActionItem(new ActionItem(6, getResources().getString(
						R.string.menu_listapp)));
				quickaction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						switch (actionId) {
						case MNU_DELETE:
							if(mListWords.getCount()>0){
								Intent iDelete = new Intent(FavoriteActivity.this,
										DeleteActivity.class);
								// The delete screen receives the same dictionary path and filter
								// that produced the visible list.
								iDelete.putExtra("what", "favorite");
								iDelete.putExtra("dictionary", mCurrentDictionaryPath);
								iDelete.putExtra("filter", mSearchText);
								startActivity(iDelete);
							}else{
								Toast.makeText(getBaseContext(), getString(R.string.no_item), Toast.LENGTH_SHORT).show();
							}
							break;
						case MNU_SETTINGS:
							Intent iSettings = new Intent(FavoriteActivity.this, SettingsActivity.class);
							startActivity(iSettings);
							break;

						case 6:
							Intent iListApp = new Intent(FavoriteActivity.this, ListAppActivity.class);
							startActivity(iListApp);
							break;
						default:
							break;
						}
					}
				});
				quickaction.show(v);
			}
		});

		showQuangCao((LinearLayout) findViewById(R.id.ll_content));
	}

	public void onItemClick(AdapterView<?> adapterView, View converView, int position, long id) {
		// The adapter's cursor is moved to the tapped row before its word_id and dictionary
		// columns are read.
		if (mAdapter != null) {
			Cursor c = mAdapter.getCursor();
			c.moveToPosition(position);

			int word_id = c.getInt(c.getColumnIndex("word_id"));
			String dictionary_path = c.getString(c.getColumnIndex("dictionary"));

			launchWordForId(word_id, dictionary_path);

		}
	}

	private void reload() {
		// For example, with path "/a.dic" and text "cat" the selection becomes "dictionary=? AND
		// raw_word LIKE ?" with args ["/a.dic", "%cat%"]. With neither filter set, the selection
		// is "" and the args are null, so every item is returned.
		String selection = "";
		List<String> args = new ArrayList<String>();
		if (mCurrentDictionaryPath != null) {
			selection = "dictionary=?";
			args.add(mCurrentDictionaryPath);
		}
		
		if (mSearchText != null && !mSearchText.equals("")) {
			if (selection.length() > 0) {
				selection += " AND ";
			}
			
			selection += "raw_word LIKE ?";
		
			String searchText = "%" + mSearchText + "%";
			args.add(searchText);
		}
		// Null, not an empty array, is passed when the selection has no placeholders.
		String selectionArgs[] = args.isEmpty() ? null : args.toArray(new String[args.size()]);

		Cursor c = mFavoriteEngine.getItemsBySelection(selection, selectionArgs);

		// Each row shows the cursor's "word" column in text1; SimpleCursorAdapter also needs the
		// cursor to carry an _id column.
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_favorite_list, c,
				new String[] { "word" }, new int[] { R.id.text1, });

		mListWords.setAdapter(mAdapter);

		// The old cursor is closed only after the list has switched to the new adapter, so the
		// list never reads a closed cursor.
		if (mCursor != null) {
			mCursor.close();
			stopManagingCursor(mCursor);			
		}

		mCursor = c;
		startManagingCursor(mCursor);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu offers only delete and settings.
		menu.add(0, MNU_DELETE, 0, getString(R.string.favorite_delete));
		menu.add(0, MNU_SETTINGS, 0, getResources().getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MNU_DELETE:
			if(mListWords.getCount()>0){
				Intent iDelete = new Intent(FavoriteActivity.this,
						DeleteActivity.class);
				iDelete.putExtra("what", "favorite");
				iDelete.putExtra("dictionary", mCurrentDictionaryPath);
				iDelete.putExtra("filter", mSearchText);
				startActivity(iDelete);
			}else{
				Toast.makeText(getBaseContext(), getString(R.string.no_item), Toast.LENGTH_SHORT).show();
			}
			break;
		case MNU_SETTINGS:
			Intent iSettings = new Intent(FavoriteActivity.this,
					SettingsActivity.class);
			startActivity(iSettings);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void launchWordForId(int id, String path) {

		// If getLibrary().isSelected(path) is false the tap does nothing.
		if (getApp().getLibrary().isSelected(path)) {
			// When DetailsActivity started this screen for a result, the word is handed back to it
			// and this screen finishes, rather than another details screen being opened.
			if (getCallingActivity() != null
					&& getCallingActivity().getClassName().equalsIgnoreCase(
							DetailsActivity.class.getName())) {
				Intent i = new Intent();
				i.putExtra("lookup_id", id);
				i.putExtra("lookup_dictionary", path);
				setResult(RESULT_OK, i);				
				finish();				
			} else {
				Intent i = new Intent(this, DetailsActivity.class);
				i.putExtra("lookup_id", id);
				i.putExtra("lookup_dictionary", path);
				startActivity(i);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchPhrase.getWindowToken(), 0);
	}

	public void onItemSelected(AdapterView<?> adatper, View view, int position, long id) {
		// Any position above 0 holds a DictionaryFile, and its path becomes the filter.
		if (position == 0) {
			mCurrentDictionaryPath = null;
		} else {
			mCurrentDictionaryPath = ((DictionaryFile) mChangeDictionary.getItemAtPosition(position))
					.getPath();
		}

		reload();
	}

	public void onNothingSelected(AdapterView<?> adapter) {
	}

	public void afterTextChanged(Editable v) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Every keystroke re-runs the query; because the text is trimmed, spaces alone clear the text
	 * filter.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mSearchText  = s.toString().trim();
		reload();
	}

}
