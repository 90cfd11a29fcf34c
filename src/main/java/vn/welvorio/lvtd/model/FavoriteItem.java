/*
 * Holds one favorite word together with the content URI, column names and sort order used to store
 * it through the favorites content provider. Setting the word also derives the lowercased raw_word
 * value from it, so both columns come from one call.
 */
package vn.welvorio.lvtd.model;

import android.net.Uri;
import android.provider.BaseColumns;

import vn.welvorio.lvtd_eve.Util;

public class FavoriteItem implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri
            .parse("content://vn.welvorio.provider.lvtd_eve_free/favorites");

    /**
     * Orders by raw_word first, with word breaking ties; both sort ascending.
     */
    public static final String DEFAULT_SORT_ORDER = "raw_word, word ASC";
    public static final String WORD_ID = "word_id";
    public static final String WORD = "word";
    public static final String RAW_WORD = "raw_word";
    public static final String DICTIONARY = "dictionary";
    public static final String NOTE = "note";

    private String mRawWord;
    private String mWord;
    private String mDictionary;
    private String mNote;
    private int mId;
    private int mWordId;

    /**
     * Leaves every field null or zero until the setters run.
     */
    public FavoriteItem()
    {
        super();
    }

    public FavoriteItem(String word, int word_id, String dictionary, String note)
    {
        super();
        setWordId(word_id);
        setWord(word);
        setDictionary(dictionary);
        setNote(note);
    }

    /**
     * Stays 0 unless setId is called; neither constructor sets it.
     */
    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    /**
     * The only place mRawWord is set, so it always follows the latest word.
     */
    public void setWord(String word)
    {
        this.mWord = word;
        this.mRawWord = Util.rawString(word).toLowerCase();
    }

    public void setWordId(int wordId)
    {
        this.mWordId = wordId;
    }

    public String getWord()
    {
        return mWord;
    }

    public String getRawWord()
    {
        return mRawWord;
    }

    public String getDictionary()
    {
        return mDictionary;
    }

    public void setDictionary(String dictionary)
    {
        mDictionary = dictionary;
    }

    public void setNote(String note)
    {
        this.mNote = note;
    }

    public String getNote()
    {
        return mNote;
    }

    public int getWordId()
    {
        return mWordId;
    }

}
