package vn.welvorio.lvtd.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * One dictionary: an SQLite file named "<src>-<dst>.db" (eng-vie.db, vie-eng.db, ...) holding the
 * tables dictionary(word_id, word, raw_word, data) and helper(lower_bound_id, upper_bound).
 */
public class DictionaryFile {
	/**
	 * What the engine needs to know of a dictionary: the two-letter source language and the number
	 * of entries.
	 */
	public static class DictionaryInfo {
		public String Src;
		public int Count;
	}

	private final File mFile;
	private DictionaryInfo mInfo;

	public DictionaryFile(String path) {
		mFile = new File(path);
	}

	public String getPath() {
		return mFile.getAbsolutePath();
	}

	/**
	 * The file name without ".db", such as "eng-vie".
	 */
	public String getName() {
		String name = mFile.getName();
		return name.substring(0, name.length() - ".db".length());
	}

	public SQLiteDatabase openDb() {
		return SQLiteDatabase.openDatabase(getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Worked out once: the first part of the name cut to two letters ("eng" gives "en") and the
	 * rows of the dictionary table.
	 */
	public synchronized DictionaryInfo getDictionaryInfo() {
		if (mInfo == null) {
			DictionaryInfo info = new DictionaryInfo();
			info.Src = getName().split("-")[0].substring(0, 2);
			SQLiteDatabase db = openDb();
			try {
				Cursor c = db.rawQuery("SELECT COUNT(*) FROM dictionary", null);
				if (c.moveToFirst())
					info.Count = c.getInt(0);
				c.close();
			} finally {
				db.close();
			}
			mInfo = info;
		}
		return mInfo;
	}
}
