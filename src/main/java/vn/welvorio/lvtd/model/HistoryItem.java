/*
 * Holds one lookup-history entry together with the content URI, column names and sort order used
 * to store it through the history content provider. Setting the word also derives the lowercased
 * raw_word value, so the stored word and its raw form stay paired.
 */
package vn.welvorio.lvtd.model;

import android.net.Uri;
import android.provider.BaseColumns;

import vn.welvorio.lvtd_eve.Util;

public class HistoryItem implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri
            .parse("content://vn.welvorio.provider.lvtd_eve_free/history");

    /**
     * Newest lookup_date first; entries with the same date fall back to the higher _id first.
     */
    public static final String DEFAULT_SORT_ORDER = "lookup_date DESC, _id DESC";
    public static final String DATE = "lookup_date";
    public static final String WORD = "word";
    public static final String WORD_ID = "word_id";
    public static final String RAW_WORD = "raw_word";
    public static final String DICTIONARY = "dictionary";

    private String mRawWord;
    private String mWord;
    private int mWordId;
    /**
     * Stored exactly as passed in, with no parsing or format check.
     */
    private String mDate;
    private String mDictionary;
    private int mId;

    public HistoryItem(String word, int word_id, String dictionary,
            String lookup_date)
    {
        super();
        setWordId(word_id);
        setWord(word);
        setDictionary(dictionary);
        setDate(lookup_date);
    }

    /**
     * Stays 0 unless setId is called; the constructor does not set it.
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

    public void setDate(String date)
    {
        this.mDate = date;
    }

    public String getDate()
    {
        return mDate;
    }

    public int getWordId()
    {
        return mWordId;
    }

}
