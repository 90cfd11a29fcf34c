/*
 * Looks up headwords and entries in an SQLite dictionary database opened through a DictionaryFile.
 * openDictionary must run first, because it sets the handle, file and word count that every lookup
 * checks. Word lookups trim the input and get a starting word_id from the helper table through
 * getLowerBound. They then query the dictionary table and match rows with Collator passes of
 * falling strength in findCorrectId or findCorrectIdVi. For a "vi" source, the first query is one
 * exact case-insensitive match over the whole table, and getItemById decrypts and parses an
 * entry's data blob with the shared DetailsParser and adds its headword.
 */
package vn.welvorio.lvtd.engine;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidParameterException;
import java.text.Collator;

import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.BadDataException;
import vn.welvorio.lvtd.model.DetailsParser;
import vn.welvorio.lvtd.model.WordItem;
import vn.welvorio.lvtd_eve.Util;

public class Engine_old {
	/**
	 * Tag put on the closing message and on logged stack traces of failed entry loads.
	 */
	private static String DEBUG_TAG = "[Engine]";
	private static final int FAVORITE_VERSION = 1;
	private static final int HISTORY_VERSION = 1;
	private SQLiteDatabase mDb;
	private DictionaryFile mFile;
    
    /**
     * Closes an open database, then clears the handle, file and word count, so isReady is false
     * and the lookup methods return early.
     */
    private void reset() {
        if ((mDb != null) && mDb.isOpen())
            mDb.close();
        mDb = null;
        mFile = null;
        mWordCount = 0;
    }

    /**
     * Synchronized, so opens on one engine do not interleave. It always resets first and returns
     * true only when openDb yields a handle. Any exception from openDb is printed and swallowed,
     * which leaves mDb null but mFile set to the new file.
     */
    public synchronized boolean openDictionary(DictionaryFile dictionary) {
        boolean result = false;
        reset();

        if (dictionary != null) {
            mFile = dictionary;
            try {
                mDb = mFile.openDb();
            } catch (Exception e) {
            	e.printStackTrace();
			}
            
			if (mDb != null) {
                // The count is read only once a handle exists, so a failed open keeps the 0 set by
                // reset.
                mWordCount = mFile.getDictionaryInfo().Count;
                result = true;
            }
        }

        return result;
    }

    public DictionaryFile getDictionaryFile() {
        return mFile;
    }

 // retrieve entry for specified id
    public String getEntryById(int id)
    {
        // Returns the headword for id. The result is an empty string when the database is closed,
        // when no row has this id, or when SQLiteException is thrown.
        String result = "";
        
        // sanity check
        if (isReady())
        {
            try
            {
                // The id is an int, so the concatenated query always carries a plain number.
                String sql = "SELECT " + "word" + " FROM dictionary"
                        + " WHERE word_id=" + id;

                // execute sql
                Cursor c = mDb.rawQuery(sql, null);

                // if there are any results
                if (c.moveToFirst())
                {
                    // retrieve field
                    int index = c.getColumnIndex("word");
                    result = c.getString(index);
                }

                c.close();
            }
            catch (SQLiteException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
    /**
     * Headword count set by openDictionary and cleared by reset. When it is zero, every lookup
     * method returns before querying.
     */
    private int mWordCount;

    /**
     * Finds a starting word_id for word in the helper table. It returns -1 for null or blank
     * input, a zero word count, a closed database, no helper row, or an SQLException.
     */
    private int getLowerBound(String word)
	{
    	int lowerBound = -1;
		if (word == null || word.trim().equals("") || mWordCount == 0)
			return lowerBound;

		try {
			String queryString = word.trim();
			String sql;
			String[] args;
			char firstChar = queryString.charAt(0);
			// A non-Chinese word is compared as its lowercased Util.rawString form with BINARY
			// collation, and the first returned helper row with upper_bound at or above it
			// supplies the id.
			if(!Util.ischinese(firstChar))
			{
				queryString = Util.rawString(queryString);
				queryString = queryString.toLowerCase();
				sql = "SELECT lower_bound_id FROM helper WHERE upper_bound>=?"
						+ " COLLATE BINARY" + " LIMIT(1)";
				args = new String[] { queryString };
			}
			else
			{
				// A Chinese word is looked up by its first character alone, and only an exact
				// match counts.
				sql = "SELECT lower_bound_id FROM helper WHERE upper_bound=?"
						+ " COLLATE BINARY" + " LIMIT(1)";
				args = new String[] { String.valueOf(firstChar) };
			}
			
			if (isDbOpen()) {
				Cursor c = mDb.rawQuery(sql, args);

				if (c.moveToFirst()) {
					lowerBound = c.getInt(c.getColumnIndex("lower_bound_id"));
				}

				c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return lowerBound;
	}
    /**
     * Tries collator strengths TERTIARY, SECONDARY and PRIMARY, so case and then accents are
     * ignored in turn;
     * nearest[0] falls back to the first row's id. The caller closes the cursor.
     */
    private int findCorrectId(Cursor c, String queryString, int[] nearest)
	{
    	int len = 3 ;
		int wordId = -1;
		final String COLUMN_WORD = "word";
		Collator usCollator = Collator.getInstance();
		// retry with decreasing collator strength until a row matches
		for(int strength = len ; strength >= 1; strength--)
		{
		// The Collator uses the default locale. Example: "Hello" against rows "hello" and "help"
		// fails the tertiary pass on case and matches "hello" in the secondary pass.
		usCollator.setStrength(strength - 1);
		if(c.moveToFirst())
		{
			int index = c.getColumnIndex(COLUMN_WORD);
			int index2 = c.getColumnIndex("word_id");
			nearest[0] = c.getInt(index2);
			do{
				String word = c.getString(index);	
					if(usCollator.compare(queryString, word) == 0) {
						wordId = c.getInt(index2);
						nearest[0] =  wordId;
						return wordId;
					}
			}while (c.moveToNext());
			
		}
		else
			return -1;
		
		}
		return wordId;
	}
    /**
     * Chooses the id to show for word. A null word throws InvalidParameterException, a blank word
     * or an empty dictionary gives 0, and a word with no helper range gives mWordCount.
     */
    public int getNearestId(String word)
	{
    	int result = 0 ;
		if (word == null){
			throw new InvalidParameterException();
		}
		if(word.trim().equals("") || mWordCount == 0){
			return result;
		}
		// The trimmed text is used for the helper lookup, the Collator match and the "vi" exact
		// match, while raw_word is its lowercased Util.rawString form.
		String newwd = word.trim();
		
		String raw_word = Util.rawString(newwd);
		raw_word = raw_word.toLowerCase();
		raw_word = raw_word.trim();
		int lowerbound = getLowerBound(newwd);
		if(lowerbound == -1)
			return mWordCount;
		// Up to 20 rows from the lower bound whose raw_word sorts at or after the query. The first
		// row becomes the fallback when none matches.
		String sql = "SELECT word_id,"
				+ " word" + " FROM dictionary" + " WHERE word_id"
				+ " >= " + lowerbound
				+ " AND raw_word >= ?"
				+  " COLLATE BINARY" +" LIMIT(20)";
		String[] args = new String[] { raw_word };

		// For a "vi" source, this is a case-insensitive exact word match over the whole table,
		// with no lower bound, returning at most one row.
		if (mFile.getDictionaryInfo().Src.equals("vi"))
		{
			sql = "SELECT word_id, word"
					+ " FROM dictionary"
					+ " WHERE LOWER(word) = ?"
					+ " COLLATE BINARY" + " LIMIT(1)";
			args = new String[] { newwd.toLowerCase() };
		}
		
		Cursor c = mDb.rawQuery(sql, args);// truy vấn đến database;

		// A source other than "vi" always enters this branch. With no rows, findCorrectId returns
		// -1 and nearest[0] is still 0, so the result is 0.
		if(c.getCount() > 0 || !mFile.getDictionaryInfo().Src.equals("vi") )
		{
			 int[] nearest = new int[1];
			 result = findCorrectId(c, newwd, nearest);
		     if(result == -1)
		     {
		     	result = nearest[0];
		     	}
		     c.close();
		}
		else 
			if(mFile.getDictionaryInfo().Src.equals("vi"))
		{
			sql = "SELECT word_id, LOWER(raw_word) as raw_word"
					+ " FROM dictionary"
					+ " WHERE word_id >= " + (lowerbound-500) 
					+ " AND raw_word" + " >= ?"
					+ " COLLATE BINARY" + " LIMIT(20)";
		     c.close();
		     // The window starts 500 ids before the lower bound (a lower bound of 1200 scans from
		     // id 700), and LOWER(raw_word) is aliased so findCorrectIdVi can read it as raw_word.
		     c = mDb.rawQuery(sql, new String[] { raw_word });
		     
		     int[] nearest = new int[1];
			 result = findCorrectIdVi(c, raw_word, nearest);
		     if(result == -1)
		     {
		    	// Last resort: an exact raw_word match anywhere in the table. If that also fails,
		    	// the result is the first row of the window, or 0 when the window was empty.
		    	sql = "SELECT word_id, LOWER(raw_word) as raw_word"
		    	                + " FROM dictionary"
		                        + " WHERE raw_word"
		                        + " = ?"
		    					+ " COLLATE BINARY" + " LIMIT(1)";
		    	 c.close();
		    	 c = mDb.rawQuery(sql, new String[] { raw_word });
			     
				 if(c.moveToFirst())
				 {
				   int index = c.getColumnIndex("word_id");
			       result = c.getInt(index);
			       c.close();
				 }
				 else
				 {
					 result = nearest[0];
					 c.close();
				 }
		        
		     	}
			     
			}
		
		return result;
	}

  /**
   * Compares the lowercased raw_word column under strengths TERTIARY, SECONDARY and PRIMARY and
   * returns -1 for an empty cursor.
   */
  private int findCorrectIdVi(Cursor c, String queryString, int[] nearest)
{
	int len = 3 ;
	int wordId = -1;
	final String COLUMN_WORD = "raw_word";
	Collator usCollator = Collator.getInstance();
	for(int strength = len ; strength >= 1; strength--)
	{
	usCollator.setStrength(strength - 1);
	if(c.moveToFirst())
	{
		int index = c.getColumnIndex(COLUMN_WORD);
		int index2 = c.getColumnIndex("word_id");
		// nearest[0] is set to the first row's id on every pass, so after three failed passes the
		// caller can fall back to it.
		nearest[0] = c.getInt(index2);
		do{
			String word = c.getString(index);	
				if(usCollator.compare(queryString, word) == 0) {
					wordId = c.getInt(index2);
					nearest[0] =  wordId;
					return wordId;
				}
			}while (c.moveToNext());
		}
	else
		return -1;
	}
	return wordId;
}
    
    /**
     * Passes the untrimmed word to rawString and getLowerBound. Returns -1 when no helper range
     * covers the word and 0 when nothing matches.
     */
    public int getIdOfWordVie(String word) {
    	int wordId = -1;
		if (word == null){
			throw new InvalidParameterException();
		}
		if(word.trim().equals("") || mWordCount == 0){
			return 0;
		}
		Cursor c = null;
		String raw_word = Util.rawString(word);
		raw_word = raw_word.toLowerCase();
		
		int lowerbound = getLowerBound(word);
		if(lowerbound == -1)
			return wordId;
		// The lower bound only decides whether this query runs at all: the query compares raw_word
		// across the whole table and takes the first row.
		String sql = "SELECT word_id FROM dictionary"
				+ " WHERE raw_word=?" ;
	     c = mDb.rawQuery(sql, new String[] { raw_word });// truy vấn đến database;
	     if(c.moveToFirst())
		 {
		      int index = c.getColumnIndex("word_id");
		      wordId = c.getInt(index);
		      c.close();
	     }
		else
		{
			 c.close();
			 wordId = 0;
		}	
	 return wordId;
	
	}
    
    /**
     * Returns the id that findCorrectId matches, ignoring its nearest fallback. The result is -1
     * when no helper range covers the word or nothing matches, and 0 for blank input or an empty
     * dictionary.
     */
    public int getIdOfWord(String word)
	{
		int wordId = -1;
		if (word == null){
			throw new InvalidParameterException();
		}
		if(word.trim().equals("") || mWordCount == 0){
			return 0;
		}
		Cursor c = null;
		String newwd = word.trim();
		
		String raw_word = Util.rawString(newwd);
		raw_word = raw_word.toLowerCase();
		int lowerbound = getLowerBound(newwd);
		if(lowerbound == -1)
			return wordId;
		
		// Up to 500 rows from the lower bound give the Collator a wide window of candidates.
		String sql = "SELECT word_id,"
				+ " word" + " FROM dictionary" + " WHERE word_id"
				+ " >= " + lowerbound
				+ " AND raw_word >= ?"
				+  " COLLATE BINARY" +" LIMIT(500)";// truy vấn đến database;
		String[] args = new String[] { raw_word };
		
		// A Chinese first character narrows the scan to exact raw_word matches, keeping the same
		// argument.
		if(Util.ischinese(newwd.charAt(0)))
		{
			sql = "SELECT word_id,"
					+ " word" + " FROM dictionary" + " WHERE word_id"
					+ " >= " + lowerbound
					+ " AND raw_word = ?"
					+  " COLLATE BINARY" +" LIMIT(500)";// truy vấn đến database;
		}

		// A "vi" source replaces either query with one case-insensitive exact word match over the
		// whole table.
		if (mFile.getDictionaryInfo().Src.equals("vi"))
		{
			sql = "SELECT word_id, word"
					+ " FROM dictionary"
					+ " WHERE LOWER(word) = ?"
					+ " COLLATE BINARY" + " LIMIT(1)";
			args = new String[] { newwd.toLowerCase() };
		}
		
		 c = mDb.rawQuery(sql, args);
		 int[] nearest = new int[1];
		 wordId = findCorrectId(c, newwd, nearest);

		c.close();
		
		return wordId;
	}
    // retrieve entry from specified id
  
    public WordItem getItemById(int id)
    {
    	// Builds a WordItem for id, or returns null when the database is closed or no row has this
    	// id.
    	WordItem result = null;
        // sanity check
        if (isReady())
        {
            DetailsParser parser = DetailsParser.instance();
            Cursor c = null;

            try
            {
                // construct sql using wordid
                String sql = "SELECT " + "data" + " FROM dictionary"
                        + " WHERE word_id=" + id;

                // execute sql
                c = mDb.rawQuery(sql, null);

                // if there are any results
                if (c.moveToFirst())
                {
                    // retrieve blob field and parse content
                    int index = c.getColumnIndex("data");
                    byte[] buf = c.getBlob(index);

                    String tmp;
                    try
                    {
                        // decrypt2 is tried first, and any exception falls back to Util.decrypt on
                        // the same bytes, decoded with the platform default charset.
                        tmp = new String(Util.decrypt2(buf));
                    }
                    catch (Exception e)
                    {
                        tmp = new String(Util.decrypt(buf));
                    }

                    // parse must come before getWordEntry, because the shared parser hands back
                    // the entry it parsed last.
                    parser.parse(tmp);

                    // get parsed entry
                    result = parser.getWordEntry();
                    // The headword comes from a second query, so it is an empty string when
                    // getEntryById fails.
                    result.setWord(getEntryById(id));
                    result.setWordId(id);
                    result.setDictionary(getDictionaryFile().getPath());
                }

                c.close();
            }
            catch (SQLiteException e)
            {
            	StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        e.printStackTrace(pw);
    	        Log.e(DEBUG_TAG, sw.toString());
            }
            catch (BadDataException e)
            {
            	// The query has already succeeded here, so the open cursor is closed before the
            	// stack trace is logged.
            	c.close();
            	StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        e.printStackTrace(pw);
    	        Log.e(DEBUG_TAG, sw.toString());
            }
        }

        return result;
    }
    
    public int getWordCount() {
        return mWordCount;
    }
    
    /**
     * Closes and drops the handle, logging once if it was open, then reset clears the file and the
     * count.
     */
    public void closeEngine() {
        // free resources

        // close database
        if ((mDb != null) && mDb.isOpen()) {
            Log.i(DEBUG_TAG, "Close engine.");
            mDb.close();
            mDb = null;
        }

        reset();
    }
    /**
     * Closes the database but keeps mDb and mFile, so isReady turns false while getDictionaryFile
     * still returns the file.
     */
    public void closeDb() {
        if ((mDb != null) && mDb.isOpen()) {
            mDb.close();
        }
    }
    /**
     * Uses the same test as isReady: getLowerBound calls this one, while the entry loaders call
     * isReady.
     */
    public boolean isDbOpen() {
        return (mDb != null) && (mDb.isOpen());
    }
    public boolean isReady() {
        return (mDb != null) && (mDb.isOpen());
    }
    
    /**
     * Calls closeEngine when the garbage collector finalizes the engine, closing the database if
     * no caller did.
     */
    @Override
	protected void finalize() throws Throwable {
   	 this.closeEngine();
   	super.finalize();
	}
}
