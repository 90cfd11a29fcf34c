package vn.welvorio.lvtd.library;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.welvorio.lvtd_eve.App;

/**
 * The dictionaries found in the data folders, which of them the user has chosen to use, and the
 * current one.
 */
public class Library {
	private final App mApp;
	private final List<DictionaryFile> mDictionaries = new ArrayList<DictionaryFile>();
	/** Paths the user turned off; every other dictionary found is selected. */
	private final Set<String> mUnselected = new HashSet<String>();

	public Library(App app) {
		mApp = app;
	}

	/**
	 * Lists the *.db files of the phone and SD card folders (as OptionMemoryMode chooses) and of
	 * the folder FileDownloadService saves into.
	 */
	public synchronized void synchronize() {
		List<String> folders = new ArrayList<String>();
		int mode = mApp.OptionMemoryMode.getValue();
		if ((mode & App.MM_USING_PHONE) != 0)
			folders.add(mApp.getPhoneDataPath());
		if ((mode & App.MM_USING_SDCARD) != 0)
			folders.add(mApp.getSDDataPath());
		folders.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/welvorio/data");

		mDictionaries.clear();
		Set<String> seen = new HashSet<String>();
		for (String folder : folders) {
			File[] files = new File(folder).listFiles();
			if (files == null)
				continue;
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".db") && seen.add(f.getAbsolutePath()))
					mDictionaries.add(new DictionaryFile(f.getAbsolutePath()));
			}
		}
	}

	public synchronized List<DictionaryFile> getAllDictionaries() {
		return new ArrayList<DictionaryFile>(mDictionaries);
	}

	public synchronized void setSelectAll() {
		mUnselected.clear();
	}

	public synchronized void setSelected(DictionaryFile dictionary, boolean selected) {
		if (selected)
			mUnselected.remove(dictionary.getPath());
		else
			mUnselected.add(dictionary.getPath());
	}

	public synchronized boolean isSelected(String path) {
		return find(path) != null && !mUnselected.contains(path);
	}

	public synchronized List<DictionaryFile> getAllSelectedDictionaries() {
		List<DictionaryFile> result = new ArrayList<DictionaryFile>();
		for (DictionaryFile d : mDictionaries) {
			if (!mUnselected.contains(d.getPath()))
				result.add(d);
		}
		return result;
	}

	/**
	 * The dictionary kept in App.OptionCurrentDictionary, or null when it is not selected.
	 */
	public synchronized DictionaryFile getCurrentDictionary() {
		DictionaryFile current = find(mApp.OptionCurrentDictionary.getValue());
		return current != null && !mUnselected.contains(current.getPath()) ? current : null;
	}

	public void setCurrentDictionary(DictionaryFile dictionary) {
		mApp.OptionCurrentDictionary.setValue(dictionary.getPath());
	}

	private DictionaryFile find(String path) {
		for (DictionaryFile d : mDictionaries) {
			if (d.getPath().equals(path))
				return d;
		}
		return null;
	}
}
