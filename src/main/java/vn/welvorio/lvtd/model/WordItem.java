package vn.welvorio.lvtd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dictionary entry: its headword, its id in the dictionary file, that file's path and its
 * fields in order.
 */
public class WordItem
{
    private String mWord;
    private int mWordId;
    private String mDictionary;
    private final List<WordField> mFields = new ArrayList<WordField>();

    public void addField(WordField field)
    {
        mFields.add(field);
    }

    public List<WordField> getFields()
    {
        return mFields;
    }

    public String getWord()
    {
        return mWord;
    }

    public void setWord(String word)
    {
        mWord = word;
    }

    public int getWordId()
    {
        return mWordId;
    }

    public void setWordId(int wordId)
    {
        mWordId = wordId;
    }

    public String getDictionary()
    {
        return mDictionary;
    }

    public void setDictionary(String dictionary)
    {
        mDictionary = dictionary;
    }
}
