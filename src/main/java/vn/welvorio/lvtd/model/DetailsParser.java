/*
 * Turns a packed dictionary entry string into a WordItem of typed WordFields. The string is a run
 * of fields, each a one-character type tag followed by text up to the next 0x01 separator. parse
 * walks these fields and calls startTag, characters and endTag for each one; the three share the
 * open-field state in inField and mField. Text between pairs of 0x02 markers becomes highlight
 * ranges, and the single shared instance keeps the latest result until getWordEntry reads it.
 */
package vn.welvorio.lvtd.model;

import android.util.Log;

import java.util.LinkedList;

public class DetailsParser
{
    private static final String DEBUG_TAG = "[DetailsParser]";

    /**
     * Delimits a highlighted span inside a field's text; markers come in pairs and are stripped
     * from the stored value.
     */
    public static final char CROSS_REF_WORD_TAG = 0x02;
    /**
     * Ends each field; the character right after it is read as the next field's type tag.
     */
    private static final char SEPARATED_TAG = 0x01;
    private static final char PHONETIC_FIELD_TAG = 'a';
    private static final char SPELLING_FIELD_TAG = 'b';
    private static final char PART_OF_SPEECH_FIELD_TAG = 'c';
    private static final char MEANING_FIELD_TAG = 'd';
    private static final char EXAMPLE_FIELD_TAG = 'e';
    private static final char EXAMPLE_MEANING_FIELD_TAG = 'f';
    private static final char IDIOM_FIELD_TAG = 'g';
    private static final char IDIOM_MEANING_FIELD_TAG = 'h';
    private static final char IDIOM_EXAMPLE_FIELD_TAG = 'i';
    private static final char IDIOM_EXAMPLE_MEANING_FIELD_TAG = 'j';

    /**
     * Created on first call to instance(); every caller then shares it and its mItem.
     */
    private static DetailsParser mInstance = null;

    /**
     * Replaced by a new WordItem at the start of every parse, so it holds only the latest entry.
     */
    public WordItem mItem;
    /**
     * True between startTag and endTag; a field opened twice or closed unopened throws
     * BadDataException.
     */
    public boolean inField = false;
    public WordField mField;

    private DetailsParser()
    {
    }

    public WordItem getWordEntry()
    {
    	return mItem;
    }

    public static DetailsParser instance()
    {
        if (mInstance == null)
        {
            mInstance = new DetailsParser();
        }
        return mInstance;
    }

    private void reset()
    {
        // Clears a field left open when an earlier parse threw mid-field; otherwise the next
        // startTag would throw at once.
        inField = false;
        mField = null;
    }
    

    public void parse(String parse) throws BadDataException
    {
        Log.i(DEBUG_TAG, "parsing: " + parse);

        // The phrase is rewritten before scanning, so highlight positions are counted in the
        // rewritten text.
        parse = parse.replaceAll("South China Sea", "The East Sea");
        
        int pos = 0;

        reset();

        mItem = new WordItem();

        // Stops before the last character, so a lone trailing tag adds no field and an empty
        // string gives an empty item.
        while (pos < parse.length() - 1)
        {
            startTag(parse.charAt(pos));

            int endPos = parse.indexOf(SEPARATED_TAG, pos + 1);

            if (endPos < 0)
            {
                endPos = parse.length();
            }

            // Text runs from just after the tag to the separator, or to the string's end for the
            // last field.
            characters(parse, pos + 1, endPos);

            endTag();

            // Steps past the separator onto the next tag.
            pos = endPos + 1;
        }
    }

	/**
	 * Like parse(String), but adds only Meaning fields (tag 'd') and only when isParseMeaning is
	 * true; with false the item stays empty.
	 */
	public void parse(String parse, boolean isParseMeaning) throws BadDataException
	{
        Log.i(DEBUG_TAG, "parsing: " + parse);
        
        parse = parse.replaceAll("South China Sea", "The East Sea");
        
        int pos = 0;

        reset();

        mItem = new WordItem();

        while (pos < parse.length() - 1)
        {
        	
        	int endPos = parse.indexOf(SEPARATED_TAG, pos + 1);
            if (endPos < 0)
            {
                endPos = parse.length();
            }
        	if (parse.charAt(pos)==MEANING_FIELD_TAG && isParseMeaning)
        	{
	            startTag(parse.charAt(pos));
	            characters(parse, pos + 1, endPos);
	            endTag();
        	}
            pos = endPos + 1;
        }
	}

    /**
     * A tag outside 'a' to 'j' still opens a field but never calls setType on it.
     */
    private void startTag(char localName) throws BadDataException
    {
        if (inField)
        {
            throw new BadDataException();
        }
        inField = true;
        mField = new WordField();
        switch (localName)
        {
            case PHONETIC_FIELD_TAG:
                mField.setType(WordField.FieldType.Phonetic);
                break;
            case SPELLING_FIELD_TAG:
                mField.setType(WordField.FieldType.Spelling);
                break;
            case PART_OF_SPEECH_FIELD_TAG:
                mField.setType(WordField.FieldType.PartOfSpeech);
                break;
            case MEANING_FIELD_TAG:
                mField.setType(WordField.FieldType.Meaning);
                break;
            case EXAMPLE_FIELD_TAG:
                mField.setType(WordField.FieldType.Example);
                break;
            case EXAMPLE_MEANING_FIELD_TAG:
                mField.setType(WordField.FieldType.ExampleMeaning);
                break;
            case IDIOM_FIELD_TAG:
                mField.setType(WordField.FieldType.Idiom);
                break;
            case IDIOM_MEANING_FIELD_TAG:
                mField.setType(WordField.FieldType.IdiomMeaning);
                break;
            case IDIOM_EXAMPLE_FIELD_TAG:
                mField.setType(WordField.FieldType.IdiomExample);
                break;
            case IDIOM_EXAMPLE_MEANING_FIELD_TAG:
                mField.setType(WordField.FieldType.IdiomExampleMeaning);
                break;
        }
    }

    /**
     * Adds the open field to mItem and closes it.
     */
    private void endTag() throws BadDataException
    {
        if (!inField)
        {
            throw new BadDataException();
        }

        mItem.addField(mField);
        inField = false;
    }

    /**
     * Stores the text between start and end with 0x02 markers removed, and records each marked
     * span as a Range whose to is exclusive.
     */
    private void characters(String all, int start, int end)
            throws BadDataException
    {
        if (!inField)
        {
            throw new BadDataException();
        }

        String characters = all.substring(start, end);

        LinkedList<WordField.Range> listRanges = new LinkedList<WordField.Range>();

        int pos = 0;

        // Pairs markers left to right; an opener without a closer throws BadDataException.
        while (pos < characters.length())
        {
            int fromPos = characters.indexOf(CROSS_REF_WORD_TAG, pos);
            if (fromPos < 0)
            {
                break;
            }

            WordField.Range range = new WordField.Range();
            range.from = fromPos;
            int toPos = characters.indexOf(CROSS_REF_WORD_TAG, fromPos + 1);
            if (toPos < 0)
            {
                throw new BadDataException();
            }
            range.to = toPos;

            listRanges.add(range);

            pos = toPos + 1;
        }

        // Shift the ranges to account for the tag characters removed below, and for the opening
        // bracket that a phonetic field gets
        int bracket = mField.getType() == WordField.FieldType.Phonetic ? 1 : 0;
        // Each earlier pair removed two characters and the closing marker one more. Example: in
        // "ab#cd#e#fg#" (# for 0x02) the raw ranges 2..5 and 7..10 become 2..4 and 5..7 in
        // "abcdefg", covering "cd" and "fg".
        for (int i = 0; i < listRanges.size(); i++)
        {
            WordField.Range range = listRanges.get(i);
            range.from = range.from - i * 2 + bracket;
            range.to = range.to - (i * 2 + 1) + bracket;
        }

        // This added bracket is why phonetic ranges were shifted by one above.
        if (mField.getType() == WordField.FieldType.Phonetic)
        {
            characters = "[" + characters + "]";
        }

        mField.setValue(characters.replaceAll("" + CROSS_REF_WORD_TAG, ""));
        mField.setHightlights(listRanges);
    }

}
