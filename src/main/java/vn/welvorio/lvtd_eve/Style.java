/*
 * Holds a Context to load the fonts/verdref.ttf asset; every getTypeFace call creates a new
 * Typeface from it.
 */
package vn.welvorio.lvtd_eve;

import android.content.Context;
import android.graphics.Typeface;

public class Style {
	private Context m_Context;
	public Style(Context context){
		this.m_Context = context;
	}
	public Typeface getTypeFace(){
		Typeface verd = Typeface.createFromAsset(getContext().getAssets(),"fonts/verdref.ttf");
	    return verd;
	}
	public Context getContext(){
		return m_Context;
	}
}
