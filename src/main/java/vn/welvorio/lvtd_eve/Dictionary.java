/*
 * Plain data record for one dictionary: an id, source and target language codes, a word count,
 * paths to its info and database files, and a title per language code. Values are only stored and
 * returned; nothing here reads the files.
 */
package vn.welvorio.lvtd_eve;

import java.util.HashMap;

public class Dictionary {
	private String mySrcLang, myDstLang;
	private int myWordCount;
	private long myId;
	private String myInfoFilePath;
	private String myDbFilePath;
	private HashMap<String, String> myTitle = new HashMap<String, String>();
	
	public long getId() {
		return myId;
	}
	
	public void setId(final long id) {
		myId = id;
	}
	
	/**
	 * Returns "" rather than null when no title was set for that language.
	 */
	public String getTitle(final String language) {
		String s = myTitle.get(language);
		if (s == null)
			s = "";
		return s;
	}
	
	/**
	 * A second call for the same language replaces the earlier title.
	 */
	public void setTitle(final String language, final String title) {
		myTitle.put(language, title);
	}
	
	public String getSrcLang() {
		return mySrcLang;
	}
	
	public void setSrcLang(final String lang) {
		mySrcLang = lang;
	}
	
	public String getDstLang() {
		return myDstLang;
	}
	
	public void setDstLang(final String lang) {
		myDstLang = lang;
	}
	
	public String getDbFilePath() {
		return myDbFilePath;
	}
	
	public String getInfoFilePath() {
		return myInfoFilePath;
	}
	public void setWordCount(int s) {
		myWordCount=s;
	}
	
	public int getWordCount(){
		return myWordCount;
	}
	
	public void setDbFilePath(String path){
		myDbFilePath=path;
	}
	public void setInfoFilePath(String path){
		myInfoFilePath=path;
	}
}
