/*
 * Lets the user tick history or favorite entries and delete them. The "what" extra picks the
 * source, and the optional "dictionary" and "filter" extras, plus "sort" for history, shape the
 * query whose cursor feeds a multiple-choice list. A header row acts as select-all: clicking it
 * checks or unchecks every position, and each item click recomputes the header's tick. The delete
 * button collects the checked row ids, which the adapters map to the database _id column, and
 * passes them to the matching engine's removeItemsById.
 */
package vn.welvorio.lvtd.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

/**
 * Activity for deleting history and favorite.
 */
public class DeleteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private View mHeader;
    private SimpleCursorAdapter mAdapter;
    private ListView mDeleteList;
    private Button mDelete;
    private Button mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the base onCreate sets the layout that contains content_layout and the
        // two base buttons.
        super.onCreate(savedInstanceState);

        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        // Inflated with a root, so the delete content is attached inside the base layout and
        // lv_delete, b_delete and b_cancel can then be found.
        getLayoutInflater().inflate(R.layout.content_delete, contentLayout);

        mDeleteList = (ListView) findViewById(R.id.lv_delete);
        mHeader = LayoutInflater.from(this).inflate(R.layout.header_delete_list, null);
        mHeader.setOnClickListener(this);
        // Added before any adapter is set, which older platforms require; the header takes
        // position 0, so list positions run one ahead of cursor positions.
        mDeleteList.addHeaderView(mHeader);
        mDeleteList.setItemsCanFocus(false);
        mDeleteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mDeleteList.setOnItemClickListener(this);

        mDelete = (Button) findViewById(R.id.b_delete);
        mDelete.setOnClickListener(this);

        mCancel = (Button) findViewById(R.id.b_cancel);
        mCancel.setOnClickListener(this);

        // The "what" extra is required: equals is called on it directly, so starting without it
        // throws a NullPointerException. Any value other than history or favorite leaves the list
        // without an adapter.
        if (getIntent().getStringExtra("what").equals("history")) {
            setupForHistory();
        } else if (getIntent().getStringExtra("what").equals("favorite")) {
            setupForFavorite();
        }
    }

    private void setupForFavorite() {
        String dictionary = getIntent().getStringExtra("dictionary");
        String filter = getIntent().getStringExtra("filter");
        // The selection starts empty and the args null, and each clause extends both together so
        // placeholders and args stay aligned. Example: dictionary "ev" and filter "cat" give
        // "dictionary=? AND raw_word LIKE ?" with args ev and %cat%.
        String selection = "";
        String[] selectionArgs = null;
        // Unlike setupForHistory, an empty dictionary string still adds the clause here, and then
        // only rows whose dictionary is empty match.
        if (dictionary != null) {
            selection = "dictionary=?";
            selectionArgs = new String[] {dictionary};
        }
        if (filter != null && !filter.equals("")) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "raw_word LIKE ?";
            String searchText = "%" + filter + "%";
            selectionArgs = selectionArgs == null ? new String[] {searchText}
                    : new String[] {dictionary, searchText};
        }

        FavoriteEgine fEngine = new FavoriteEgine(this);
        Cursor c = fEngine.getItemsBySelection(selection, selectionArgs);
        // The activity manages this cursor across its lifecycle, so it is not closed here.
        startManagingCursor(c);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                c, new String[] {"word"}, new int[] {android.R.id.text1}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are restyled on every bind, reading the current text size option, so a
                // changed option shows without rebuilding the adapter.
                View v = super.getView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setTextSize(((App) getApplication()).OptionTextSize.getValue());
                tv.setChecked(false);
                // Forcing wrap-content height lets rows grow with larger text sizes.
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return v;
            }

            @Override
            public long getItemId(int position) {
                Cursor c = getCursor();
                c.moveToPosition(position);
                int i = c.getInt(c.getColumnIndex("_id"));
                return i;
            }
        };
        mDeleteList.setAdapter(mAdapter);
    }

    private void setupForHistory() {
        String dictionary = getIntent().getStringExtra("dictionary");
        String filter = getIntent().getStringExtra("filter");
        String sort = getIntent().getStringExtra("sort");
        String selection = "";
        String[] selectionArgs = null;
        if (dictionary != null && !dictionary.equals("")) {
            selection = "dictionary=?";
            selectionArgs = new String[] {dictionary};
        }
        if (filter != null && !filter.equals("")) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // The filter matches either the word or the lookup date text, so both placeholders
            // take the same pattern; filter "12" gives args %12% and %12%, after the dictionary if
            // one was given.
            selection += "(raw_word LIKE ? OR lookup_date LIKE ?)";
            String searchText = "%" + filter + "%";
            selectionArgs = selectionArgs == null ? new String[] {searchText, searchText}
                    : new String[] {dictionary, searchText, searchText};
        }
        HistoryEngine engine = new HistoryEngine(this);
        // sort is null when the extra is absent and is passed to the engine unchanged.
        Cursor c = engine.getItemsBySelection(selection, selectionArgs, sort);
        startManagingCursor(c);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                c, new String[] {"word"}, new int[] {android.R.id.text1}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setTextSize(((App) getApplication()).OptionTextSize.getValue());

                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return v;
            }

            @Override
            public long getItemId(int position) {
                Cursor c = getCursor();
                c.moveToPosition(position);
                int i = c.getInt(c.getColumnIndex("_id"));
                return i;
            }
        };
        mDeleteList.setAdapter(mAdapter);
    }

    private void delete() {
        if (getIntent().getStringExtra("what").equals("history")) {
            HistoryEngine hEngine = new HistoryEngine(this);
            // Gives the ids of the checked items as reported by the adapter's getItemId, which
            // here are _id values.
            long[] ids = mDeleteList.getCheckItemIds();
            hEngine.removeItemsById(ids);
        } else if (getIntent().getStringExtra("what").equals("favorite")) {
            FavoriteEgine fEngine = new FavoriteEgine(this);
            long[] ids = mDeleteList.getCheckItemIds();
            fEngine.removeItemsById(ids);
        }
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle minimize and close first; those views match none of the
        // branches below.
        super.onClick(v);
        if (v == mHeader) {
            // header toggles the selection of every item
            CheckedTextView ctv = (CheckedTextView) mHeader.findViewById(R.id.text1);
            ctv.setChecked(!ctv.isChecked());

            // getAdapter returns the list's header-wrapping adapter, so the count includes the
            // header row and position 0 is set as well.
            for (int i = 0; i < mDeleteList.getAdapter().getCount(); i++) {
                mDeleteList.setItemChecked(i, ctv.isChecked());
            }
        } else {
            switch (v.getId()) {
                case R.id.b_delete:
                    v.startAnimation(Util.GetFlashAnimation());
                    delete();
                    break;
                case R.id.b_cancel:
                    v.startAnimation(Util.GetFlashAnimation());
                    finish();
                    break;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {

        CheckedTextView ctv = (CheckedTextView) mHeader.findViewById(R.id.text1);

        // The sparse array is keyed by position.
        SparseBooleanArray sba = mDeleteList.getCheckedItemPositions();
        // ListView has already updated the check state for this click, so true means the item was
        // just checked.
        boolean isChecked = sba.get(position);
        if (isChecked) {
            // The header stays ticked only when no stored entry is false; unchecking any item
            // clears it at once through the else branch.
            for (int i = 0; i < sba.size(); i++) {
                if (sba.valueAt(i) == false) {
                    ctv.setChecked(false);
                    return;
                }
            }
            ctv.setChecked(true);
        } else {
            ctv.setChecked(false);
        }
    }
}
