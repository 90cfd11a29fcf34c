/*
 * FavoriteActivity's twin for the lookup history: lists the words looked up, newest first,
 * filtered by a dictionary spinner ("all" first) and by a text that matches the word or the lookup
 * date, and opens the tapped word's details. The popup and the options menu open the delete screen
 * with the current filters and sort, the settings screen and, from the popup only, the app list.
 */
package vn.welvorio.lvtd.activity;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

/**
 * The activity listens to its own spinner, search box and list, so each change of filter rebuilds
 * the list through reload.
 */
public class HistoryActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
		TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Created once per screen; reload queries it on every change of filter.
	 */
	private HistoryEngine mHistoryEngine;
	private Spinner mChangeDictionary;
	private ListView mListWords;
	/**
	 * Null means no dictionary filter.
	 */
	private String mCurrentDictionaryPath;
	/**
	 * The trimmed search text; it stays null until the first edit, and null or empty means no text
	 * filter.
	 */
	private String mSearchText;
	/**
	 * The cursor behind the current adapter, kept so that the next reload can close it.
	 */
	private Cursor mCursor;
	private SimpleCursorAdapter mAdapter;

	/**
	 * The popup and the options menu share these ids, so runAction handles both in the same way.
	 */
	private static final int MNU_DELETE = 1;
	private static final int MNU_SETTINGS = 2;
	private static final int MNU_LIST_APP = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		// Keeps the keyboard hidden until the user taps the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.mtd_his);
		mHistoryEngine = new HistoryEngine(this);

		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		mChangeDictionary.setAdapter(new DictionarySpinnerAdapter(this, true));
		mChangeDictionary.setOnItemSelectedListener(this);

		((EditText) findViewById(R.id.search_phrase)).addTextChangedListener(this);
		mListWords = (ListView) findViewById(R.id.word_list);
		mListWords.setOnItemClickListener(this);
		// These buttons of the shared search layout are made invisible but keep their space in the
		// layout.
		findViewById(R.id.ib_library).setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_translating).setVisibility(View.INVISIBLE);
		// The first load has no dictionary and no text filter, so every history row shows.
		reload();

		findViewById(R.id.ib_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(Util.GetFlashAnimation());
				// The popup is built anew on every tap, so the delete entry follows the row count
				// at that moment.
				QuickAction quickaction = new QuickAction(getApplicationContext());
				if (mListWords.getCount() > 0) {
					quickaction.addActionItem(new ActionItem(MNU_DELETE, getString(R.string.favorite_delete)));
				}
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS, getString(R.string.menu_caidat)));
				quickaction.addActionItem(new ActionItem(MNU_LIST_APP, getString(R.string.menu_listapp)));
				quickaction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						runAction(actionId);
					}
				});
				quickaction.show(v);
			}
		});

		showQuangCao((LinearLayout) findViewById(R.id.ll_content));
	}

	private void runAction(int actionId) {
		switch (actionId) {
		case MNU_DELETE:
			// The count is checked here as well because the options menu always offers delete; an
			// empty list gives a toast instead.
			if (mListWords.getCount() > 0) {
				Intent iDelete = new Intent(this, DeleteActivity.class);
				iDelete.putExtra("what", "history");
				// The current filters and sort go along so the delete screen lists the same rows;
				// a null dictionary means all dictionaries.
				iDelete.putExtra("dictionary", mCurrentDictionaryPath);
				iDelete.putExtra("filter", mSearchText);
				iDelete.putExtra("sort", HistoryItem.DEFAULT_SORT_ORDER);
				startActivity(iDelete);
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.no_item), Toast.LENGTH_SHORT).show();
			}
			break;
		case MNU_SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case MNU_LIST_APP:
			startActivity(new Intent(this, ListAppActivity.class));
			break;
		}
	}

	/**
	 * Same selection as DeleteActivity's history list, so the delete screen shows these rows.
	 */
	private void reload() {
		// Builds the WHERE clause piece by piece; with a dictionary and the text "ab" it becomes
		// "dictionary=? AND (raw_word LIKE ? OR lookup_date LIKE ?)" with the arguments path,
		// "%ab%" and "%ab%".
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
			// The text is bound as an argument rather than written into the SQL, but % and _ typed
			// by the user still act as LIKE wildcards.
			selection += "(raw_word LIKE ? OR lookup_date LIKE ?)";
			args.add("%" + mSearchText + "%");
			args.add("%" + mSearchText + "%");
		}
		// With no filter, the empty selection and null arguments select every row.
		String selectionArgs[] = args.isEmpty() ? null : args.toArray(new String[args.size()]);

		// A null sort order makes the engine use HistoryItem.DEFAULT_SORT_ORDER.
		Cursor c = mHistoryEngine.getItemsBySelection(selection, selectionArgs, null);
		// Only the word column is shown, in text1 of each row; SimpleCursorAdapter needs an _id
		// column, which the table has.
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_favorite_list, c,
				new String[] { "word" }, new int[] { R.id.text1, });
		mListWords.setAdapter(mAdapter);

		// The old cursor is closed only after the list has its new adapter, so the list never
		// reads a closed cursor, and stopManagingCursor stops the activity from handling it again.
		if (mCursor != null) {
			mCursor.close();
			stopManagingCursor(mCursor);
		}
		mCursor = c;
		// Managed so the activity handles the new cursor along with its own lifecycle.
		startManagingCursor(mCursor);
	}

	public void onItemClick(AdapterView<?> adapterView, View converView, int position, long id) {
		Cursor c = mAdapter.getCursor();
		// A position in the list is the same as a row position in the adapter's cursor.
		c.moveToPosition(position);
		String path = c.getString(c.getColumnIndex("dictionary"));
		// A tap on a word whose dictionary is missing from the library or turned off there does
		// nothing.
		if (getApp().getLibrary().isSelected(path)) {
			Intent i = new Intent(this, DetailsActivity.class);
			// DetailsActivity reads these two extras to open the entry.
			i.putExtra("lookup_id", c.getInt(c.getColumnIndex("word_id")));
			i.putExtra("lookup_dictionary", path);
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlike the popup, the options menu has no app-list entry.
		menu.add(0, MNU_DELETE, 0, getString(R.string.favorite_delete));
		menu.add(0, MNU_SETTINGS, 0, getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that runAction does not know fall through its switch and are left to the base class.
		runAction(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		DictionaryFile file = (DictionaryFile) mChangeDictionary.getItemAtPosition(position);
		// A null item clears the dictionary filter.
		mCurrentDictionaryPath = file == null ? null : file.getPath();
		reload();
	}

	public void onNothingSelected(AdapterView<?> adapter) {
	}

	public void afterTextChanged(Editable v) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming makes text of spaces alone count as no filter; every keystroke runs a new
		// query.
		mSearchText = s.toString().trim();
		reload();
	}
}
