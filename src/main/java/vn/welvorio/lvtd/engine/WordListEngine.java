/*
 * Each subclass gives a table name, which also names the database file, and its extra column
 * definitions; onCreate builds the table from the shared columns followed by these. query and
 * insert serve the subclasses, while removing rows by id or all at once is open to any caller.
 */
package vn.welvorio.lvtd.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite store of one list of words (history or favourites), one table named like its
 * database.
 */
abstract class WordListEngine extends SQLiteOpenHelper {
	private final String mTable;
	private final String mColumns;

	/**
	 * @param columns the columns after _id, word_id, word, raw_word and dictionary
	 */
	WordListEngine(Context context, String table, String columns, int version) {
		// The table "history" gives the file history.db.
		super(context, table + ".db", null, version);
		mTable = table;
		mColumns = columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mColumns goes into the statement as raw SQL text, a column name followed by its type.
		db.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " word_id INTEGER, word TEXT, raw_word TEXT, dictionary TEXT, " + mColumns + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected Cursor query(String selection, String[] selectionArgs, String sortOrder) {
		return getReadableDatabase().query(mTable, null, selection, selectionArgs, null, null, sortOrder);
	}

	protected long insert(ContentValues values) {
		return getWritableDatabase().insert(mTable, null, values);
	}

	/**
	 * Runs one delete per id; an id with no row deletes nothing.
	 */
	public void removeItemsById(long[] ids) {
		SQLiteDatabase db = getWritableDatabase();
		for (long id : ids) {
			db.delete(mTable, "_id=?", new String[] { String.valueOf(id) });
		}
	}

	public void removeAll() {
		// A null where clause deletes every row of the table.
		getWritableDatabase().delete(mTable, null, null);
	}
}
