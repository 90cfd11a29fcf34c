package vn.welvorio.lvtd.model;

import java.util.List;

/**
 * One field of a dictionary entry: its type, its text and the highlighted (cross-referenced)
 * ranges of that text.
 */
public class WordField
{
    public enum FieldType
    {
        Phonetic, Spelling, PartOfSpeech, Meaning, Example, ExampleMeaning, Idiom, IdiomMeaning,
        IdiomExample, IdiomExampleMeaning
    }

    /**
     * A highlighted part of the value, from the index of its first character to the index after
     * its last one.
     */
    public static class Range
    {
        public int from;
        public int to;
    }

    private FieldType mType;
    private String mValue;
    private List<Range> mHighlights;

    public FieldType getType()
    {
        return mType;
    }

    public void setType(FieldType type)
    {
        mType = type;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    public List<Range> getHightlights()
    {
        return mHighlights;
    }

    public void setHightlights(List<Range> highlights)
    {
        mHighlights = highlights;
    }
}
