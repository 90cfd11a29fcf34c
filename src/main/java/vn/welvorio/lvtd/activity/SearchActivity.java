/*
 * Runs the dictionary search screen: typing in the search field scrolls a list of every entry in
 * the open dictionary to the nearest match, and a tapped or submitted word opens a details screen.
 * On start it checks whether three dictionary database files under external storage are missing or
 * too short. If so, it asks before starting FileDownloadService, which reports progress back
 * through the static Messenger that wraps the handler field. When the service reports success, the
 * library is resynchronized and history and favorites are emptied. Text-to-speech is probed
 * through an activity result, and once the engine initializes the dictionary is reopened so the
 * list knows whether to show pronunciation icons.
 */
package vn.welvorio.lvtd.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtd_eve.App;
import vn.welvorio.lvtd_eve.DialogManager;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

/**
 * Search screen: looks up words in the selected dictionary and downloads
 * dictionary data when needed.
 * */
public class SearchActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		TextToSpeech.OnInitListener, TextView.OnEditorActionListener {

	/**
	 * Set each time a download starts, so FileDownloadService can receive it as the "MESSENGER"
	 * extra and post progress messages to the handler below.
	 */
	public static Messenger messenger;

	/**
	 * Menu item ids used by both the options menu and the quick-action popup; the popup also uses
	 * a bare id 6 for the app list.
	 */
	private static final int MNU_WORD_HISTORY = 3;
	private static final int MNU_SETTINGS = 4;
	private static final int MNU_LIBRARY = 5;
	private static final int MNU_LAST_WORD = Menu.FIRST;
	private static final int MNU_YOUR_VOCABULARY = Menu.FIRST + 1;

	private Engine mEngine;
	private EditText mSearchPhrase;
	private Spinner mChangeDictionary;
	private TextToSpeech mTts;
	private Intent mDetailsIntent;

	private ImageButton mGoToTranslating;
	private ImageButton mGoToLibary;

	private ListView mListWords;
	private Runnable mRunnableLoadNearest;

	private static final String DEBUG_TAG = "[SearchActivity]";
	/**
	 * Debounce delay for loadNearest: the list only jumps after typing has paused for this long.
	 */
	private static final int DELAY_GET_NEAREST = 500; // milli second
	private static final int CODE_CHECK_TTS = 1;
	private static final int CODE_LIBRARY = 2;

	/**
	 * Which data set a download concerns; funtionMtd sets it to MTD, and the handler's retry
	 * button reads it to decide whether to retry.
	 */
	private int type = 0;

	public static final int DIALOG_DOWNLOAD_PROGRESSA = 0;
	public static final int DIALOG_DOWNLOAD_PROGRESSB = 1;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialogb;
	/**
	 * Remote sources for the dictionary databases. Index i pairs with mSaveDataMtd[i] and with the
	 * size table in fCheckDataMtd, so all three must keep the same order and length.
	 */
	private String[] mLinkDataMtd = { "http://download.dictdata.example/mobile/MTD_MOBILE_DATA/eng-vie_new.db",
									  "http://download.dictdata.example/mobile/MTD_EBOOK_SONY/data/vie-eng.db",
									  "http://download.dictdata.example/mobile/MTD_EBOOK_SONY/data/vie-vie.db"					
	}; // mtd
	/**
	 * Appended to mPatch, the external storage root, to give the local file for each download.
	 */
	private String[] mSaveDataMtd = { "/welvorio/data/eng-vie.db", "/welvorio/data/vie-eng.db",
									  "/welvorio/data/vie-vie.db"
	}; //mtd
	
	public static final String TYPE = "type";
	public static final String SAVE = "save";
	public static final int MTD = 1; //mtd
	public static final int PICTURE = 2;
	public static final int BOOK = 3;
	public static final int MTD_ID = 1;
	public static final int PICTURE_ID = 2;
	public static final int GRAMMAR_ID = 3;
	public static final int PRACTICE_ID = 4;
	/**
	 * Unit suffixes indexed by power of 1024; getStringByteSize never reaches index 0 because its
	 * loop stops at 1.
	 */
	private static final String[] BYTE_UNITS = { "", "KB", "MB", "GB", "TB",
			"PB", "EB" };
	/**
	 * External storage root, set in onCreate before funtionMtd builds file paths from it.
	 */
	private String mPatch;
	/** Receives download progress and results from FileDownloadService */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg != null && msg.obj != null) {
					// Percent done is bytes received (arg1) over total (arg2), computed in double
					// so it doesn't truncate to 0 early; e.g. 512 of 2048 gives 25.
					int progress = (int) ((((double) msg.arg1 / (double) msg.arg2) * 100d));
					Log.d("dowload data", msg.obj + "*******"
							+ progress + "**********" + String.valueOf(msg.arg1));
					mProgressDialog.setProgress(progress);
					// obj doubles as a status: apart from "false" and "true", any string is only
					// shown as the dialog title.
					mProgressDialog.setTitle((String) msg.obj);
					mProgressDialog.setMessage(getStringByteSize(msg.arg1)
							+ "/" + getStringByteSize(msg.arg2));
					// "false" means the download failed. The retry repeats funtionMtd's checks
					// (data still needed, network up, permissions granted or API below 23) before
					// restarting the service with a fresh Messenger.
					if (msg.obj.equals("false")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SearchActivity.this);
						builder.setMessage(
								getString(R.string.app_demo_download_false))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent downloadNotification = new Intent(
														SearchActivity.this,
														FileDownloadService.class);
												if (type == MTD) { //mtd
													if (fCheckDataMtd()) { //mtd
														if (checkInternetConnection()) {
															int permissionCheck = ContextCompat
																	.checkSelfPermission(
																			SearchActivity.this,
																			Manifest.permission.WRITE_EXTERNAL_STORAGE);
															int permissionCheckC = ContextCompat
																	.checkSelfPermission(
																			SearchActivity.this,
																			Manifest.permission.INTERNET);
															if ((permissionCheck == PackageManager.PERMISSION_GRANTED
																	&& permissionCheckC == PackageManager.PERMISSION_GRANTED)
																	|| Build.VERSION.SDK_INT < 23) {
																downloadNotification
																		.putExtra(
																				TYPE,
																				MTD); //mtd
																messenger = new Messenger(
																		handler);
																downloadNotification
																		.putExtra(
																				"MESSENGER",
																				messenger);
																startService(downloadNotification);
																showDialog(DIALOG_DOWNLOAD_PROGRESSA);
															} else {
																// Without both permissions, asks for them with
																// request code 123 instead of starting the download.
																ActivityCompat
																		.requestPermissions(
																				SearchActivity.this,
																				new String[] {
																						Manifest.permission.WRITE_EXTERNAL_STORAGE,
																						Manifest.permission.INTERNET },
																				123);
															}
														} else {
															showLostInternet(type);
														}
													}
											   } // mtd
											}
										})
								.setNegativeButton(getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						mProgressDialog.dismiss();
					} else if (msg.obj.equals("true")) {
						// "true" means the data is in place: the dialog closes, the library is
						// reloaded into the spinner, and history and favorites are emptied.
						mProgressDialog.dismiss();
						try {

							loadMyData();
							HistoryEngine hEngine= new HistoryEngine(getApplicationContext());
							hEngine.removeAll();
							FavoriteEgine fEngine=new FavoriteEgine(getApplicationContext());
							fEngine.removeAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				// Any exception while handling, e.g. the progress dialog not yet created, just
				// closes the dialog if one exists.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

			}
		}

	};
	private String AppName = "vn.com.welvorio.reader.pack020";
	private long lengthFile = 3000;
	/**
	 * Main-thread handler for the delayed nearest-word lookups posted by loadNearest.
	 */
	private Handler mHandler = new Handler();

	/** CALLED WHEN ACTIVITY START */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before funtionMtd runs at the end of onCreate, since the file checks build
		// their paths from it.
		mPatch = Environment.getExternalStorageDirectory().getAbsolutePath();

		// The base layout provides content_layout, and the search UI is inflated into it.
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		// Keeps the keyboard hidden until the user taps the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);
		mSearchPhrase.addTextChangedListener(this);
		mSearchPhrase.setOnEditorActionListener(this);

		mListWords = (ListView) findViewById(R.id.word_list);
		mGoToLibary = (ImageButton) findViewById(R.id.ib_library);
		mGoToLibary.setOnClickListener(this);

		mGoToTranslating = (ImageButton) findViewById(R.id.ib_translating);
		mGoToTranslating.setOnClickListener(this);

		setExitEnabled(true);

		// Load dictionary
		mEngine = new Engine();
		Log.i(DEBUG_TAG, "Set listener.");

		// Create spinner change dictionary
		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		// Attached before loadMyData sets the adapter and selection, so selection changes open the
		// chosen dictionary.
		mChangeDictionary.setOnItemSelectedListener(this);

		// Check for prepare Text-To-Speech
		Intent checkIntent = new Intent();

		try {
			// Asks the system whether TTS data is installed; the answer arrives in
			// onActivityResult as CODE_CHECK_TTS. The check is skipped when no activity handles
			// the action.
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			ResolveInfo tempResInfo = getPackageManager().resolveActivity(
					checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (tempResInfo != null) {
				startActivityForResult(checkIntent, CODE_CHECK_TTS);
			}

			// Opens the saved or first selected dictionary; exceptions from this block are
			// swallowed so the screen still shows.
			loadMyData();

		} catch (Exception e) {
		}
		ImageView imb_menu = (ImageView) findViewById(R.id.ib_menu);
		imb_menu.setOnClickListener(this);
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
		showQuangCao(ll_content);
		// Runs after the views exist, so its prompt appears over a built screen; its boolean
		// result is ignored here.
		funtionMtd();
	}
	
	/**
	 * True only when online and the server reports more bytes than the local file; an unknown
	 * remote size (-1) never counts as newer.
	 */
	private boolean isCheckUpdateFile(String LinkFile, long FileLength) {
		return checkInternetConnection() && (FileLength < lenfileURl(LinkFile));
	}

	/**
	 * Requires an active network that is both available and connected; no active network gives
	 * false.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isAvailable()) && cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Opens an HTTP connection to read its Content-Length; returns -1 when the length is unknown
	 * or any exception occurs.
	 */
	public int lenfileURl(String url) {
		int filesize = -1;
		try {
			URL u = new URL(url);
			HttpURLConnection http = (HttpURLConnection) u.openConnection();
			filesize = http.getContentLength();

			http.disconnect();

		} catch (Exception e) {
			Log.e("getFileSizeAtURL", e.toString());
		}
		return filesize;
	}

	private boolean fCheckDataMtd() { //mtd
		// Minimum byte sizes for the three local files, in the same order as mSaveDataMtd.
		int[] lenght = { 40247296, 14385152, 10682368 };
		File f = new File(mPatch + "/welvorio/data");
        if(!f.exists()){
        	f.mkdirs();
        }
		int count = 0;
		for (int i = 0; i < mLinkDataMtd.length; i++) {
			File file = new File(mPatch + mSaveDataMtd[i]);
			
			// A missing or shorter file counts as needing a download. A file at or above its
			// minimum counts only if it is longer than the first file's minimum, so a first file
			// of 40,247,297 bytes counts while one of exactly 40,247,296 does not.
			if (file.exists() && (file.length() >= lenght[i])) {
				if (file.length() > 40247296) { 
					count++;
				} // =40.247.296
			} else if (!file.exists() || (file.length() < lenght[i])
					|| isCheckUpdateFile(mLinkDataMtd[i], file.length())) {
				count++;
			}
			
		}
		// Any counted file makes the whole set due; with all three at exactly their minimum sizes,
		// count stays 0 and the result is false.
		if (count > 0) {
			return true;
		} else
			return false;
	} //mtd

	/**
	 * Returns true when no download is needed. Otherwise it prompts, or offers Wi-Fi settings when
	 * offline, and returns false at once, before the user answers.
	 */
	public boolean funtionMtd() {
		Intent downloadNotification = new Intent(SearchActivity.this,
				FileDownloadService.class);
		type = MTD; //mtd
		if (fCheckDataMtd()) { //mtd
			if (checkInternetConnection()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SearchActivity.this);
				builder.setMessage(getString(R.string.canh_bao_wifi))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// Same permission and service-start sequence as the
										// handler's retry; the dialog id shown is the one whose
										// ProgressDialog the handler updates.
										dialog.cancel();
										int permissionCheck = ContextCompat
												.checkSelfPermission(
														SearchActivity.this,
														Manifest.permission.WRITE_EXTERNAL_STORAGE);
										int permissionCheckC = ContextCompat
												.checkSelfPermission(
														SearchActivity.this,
														Manifest.permission.INTERNET);
										if ((permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckC == PackageManager.PERMISSION_GRANTED)
												|| Build.VERSION.SDK_INT < 23) {
											downloadNotification.putExtra(
													TYPE, MTD); //mtd
											messenger = new Messenger(
													handler);
											downloadNotification
													.putExtra(
															"MESSENGER",
															messenger);
											startService(downloadNotification);
											showDialog(DIALOG_DOWNLOAD_PROGRESSA);
										} else {
											ActivityCompat
													.requestPermissions(
															SearchActivity.this,
															new String[] {
																	Manifest.permission.WRITE_EXTERNAL_STORAGE,
																	Manifest.permission.INTERNET },
															123);
										}
									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									// Declining leaves the data as it is; the check runs again on
									// the next onCreate.
									public void onClick(
											DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				showLostInternet(type);
			}
			return false;
		}
		return true;

	}

	/**
	 * Picks the largest power of 1024 strictly below size: 1536 gives "1.5 KB", 1024 itself gives
	 * "1024" with no unit, and 0 or a negative size gives an empty string.
	 */
	public String getStringByteSize(long size) {
		if (size > 0) {
			for (int i = 6; i > 0; i--) {
				double p = Math.pow(1024, i);
				if (size > p) {

					return String.format("%3.1f %s", (double) size / p,
							BYTE_UNITS[i]);
				}
			}
			return Long.toString(size);
		} else
			return "";
	}

	/**
	 * The framework calls this on the first showDialog for an id and reuses the result, so
	 * mProgressDialog is created on the first download and kept for the handler afterward.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESSA:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getString(R.string.download));
			mProgressDialog.setMessage(getString(R.string.download));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			dialog = mProgressDialog;
			break;
		case DIALOG_DOWNLOAD_PROGRESSB:
			mProgressDialogb = new ProgressDialog(this);
			mProgressDialogb.setTitle(getString(R.string.download));
			mProgressDialogb.setMessage(getString(R.string.download));
			mProgressDialogb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialogb.setCancelable(true);
			mProgressDialogb.show();
			dialog = mProgressDialogb;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}


	/**
	 * Offers to open the system Wi-Fi settings so the user can connect and try again.
	 */
	public void showLostInternet(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
                SearchActivity.this);
	    builder.setMessage(getString(R.string.download_canh_bao))
	           .setCancelable(false)
	           .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	                   dialog.cancel();
	               }
	           })
	           .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Load my data
	 * */
	private void loadMyData() {
		// Synchronizes the library before the spinner adapter is built from it.
		getApp().getLibrary().synchronize();
		DictionarySpinnerAdapter adapter = new DictionarySpinnerAdapter(this,
				false);
		mChangeDictionary.setAdapter(adapter);
		// Prefers the dictionary remembered as current, else the first selected one. With none
		// selected, no dictionary is opened and the list keeps its previous adapter.
		if (getApp().getLibrary().getCurrentDictionary() == null) {
			if (getApp().getLibrary().getAllSelectedDictionaries().size() > 0) {
				DictionaryFile dictfile = getApp().getLibrary()
						.getAllSelectedDictionaries().get(0);
				openDictionary(dictfile);
				mChangeDictionary.setSelection(adapter.getPosition(dictfile));
			}
		} else {
			DictionaryFile dictfile = getApp().getLibrary()
					.getCurrentDictionary();
			openDictionary(dictfile);
			mChangeDictionary.setSelection(adapter.getPosition(dictfile));
		}

	}

	/** CALLED WHEN ACTIVITY ABOUT TO RE-RENDER */
	@Override
	protected void onStart() {
		super.onStart();

		// Is status bar changed?
		if (mFullScreenFlag == getApp().OptionShowStatusBar.getValue()) {
			// When the stored flag equals the status-bar option, a new instance is started and
			// this one finished, so the window is rebuilt with the setting.
			startActivity(new Intent(this, getClass()));
			finish();
		}

		// Display list by check screen
		mListWords.setKeepScreenOn(getApp().OptionKeepScreenOn.getValue());

	} // EOM onStart

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A passed TTS check creates the shared engine, whose onInit reloads the data; on failure
		// the reminder shows only if the option allows it.
		switch (requestCode) {
		case CODE_CHECK_TTS: // check sound
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				mTts = new TextToSpeech(getApp(), this);
				getApp().setTts(mTts); // Set instance to global variable
				getApp().putState("sound_avail", true);
			} else {
				// We don't have TextToSpeech resource, call a dialog to
				// alert this
				if (getApp().OptionShowTTSReminder.getValue())
					checkSound();
			}
			break;

		case CODE_LIBRARY:
			// We synchronize all the libray and reload...
			if (resultCode == RESULT_OK) {
				// The library screen returned OK, so selections may have changed and the spinner
				// and open dictionary are rebuilt.
				loadMyData();
			}
			break;
		}

	}

	/**
	 * Show dialog about missing Text-To-Speech data
	 */
	private void checkSound() {
		DialogManager dlg = new DialogManager(this);
		dlg.showCheckSoundDialog();
	}

	/** EVENT HANDLER FOR VIEW CLICK */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		// add animation for click
		v.startAnimation(Util.GetFlashAnimation());

		switch (v.getId()) {
		case R.id.ib_menu: {
			QuickAction quickaction;
			quickaction = new QuickAction(getApplicationContext());
			// "Last word" appears only when a word was opened earlier and its dictionary is still
			// selected in the library.
			if (mDetailsIntent != null
					&& getApp().getLibrary().isSelected(
							mDetailsIntent
									.getStringExtra("lookup_dictionary"))) {
				quickaction.addActionItem(new ActionItem(MNU_LAST_WORD,
						getResources().getString(R.string.menu_tumoitra)));
			}
			quickaction.addActionItem(new ActionItem(MNU_LIBRARY,
					getResources().getString(R.string.library_title_thuvien)));
			quickaction.addActionItem(new ActionItem(MNU_SETTINGS,
					getResources().getString(R.string.menu_caidat)));
			// Id 6 is the app list entry; it has no named constant and is matched by the same
			// literal below.
			quickaction.addActionItem(new ActionItem(6,
					getResources().getString(R.string.menu_listapp)));
			quickaction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							switch (actionId) {
							case MNU_LAST_WORD:
								startActivity(mDetailsIntent);
								break;
							case MNU_SETTINGS:
								Intent iSettings = new Intent(SearchActivity.this,
										SettingsActivity.class);
								startActivity(iSettings);
								break;
							case MNU_LIBRARY:
								Intent iLibrary = new Intent(SearchActivity.this,
										LibraryActivity.class);
								// Started for a result, so a change in the library triggers a
								// reload through CODE_LIBRARY.
								startActivityForResult(iLibrary, CODE_LIBRARY);
								break;
							case 6:
								Intent iListApp = new Intent(SearchActivity.this,
										ListAppActivity.class);
								startActivity(iListApp);
								break;
							}
						}
					});
			quickaction.show(v);
			break;
		}
		case R.id.ib_library: {
			Intent li = new Intent(SearchActivity.this, LibraryActivity.class);
			startActivityForResult(li, CODE_LIBRARY);
			break;
		}
		case R.id.ib_translating: {
			Intent ti = new Intent(SearchActivity.this,
					EngVieTranslatingActivity.class);
			startActivity(ti);
			break;
		}
		default:
			break;
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * ----------- I M P L E M E N T I O N F R O M O N I T E M S E L E
	 * C T E D L I S T E N E R
	 * ------------------------------------------------------------
	 * ---------------
	 */

	public void onItemSelected(AdapterView<?> adapter, View v, int position,
			long id) {
		// Only the dictionary spinner is handled here; word list taps go to onItemClick.
		if (adapter == mChangeDictionary) {
			// Change dictionary
			Log.i(DEBUG_TAG, "Chagne to dictionary with position: " + position);
			DictionaryFile file = ((DictionarySpinnerAdapter) mChangeDictionary
					.getAdapter()).getItem(position);
			// A null item leaves the current dictionary open.
			if (file != null) {
				openDictionary(file);
			}
		}
	} // EOM item selected

	public void onNothingSelected(AdapterView<?> adapter) {
	} // EOM

	/**
	 * Change a dictionary.
	 * 
	 * @param dictionary
	 *            The dictionary to open.
	 */
	private void openDictionary(DictionaryFile dictionary) {
		Log.i(DEBUG_TAG, "Loading dictionary...");
		// On failure the current-dictionary setting is left alone, but the list is still rebuilt
		// below from the engine's state.
		if (!mEngine.openDictionary(dictionary)) {
			Log.i(DEBUG_TAG, "Loading dictionary fail.");
		} else {
			// Maintain current dictionary...
			((App) getApplication()).getLibrary()
					.setCurrentDictionary(dictionary);
			// Keeps the spinner in step when this is called from loadMyData rather than from the
			// spinner itself.
			mChangeDictionary
					.setSelection(((DictionarySpinnerAdapter) mChangeDictionary
							.getAdapter()).indexOf(dictionary));
		}
		boolean soundAvail = false;
		if (mTts != null) {
			// The TTS language comes from the first two letters of Src, e.g. a Src starting "vi"
			// gives Locale("vi"). A negative setLanguage result (missing or unsupported) hides the
			// speaker icons, as does a null mTts before the TTS check passes.
			if (mTts.setLanguage(new Locale(dictionary.getDictionaryInfo().Src
					.substring(0, 2))) >= 0) {
				soundAvail = true;
			}
		}
		// Search and display list of words from the start
		mListWords.setAdapter(new SearchListAdapter(mEngine, soundAvail));
		mListWords.setOnItemClickListener(this);
	} // EOM setDictionary

	/*-----------------------------------------------------------------------------------------
	 *------------- I M P L E M E N T I O N F R O M O N I T E M C L I C K E D L I S T E N E R ---
	 */

	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// List positions start at 0 and engine ids at 1, so the first row opens id 1.
		launchWordForId(position + 1);
	} // EOM handling onItemClick

	/*---------------------------------------------
	 *------- L A U N C H N E W A C T I V I T Y ---
	 */

	/**
	 * Launch Activity to see content of entry with specific ID
	 */
	private void launchWordForId(int id) {
		Log.i(DEBUG_TAG, "launchWordForId: " + id);
		// Kept in a field so the "last word" menu items can reopen it.
		mDetailsIntent = new Intent(SearchActivity.this, DetailsActivity.class);
		mDetailsIntent.putExtra("lookup_id", id);
		mDetailsIntent.putExtra("lookup_dictionary", mEngine
				.getDictionaryFile().getPath());
		startActivity(mDetailsIntent);
	}

	/*---------------------------------------------
	 *------- I M P L E M E N T I O N F R O M T X T W A C H E R ---
	 */

	public void afterTextChanged(Editable s) {
	} // EOM afterTextChanged

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	} // EOM beforeTextChanged

	/**
	 * Handle event on text changed of search phrase.
	 * */
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		loadNearest(cs.toString());
	} // EOM onTextChanged

	/**
	 * Handle on click event from keyword and keypad
	 * 
	 * @see TextView.OnEditorActionListener
	 */
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		// Exact lookup of the typed text; an id below 1 means no match and nothing opens.
		// Returning true consumes the action either way.
		if (mEngine != null) {
			if (mEngine != null && mEngine.getWordCount() > 0) {
				int ret = mEngine.getIdOfWord(arg0.getText().toString());
				if (ret >= 1) {
					launchWordForId(ret);
				} // EOM

			}
		}
		return true;
	} // EOM


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MNU_LAST_WORD, 0,
				getResources().getString(R.string.menu_tumoitra));
		menu.add(0, MNU_LIBRARY, 0,
				getResources().getString(R.string.library_title_thuvien));
		menu.add(0, MNU_SETTINGS, 0,
				getResources().getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// MNU_LAST_WORD is added in onCreateOptionsMenu, so findItem finds it here.
		MenuItem item = menu.findItem(MNU_LAST_WORD);

		// Same rule as the quick-action popup: a word was opened before and its dictionary is
		// still selected.
		item.setEnabled(mDetailsIntent != null
				&& getApp().getLibrary().isSelected(
						mDetailsIntent.getStringExtra("lookup_dictionary")));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent iChild;
		switch (item.getItemId()) {
		case MNU_LAST_WORD:
			startActivity(mDetailsIntent);

			break;
		case MNU_YOUR_VOCABULARY:
			iChild = new Intent(this, FavoriteActivity.class);
			startActivity(iChild);
			break;
		case MNU_WORD_HISTORY:
			iChild = new Intent(this, HistoryActivity.class);
			startActivity(iChild);
			break;
		case MNU_LIBRARY:
			iChild = new Intent(this, LibraryActivity.class);
			startActivityForResult(iChild, CODE_LIBRARY);

			break;
		case MNU_SETTINGS:
			iChild = new Intent(this, SettingsActivity.class);
			startActivity(iChild);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	

	/**
	 * Load nearest word of the search phrase
	 * */
	private void loadNearest(String phrase) {
		final String word = phrase;
		// Each keystroke replaces the field with a new runnable, and older runnables do nothing
		// when they fire because the field no longer points to them. Typing "a" then "ab" within
		// 500 ms therefore scrolls only once, for "ab".
		mRunnableLoadNearest = new Runnable() {
			@Override
			public void run() {
				if (mRunnableLoadNearest == this && mEngine != null
						&& mEngine.getWordCount() > 0) {
					int ret = mEngine.getNearestId(word);
					if (ret > 0) {
						// Nearest ids are 1-based; a result of 0 or less scrolls to the top.
						mListWords.setSelection(ret - 1);
					} else {
						mListWords.setSelection(0);
					}
				}
			}
		};
		mHandler.postDelayed(mRunnableLoadNearest, DELAY_GET_NEAREST);
	}

	/** INNER CLASS BASE ADAPTER */
	class SearchListAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * The adapter keeps the engine it was built with.
		 */
		private Engine mEngine;
		private boolean mIsSoundAvail; // Is speaking available?
		
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.red));

		public SearchListAdapter(Engine engine, boolean isSoundAvail) {
			mEngine = engine;
			mIsSoundAvail = isSoundAvail;
		}

		@Override
		public int getCount() {
			// One row for each entry the engine reports.
			return mEngine.getWordCount();
		}

		@Override
		public Object getItem(int position) {
			// Row n shows entry id n+1; getView casts the entry to String.
			return mEngine.getEntryById(position + 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and inflates a new one only when none is given.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_word_list, null);
			}
			TextView holder = (TextView) convertView
					.findViewById(R.id.word_entry);
			String item = (String) getItem(position);

			// Set pronunciation click listener
			ImageView audio = (ImageView) convertView
					.findViewById(R.id.iv_pronunc);
			if (mIsSoundAvail) {
				audio.setVisibility(View.VISIBLE);
			} else {
				audio.setVisibility(View.INVISIBLE);
			}
			// One adapter serves as the click listener for every row's speaker icon.
			audio.setOnClickListener(this);

			holder.setText(item);

			return convertView;
		}

		public void onClick(View v) {
			// Get the word shown next to the clicked view
			TextView textView = (TextView) ((View) v.getParent())
					.findViewById(R.id.word_entry);
			String text = textView.getText().toString();
			// Unlike openDictionary, this passes the full Src string as the locale.
			if (mTts != null) {
				// We apply different language to pronunciation process
				mTts.setLanguage(new Locale(mEngine.getDictionaryFile()
						.getDictionaryInfo().Src));
				// QUEUE_FLUSH drops anything still being spoken, so only the tapped word plays.
				mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
		}

		/** GET SPECIFIC ENGINE INSTANCE */
		public Engine getEngine() {
			return mEngine;
		}

	} // EOC list adapter
	
	/** IMPLEMENT INIT TO INIT TTS */
	@Override
	public void onInit(int status) {
		// Data is reloaded only on success, so openDictionary can set the TTS language and show
		// the speaker icons now that the engine is ready.
		switch (status) {
		case TextToSpeech.SUCCESS:
			loadMyData();
		}

	} // EOM

} // EOC
