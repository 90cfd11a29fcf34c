/*
 * Stores vocabulary words in the "favorites" table of favorites.db, made of the shared word
 * columns plus a text note column, and reads them back in FavoriteItem.DEFAULT_SORT_ORDER.
 */
package vn.welvorio.lvtd.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import vn.welvorio.lvtd.model.FavoriteItem;

/**
 * The user's vocabulary: saved words with a note, listed in FavoriteItem.DEFAULT_SORT_ORDER.
 */
public class FavoriteEgine extends WordListEngine {
	private static final int FAVORITE_VERSION = 1;

	public FavoriteEgine(Context context) {
		// WordListEngine.onCreate adds the note column after the shared columns.
		super(context, "favorites", FavoriteItem.NOTE + " TEXT", FAVORITE_VERSION);
	}

	public Cursor getItemsBySelection(String selection, String[] selectionArgs) {
		return query(selection, selectionArgs, FavoriteItem.DEFAULT_SORT_ORDER);
	}

	public long addItem(FavoriteItem item) {
		ContentValues values = new ContentValues();
		values.put(FavoriteItem.WORD_ID, item.getWordId());
		values.put(FavoriteItem.WORD, item.getWord());
		values.put(FavoriteItem.RAW_WORD, item.getRawWord());
		values.put(FavoriteItem.DICTIONARY, item.getDictionary());
		values.put(FavoriteItem.NOTE, item.getNote());
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return insert(values);
	}
}
