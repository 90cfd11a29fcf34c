/*
 * Application object that lives for the whole process and holds state every activity can reach.
 * Its field initializers build typed preference wrappers, each given this context, a key and a
 * default. onCreate then sets the SD data path, creates the Library and Engine, and calls
 * synchronize and setSelectAll on the library. Activities get the library, engine, preferences, a
 * shared key/value map and a text-to-speech instance through getters here. It also reports the UI
 * language and device identifiers.
 */
package vn.welvorio.lvtd_eve;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;

public class App extends Application {
    /**
     * Distinct bit values, so they combine with |; OptionMemoryMode defaults to MM_USING_PHONE |
     * MM_USING_SDCARD, that is 1 | 2 = 3, with both bits set.
     */
    public static int MM_USING_PHONE = 1;
    public static int MM_USING_SDCARD = 2;

    public static String LANG_EN = "en", LANG_VI = "vi";
    public Library getLibrary() {
    	return mLibrary;
    }
    public Engine getEngine() {
    	return mEngine;
    }
	private Library mLibrary;
	
	private Engine mEngine;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs path setup, object creation, synchronize and setSelectAll in that sequence. Any
		// exception only prints its stack trace and startup goes on. So if the Library constructor
		// throws, mLibrary and mEngine both stay null and getLibrary and getEngine return null.
		try { 
			// Initialize memory paths.
			SdcardDatabasePath.setValue(getFilesDir().getPath());
			
			// Create data library and engine objects.
			mLibrary = new Library(this);
			mEngine = new Engine();
			// Update library from files.
			
			mLibrary.synchronize();
		    mLibrary.setSelectAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public boolean doMinimizing() {
		return true;
	}
    
	/**
	 * Context.getDir with mode 0 (private) resolves the stored directory name inside app-private
	 * storage; mkdirs runs only if the directory does not exist.
	 */
	public String getPhoneDataPath() {
		final File f = this.getDir(PhoneDatabasePath.getValue(), 0);
		if (!f.exists())
			f.mkdirs();
		return f.getPath();
	}
	
	/**
	 * Creates the directory and any missing parents when absent, and returns the path whether or
	 * not mkdirs succeeds.
	 */
	public String getSDDataPath() {
		final File f = new File(SdcardDatabasePath.getValue());
		if (!f.exists())
			f.mkdirs();
		return f.getPath();
	}
	
	/**
	 * The default points to a welvorio/data folder on external storage, but onCreate sets this
	 * value to the app's internal files directory on every start.
	 */
	private final StringPrefs SdcardDatabasePath = new StringPrefs(
			this,
			"sdcard_data_source",
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/welvorio/data");
	private final StringPrefs PhoneDatabasePath = new StringPrefs(
			this,
			"phone_data_source",
			"data");
	public final IntegerPrefs OptionCurrentDictionaryId = new IntegerPrefs(this, "current_dictionary_id", 1);
	public final BooleanPrefs OptionAutoOrientation = new BooleanPrefs(this, "auto_orientation", true);
	public final BooleanPrefs OptionShowStatusBar = new BooleanPrefs(this, "show_status_bar", true);
	public final BooleanPrefs OptionKeepScreenOn = new BooleanPrefs(this, "keep_screen_on", false);
	public final IntegerPrefs OptionMaxHistoryItem = new IntegerPrefs(this, "max_history_items", 100);
	public final IntegerPrefs OptionMediaVolume = new IntegerPrefs(this, "media_volume", 50);
	
	public final IntegerPrefs OptionMemoryMode = new IntegerPrefs(this, "memory_mode", MM_USING_PHONE | MM_USING_SDCARD);
	public final StringPrefs OptionCurrentDictionary = new StringPrefs(this, "current_dict", "");
	public final IntegerPrefs OptionMaxPhraseWord = new IntegerPrefs(this, "max_phrase_words", 4);
	public final IntegerPrefs OptionTextSize = new IntegerPrefs(this, "details_text_size", 18);
	public final BooleanPrefs OptionShowTTSReminder = new BooleanPrefs(this, "show_TTS_dialog", true);
	public final StringPrefs OptionLicense = new StringPrefs(this, "license", "");
	/**
	 * Default 1 << 30, which is 1073741824.
	 */
	public final IntegerPrefs TrialTimeLeft = new IntegerPrefs(this, "trial_left", 1 << 30);
	public final BooleanPrefs IsFirstTime = new BooleanPrefs(this, "is_first_time", true);
	public final BooleanPrefs IsRegister = new BooleanPrefs(this, "is_register", false);
	public final IntegerPrefs height = new IntegerPrefs(this, "height_screen", 800);
	public final IntegerPrefs width = new IntegerPrefs(this, "width_screen", 480);
	public final StringPrefs TrialEndDate = new StringPrefs(this, "trial_end_date", "");
	public final BooleanPrefs IsFirstTimePromotion = new BooleanPrefs(this, "is_first_time_promotion", true);
	public final BooleanPrefs IsFirstTimeDE = new BooleanPrefs(this, "is_first_time_de", true);
	public final BooleanPrefs IsShowTrialMTD = new BooleanPrefs(this, "is_show_trial_mtd", true);
	public final BooleanPrefs IsShowTrialPicture = new BooleanPrefs(this, "is_show_trial_picture", true);
	public final BooleanPrefs IsShowTrialGrammar = new BooleanPrefs(this, "is_show_trial_grammar", true);
	public final BooleanPrefs IsShowTrialPractice = new BooleanPrefs(this, "is_show_trial_practice", true);
	public final BooleanPrefs IsShowTrialReader = new BooleanPrefs(this, "is_show_trial_reader", true);
	public final StringPrefs OptionLicenseMtd = new StringPrefs(this, "license_mtd", "");
	public final StringPrefs OptionLicensePicture = new StringPrefs(this, "license_picture", "");
	public final StringPrefs OptionLicenseGrammar = new StringPrefs(this, "license_grammar", "");
	public final StringPrefs OptionLicensePractice = new StringPrefs(this, "license_practice", "");
	

	
	// Global data store shared between activities.
	private final HashMap<String, Object> myData = new HashMap<String, Object>();
	
	/**
	 * putState replaces any existing value for the same key. getState returns null both for a
	 * missing key and for a key stored with null.
	 */
	public void putState(String key, Object value) {
		myData.put(key, value);
	}
	public void removeState(String key) {
		myData.remove(key);
	}
	public Object getState(String key) {
		return myData.get(key);
	}

	// TTS members.
	private TextToSpeech mTts;
	
	/**
	 * Returns null until some caller hands an instance in through setTts.
	 */
	public TextToSpeech getTts() {
		return mTts;
	}
	
	public void setTts(final TextToSpeech tts) {
		mTts = tts;
	}
	
	/**
	 * Lower-cases the default locale's language code and maps only "vi" to LANG_VI; any other
	 * code, such as "fr" or "en", gives LANG_EN.
	 */
	public String getLanguage() {
		final String lang = Locale.getDefault().getLanguage().toLowerCase();
		return lang.equals(LANG_VI) ? LANG_VI : LANG_EN;
	}
	/**
	 * Builds a new array on each call, so a caller can change it without affecting later calls.
	 */
	public static String[] getLanguageAvailables() {
		return new String[]{ LANG_EN, LANG_VI };
	}
	
	/**
	 * Creates a fresh License on every call just to read its IMEI.
	 */
	public String getImei(){
		License licen = new License(this);
		return licen.getImei();
	}
	/**
	 * Turns Wi-Fi on before reading the current connection info, then returns the MAC string that
	 * WifiInfo reports.
	 */
	public String getMacAddress(){ 
		WifiManager wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiMan.setWifiEnabled(true);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		return macAddr;
		
	}

}
