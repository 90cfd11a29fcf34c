package vn.welvorio.lvtd.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import vn.welvorio.lvtd.model.HistoryItem;

/**
 * The words looked up, with the date of each lookup, newest first unless asked otherwise.
 */
public class HistoryEngine extends WordListEngine {
	private static final int HISTORY_VERSION = 1;

	public HistoryEngine(Context context) {
		super(context, "history", HistoryItem.DATE + " TEXT", HISTORY_VERSION);
	}

	/**
	 * A null sort order gives HistoryItem.DEFAULT_SORT_ORDER.
	 */
	public Cursor getItemsBySelection(String selection, String[] selectionArgs, String sortOrder) {
		return query(selection, selectionArgs, sortOrder == null ? HistoryItem.DEFAULT_SORT_ORDER : sortOrder);
	}

	public long addItem(HistoryItem item) {
		ContentValues values = new ContentValues();
		values.put(HistoryItem.WORD_ID, item.getWordId());
		values.put(HistoryItem.WORD, item.getWord());
		values.put(HistoryItem.RAW_WORD, item.getRawWord());
		values.put(HistoryItem.DICTIONARY, item.getDictionary());
		values.put(HistoryItem.DATE, item.getDate());
		return insert(values);
	}
}
