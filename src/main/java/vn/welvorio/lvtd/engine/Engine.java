/*
 * Looks up headwords and entries in an SQLite dictionary database reached through a
 * DictionaryFile. openDictionary must run first, because it stores the file, the database handle
 * and the word count that every query method checks or uses. Word lookups normalize the input and
 * ask getLowerBound for a starting word_id from the helper table. They then query the dictionary
 * table from that id and pick a row with findCorrectId or findCorrectIdVi, which compare words at
 * falling Collator strengths. getItemById turns an id into a WordItem by decrypting the data blob,
 * parsing it with the shared DetailsParser and adding the headword from getEntryById, and sources
 * marked "vi" take their own query paths.
 */
package vn.welvorio.lvtd.engine;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.text.Collator;

import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.BadDataException;
import vn.welvorio.lvtd.model.DetailsParser;
import vn.welvorio.lvtd.model.WordField;
import vn.welvorio.lvtd.model.WordItem;
import vn.welvorio.lvtd_eve.Util;

public class Engine {
	/**
	 * Tag put on every Log call from this class: the closing message and the stack traces of
	 * failed entry loads.
	 */
	private static String DEBUG_TAG = "[Engine]";
	private static final int FAVORITE_VERSION = 1;
	private static final int HISTORY_VERSION = 1;
	private SQLiteDatabase mDb;
	private DictionaryFile mFile;
	/**
	 * Headword count read from the dictionary info on a successful open. When it is 0 (no
	 * dictionary), the lookup methods return early without querying.
	 */
	private int mWordCount;
	/**
	 * When true, getItemById calls the two-argument parse with this flag instead of the
	 * one-argument parse. It is read on each call, so changing it affects only later loads.
	 */
	public boolean isOnlyMeaning = false;
    /**
     * Closes the database and drops its handle, so isReady() and isDbOpen() return false until a
     * new database is opened.
     */
    private void reset() {
        if ((mDb != null) && mDb.isOpen())
            mDb.close();
        mDb = null;
        // The file and count are cleared too, so getDictionaryFile returns null and the lookup
        // methods stop at their zero-count check.
        mFile = null;
        mWordCount = 0;
    }

    /**
     * Synchronized, so two opens on one engine cannot interleave their reset and assignment. It
     * always resets first, so even a failed open closes the previous database, and it returns true
     * only when openDb yields a handle. Any exception from openDb is printed and swallowed, which
     * leaves mDb null but mFile set to the new file.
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
        // Returns the headword stored for id. The result is an empty string when the database is
        // not open, when no row has this id, or when the query throws SQLiteException; getItemById
        // uses this to fill a WordItem's word.
        String result = "";
        
        // sanity check
        if (isReady())
        {
            try
            {
                // The id is an int, so concatenating it always puts a plain number into the query.
                String sql = "SELECT word FROM dictionary WHERE word_id=" + id;

                Cursor c = mDb.rawQuery(sql, null);

                if (c.moveToFirst())
                    result = c.getString(c.getColumnIndex("word"));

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
     * Finds the word_id at which a scan for word may start, using the helper table. It returns -1
     * for null or blank input, a zero word count, a closed database, no matching helper row, or an
     * SQLException, and the callers treat -1 as a word outside every range.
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
			// For a non-Chinese first character, the lowercased Util.rawString form is compared
			// with BINARY collation, and the first helper row returned whose upper_bound is at or
			// above it supplies the id.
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
				// A Chinese word is looked up by its first character only, and only an exact
				// upper_bound match counts.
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
     * Returns the word_id of the first row whose word equals queryString, checking every row at
     * one strength before moving to the next. Each pass rewinds the cursor and sets nearest[0] to
     * the first row's id, so after -1 the caller can fall back to it. An empty cursor returns -1
     * at once and leaves nearest[0] as it was. The Collator uses the default locale. Example:
     * "Hello" against rows "hello" and "help" fails the tertiary pass on case and matches "hello"
     * in the secondary pass.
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
		// Passes 3, 2 and 1 use TERTIARY, SECONDARY and PRIMARY, so each pass ignores more
		// differences (case, then accents) than the one before.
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
     * Chooses the id to show for word, preferring an exact match and otherwise a nearby row. A
     * null word throws InvalidParameterException, a blank word or an empty dictionary returns 0,
     * and a word with no helper range returns mWordCount.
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
		try {
			// The UTF-8 bytes are decoded again with the platform default charset, and the trimmed
			// text then goes through Util.convertTone2bytesTo1byte. If
			// UnsupportedEncodingException is thrown, it is only printed and the untrimmed input
			// continues as is.
			word = new String(word.getBytes("UTF-8"));
			word = Util.convertTone2bytesTo1byte(word.trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// raw_word, the lowercased Util.rawString form, is compared with the raw_word column under
		// BINARY collation, while the Collator match later uses the converted word itself.
		String raw_word = Util.rawString(word);
		raw_word = raw_word.toLowerCase();
		raw_word = raw_word.trim();
		int lowerbound = getLowerBound(word);
		if(lowerbound == -1)
			return mWordCount;
		// Default query: up to 20 rows from the lower bound whose raw_word sorts at or after the
		// query. The first returned row serves as the fallback when no row matches.
		String sql = "SELECT word_id,"
				+ " word" + " FROM dictionary" + " WHERE word_id"
				+ " >= " + lowerbound
				+ " AND raw_word >= ?"
				+  " COLLATE BINARY" + " LIMIT(20)";
		String[] args = new String[] { raw_word };
		
		// For a "vi" source, the first query instead requires a case-insensitive exact word match
		// from the lower bound onward and returns at most one row.
		if (mFile.getDictionaryInfo().Src.equals("vi"))
		{
			sql = "SELECT word_id, word"
					+ " FROM dictionary"
					+ " WHERE word_id >= " + lowerbound 
					+ " AND raw_word" + " >= ?"
					+ " AND LOWER(word) = ?"
					+  " COLLATE BINARY" + " LIMIT(1)";
			args = new String[] { raw_word, word.toLowerCase() };
		}
		
		Cursor c = mDb.rawQuery(sql, args);// truy vấn đến database;

		// A source other than "vi" always takes this branch, even with no rows. findCorrectId then
		// returns -1 and nearest[0] is still 0, so the result is 0.
		if(c.getCount() > 0 || !mFile.getDictionaryInfo().Src.equals("vi") )
		{
			 int[] nearest = new int[1];
			 result = findCorrectId(c, word, nearest);
		     if(result == -1)
		     {
		        // After a miss, the first scanned row's id is used, so a near miss still opens an
		        // entry.
		        result = nearest[0];
		     	}
		     c.close();
		}
		else
		{
			// no exact match in a Vietnamese dictionary: compare the raw forms instead
			sql = "SELECT word_id, LOWER(raw_word) as raw_word"
					+ " FROM dictionary"
					+ " WHERE word_id >= " + (lowerbound-500) 
					+ " AND raw_word" + " >= ?"
					+ " COLLATE BINARY" + " LIMIT(20)";
		     c.close();
		     // The window starts 500 ids before the lower bound, so rows just ahead of the helper
		     // range are scanned too (a lower bound of 1200 scans from id 700). LOWER(raw_word) is
		     // aliased to raw_word so findCorrectIdVi can read it by that name.
		     c = mDb.rawQuery(sql, new String[] { raw_word });
		     
		     int[] nearest = new int[1];
			 result = findCorrectIdVi(c, raw_word, nearest);
		     if(result == -1)
		     {
		    	// Last resort: an exact raw_word match anywhere in the table. If that finds
		    	// nothing as well, the result is the first row of the earlier window, or 0 when
		    	// that window was empty.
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
   * Uses the same strength cascade as findCorrectId but compares queryString with the raw_word
   * column, which the calling query fills with the lowercased raw form. An empty cursor returns -1
   * without touching nearest[0], and the caller closes the cursor.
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
     * Returns the word_id of the first row whose raw_word equals the lowercased raw form of the
     * converted word, or 0 when no row does. Blank input or an empty dictionary gives 0, and -1
     * means getLowerBound found no range.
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
		try {
			word = new String(word.getBytes("UTF-8"));
			word = Util.convertTone2bytesTo1byte(word.trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String raw_word = Util.rawString(word);
		raw_word = raw_word.toLowerCase();
		int lowerbound = getLowerBound(word);

		if(lowerbound == -1)
			return wordId;

		// The lower bound only decides whether this query runs at all: the query itself compares
		// raw_word across the whole table.
		String sql = "SELECT word_id FROM dictionary"
				+ " WHERE raw_word=?" ;
	     c = mDb.rawQuery(sql, new String[] { raw_word });// truy vấn đến database;
	     if(c.moveToFirst())
		 {
		      wordId = c.getInt(c.getColumnIndex("word_id"));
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
     * Returns the id of a row matched by findCorrectId's Collator cascade, ignoring its nearest
     * fallback. The result is -1 when nothing matches, when the scan is empty, or when no helper
     * range covers the word; blank input or an empty dictionary returns 0.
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
		try {
			word = new String(word.getBytes("UTF-8"));
			word = Util.convertTone2bytesTo1byte(word.trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String raw_word = Util.rawString(word);
		raw_word = raw_word.toLowerCase();
		int lowerbound = getLowerBound(word);

		if(lowerbound == -1)
			return wordId;

		// Up to 500 rows from the lower bound give the Collator a much wider window than the 20
		// used by getNearestId.
		String sql = "SELECT word_id,"
				+ " word" + " FROM dictionary" + " WHERE word_id"
				+ " >= " + lowerbound
				+ " AND raw_word >= ?"
				+  " COLLATE BINARY" +" LIMIT(500)";// truy vấn đến database;
		String[] args = new String[] { raw_word };
		
		// A Chinese first character narrows the scan to rows whose raw_word equals the query
		// exactly, keeping the same argument.
		if(Util.ischinese(word.charAt(0)))
		{
			sql = "SELECT word_id,"
					+ " word" + " FROM dictionary" + " WHERE word_id"
					+ " >= " + lowerbound
					+ " AND raw_word = ?"
					+  " COLLATE BINARY" +" LIMIT(500)";// truy vấn đến database;
		}

		// A "vi" source replaces either query with a single case-insensitive exact word match from
		// the lower bound, which returns at most one row.
		if (mFile.getDictionaryInfo().Src.equals("vi"))
		{
			sql = "SELECT word_id, word"
					+ " FROM dictionary"
					+ " WHERE word_id >= " + lowerbound
					+ " AND raw_word >= ?"
					+ " AND LOWER(word) = ?"
					+ " COLLATE BINARY" + " LIMIT(1)";
			args = new String[] { raw_word, word.toLowerCase() };
		}
		
		 c = mDb.rawQuery(sql, args);
		 int[] nearest = new int[1];
		 wordId = findCorrectId(c, word, nearest);

		c.close();
		
		return wordId;
	}
    // retrieve entry from specified id
  
    public WordItem getItemById(int id)
    {
    	// Builds a WordItem for id, or returns null when the database is not open or no row has
    	// this id.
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
                        // decrypt2 is tried first, and any exception it throws falls back to
                        // Util.decrypt on the same bytes. The bytes become text with the platform
                        // default charset.
                        tmp = new String(Util.decrypt2(buf));
                    }
                    catch (Exception e)
                    {
                        tmp = new String(Util.decrypt(buf));
                    }

                    // parse must run before getWordEntry, because the parser from
                    // DetailsParser.instance() hands back the entry it parsed last.
                    if (isOnlyMeaning == true)
                    {
                    	parser.parse(tmp, isOnlyMeaning);
                    }
                    else
                    {
                    	parser.parse(tmp);
                    }
                    // get parsed entry
                    result = parser.getWordEntry();
                    // The headword comes from a second query through getEntryById, so it is an
                    // empty string if that lookup fails.
                    result.setWord(getEntryById(id));
                    
                    String s = result.getWord();
                    
                    // For this one headword, the first Meaning field, if there is one, gets a
                    // fixed Vietnamese text in place of its parsed value. The loop stops after
                    // that field.
                    if (s.equals("google"))
                    {
                        for ( int i = 0; i < result.getFields().size(); i++)
                        {
                        	if (result.getFields().get(i).getType() == WordField.FieldType.Meaning)
                        	{
                        		result.getFields().get(i).setValue("(tin học) tìm thông tin trên mạng Internet sử dụng công cụ tìm kiếm Google®");
                        		break;
                        	}
                        }

                    }
                    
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
            	// By this point the query has succeeded, so the cursor is open and is closed
            	// before the stack trace is logged.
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
     * Closes and drops the handle, logging once if it was open, and reset then also clears the
     * file and the word count.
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
     * Closes the database but keeps mDb and mFile. isReady therefore turns false while
     * getDictionaryFile still returns the file, until openDictionary or closeEngine clears them.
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
