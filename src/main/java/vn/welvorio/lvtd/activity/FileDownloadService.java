/*
 * Builds a map of remote URLs to local file paths for the download type named in the start intent,
 * then streams each file to disk on one background task. It reports progress through the caller's
 * Messenger and through notifications, and sends a final success or failure message before
 * stopping itself. The static isRunning flag is set before the task starts and cleared in
 * onDestroy, so later start requests rebuild links without starting a second task. The map must be
 * filled before execute, because onPreExecute takes the links map and its size.
 */
package vn.welvorio.lvtd.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileDownloadService extends Service {
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each new
	 * notification replaces the previous one.
	 */
	public static final int SERVICE_ID = 1052932;
	/**
	 * Read buffer of 262144 bytes (256 KB) per read call.
	 */
	public static final int BYTES_BUFFER_SIZE = 0x40000;
	protected static boolean isRunning;
	public static final String BROADCAST_ACTION = "vn.com.welvorio.mysonydemo";
	private final IBinder binder = new FileDownloadBinder();
	private NotificationManager notificationManager;
	private AsyncDownloadTask task = null;
	Intent intent;
	HashMap<String, String> links;
	/**
	 * Receives per-chunk progress messages and the final "true"/"false" result message.
	 */
	Messenger mesenger;
	private int mTypeDownload = 0;
	private String[] mListDataBooks;
	/**
	 * Parallel to mSaveDataMtd and to the length table in fCreateDataMtd: index i in each
	 * describes the same file, so all three must keep the same length and order.
	 */
	private String[] mLinkDataMtd = {
			"http://download.vendor.example/mobile/MTD_MOBILE_DATA/eng-vie_new.db",
			"http://download.vendor.example/mobile/MTD_EBOOK_SONY/data/vie-eng.db",
			"http://download.vendor.example/mobile/MTD_EBOOK_SONY/data/vie-vie.db" };

	private String[] mSaveDataMtd = { "/welvorio/data/eng-vie.db",
			"/welvorio/data/vie-eng.db", "/welvorio/data/vie-vie.db" };

	private String[] mLinkDataPicture = { "http://download.vendor.example/mobile/my-lg-apps/picture/eng-vie.db", };

	private String[] mSaveDataPicture = { "/welvorio/picture/eng-vie.db", };

	public FileDownloadService() {
		super();
	}

	public class FileDownloadBinder extends Binder {
		FileDownloadService getService() {
			return FileDownloadService.this;
		}
	}

	public static boolean isRunning() {
		return isRunning;
	}

	public void onCreate() {
		intent = new Intent(BROADCAST_ACTION);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A start request made while a task runs replaces links with a new map, but the running task
	 * keeps its reference to the earlier map, so the new entries are not downloaded.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		links = new HashMap<String, String>();
		try {
			Bundle bundle = intent.getExtras();
			mesenger = (Messenger) bundle.get("MESSENGER");
			mTypeDownload = bundle.getInt(SearchActivity.TYPE);
			if (mTypeDownload == SearchActivity.MTD) {
				fCreateDataMtd();
			} else if (mTypeDownload == SearchActivity.PICTURE) {
				fCreateDataPicture();
			}
			else if(mTypeDownload==SearchActivity.BOOK){
				mListDataBooks=bundle.getStringArray("list_file");
				fCreateDataBook();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mesenger=SearchActivity.messenger;
			mTypeDownload = SearchActivity.MTD;
			fCreateDataMtd();
		}

		// Only the first start request launches a task; isRunning stays true until onDestroy.
		if (!isRunning) {
			isRunning = true;
			task = new AsyncDownloadTask();
			task.execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Queues each named book that is missing locally, or whose local length is smaller than the
	 * remote Content-Length.
	 */
	private void fCreateDataBook()
	{
		String patch=Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvorio/books/"; 
		String linkdatabook ="http://download.vendor.example/mobile/my-lg-apps/books/";
		File f=new File(patch);
		if (!f.exists())
			f.mkdirs();
			for(int i=0; i<this.mListDataBooks.length;i++){
				File file = new File(patch + mListDataBooks[i]);
				// Names that resolve outside the books directory, such as "../x.db", are skipped
				// and never queued.
				if (!isInsideDirectory(f, file))
					continue;
				if (!file.exists())
				{
					links.put(linkdatabook+mListDataBooks[i], patch + mListDataBooks[i]);
				}
				else if(isCheckUpdateFile(linkdatabook+mListDataBooks[i], file.length())){
					links.put(linkdatabook+mListDataBooks[i], patch + mListDataBooks[i]);
				}
			}
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as ".../booksX/a" from matching
			// ".../books". Canonical paths resolve ".." segments before the comparison.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the calling thread, and each isCheckUpdateFile call blocks it on a network request.
	 * Putting the same URL more than once leaves a single entry.
	 */
	private void fCreateDataMtd() {
		String patch = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Minimum expected byte sizes per file. A local copy shorter than its entry is queued
		// again without asking the server.
		int[] lenght = { 40247296, 14385152, 10682368 };
		File f = new File(patch + "/welvorio/data");
		if (!f.exists())
			f.mkdirs();
		for (int i = 0; i < this.mLinkDataMtd.length; i++) {
			File file = new File(patch + mSaveDataMtd[i]);
			if (!file.exists()) {
				links.put(mLinkDataMtd[i], patch + mSaveDataMtd[i]);
			}

			// A missing file reports length 0, so it also passes the size test here.
			if (!file.exists() || file.length() < lenght[i]) {
				links.put(mLinkDataMtd[i], patch + mSaveDataMtd[i]);
			} else if (isCheckUpdateFile(mLinkDataMtd[i], file.length()))
				links.put(mLinkDataMtd[i], patch + mSaveDataMtd[i]);

			// Any local file longer than 40247296 bytes is queued no matter what the server
			// reports.
			if (file.length() > 40247296) {
				links.put(mLinkDataMtd[i], patch + mSaveDataMtd[i]);
			}
		}

	}

	private void fCreateDataPicture() {
		String patch = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// A local picture database under 48234496 bytes is downloaded again; otherwise the remote
		// size decides.
		int[] lenght = { 48234496 };
		File f = new File(patch + "/welvorio/picture");
		if (!f.exists())
			f.mkdirs();

		for (int i = 0; i < this.mLinkDataPicture.length; i++) {
			File file = new File(patch + mSaveDataPicture[i]);
			if (!file.exists()) {
				links.put(mLinkDataPicture[i], patch + mSaveDataPicture[i]);
			}

			if (!file.exists())
				links.put(mLinkDataPicture[i], patch + mSaveDataPicture[i]);
			else if (file.length() < lenght[i])
				links.put(mLinkDataPicture[i], patch + mSaveDataPicture[i]);
			else if (isCheckUpdateFile(mLinkDataPicture[i], file.length()))
				links.put(mLinkDataPicture[i], patch + mSaveDataPicture[i]);
		}

	}

	private boolean checkInternetConnection() {
		ConnectivityManager check = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (check.getActiveNetworkInfo() != null
				&& check.getActiveNetworkInfo().isAvailable() && check
				.getActiveNetworkInfo().isConnected());
	}

	/**
	 * True only when a network is connected and the local length is below the remote
	 * Content-Length. Because lenfileURl returns -1 on failure, any existing file compares as up
	 * to date when the server cannot be reached.
	 */
	private boolean isCheckUpdateFile(String url, long lenght) {

		return (checkInternetConnection() && lenght < lenfileURl(url));
	}

	/**
	 * Starts a worker thread and joins it, so the caller waits for the response. The result is -1
	 * when the request fails or the server sends no Content-Length.
	 */
	public int lenfileURl(final String url) {
		// One-element array so the anonymous thread can hand its result back to this method.
		final int[] filesize = { -1 };
		// onStartCommand runs on the main thread, where Android refuses network requests
		Thread request = new Thread() {
			public void run() {
				try {
					URL u = new URL(url);
					HttpURLConnection http = (HttpURLConnection) u.openConnection();
					filesize[0] = http.getContentLength();
					http.disconnect();
				} catch (Exception e) {
					Log.e("getFileSizeAtURL", e.toString());
				}
			}
		};
		request.start();
		try {
			request.join();
		} catch (InterruptedException e) {
			Log.e("getFileSizeAtURL", e.toString());
		}
		return filesize[0];
	}

	private class AsyncDownloadTask extends AsyncTask<Void, Void, Void> {
		private HashMap<String, String> targetFiles;
		private HashMap<String, String> failedFiles;
		private int successCount;
		private int numTotalFiles;

		public AsyncDownloadTask() {
			super();
			this.targetFiles = null;
			this.failedFiles = null;
		}

		/**
		 * Runs on the main thread before doInBackground. failedFiles starts empty for each run.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			this.successCount = 0;
			this.targetFiles = links;
			this.numTotalFiles = this.targetFiles.size();
			this.failedFiles = new HashMap<String, String>();
		}

		/**
		 * Opens a separate connection only to read the declared length; the body is fetched again
		 * later in doInBackground.
		 */
		public int getFileSizeAtURL(URL url) {
			int filesize = -1;
			try {
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				filesize = http.getContentLength();
				http.disconnect();
			} catch (Exception e) {
				Log.e("getFileSizeAtURL", e.toString());
			}
			return filesize;
		}

		/**
		 * The for-loop update resets loopCount to 0 for each file, so the first read of every file
		 * triggers a progress report.
		 */
		protected Void doInBackground(Void... params) {
			int loopCount = 0;
			String kbytes = "";
			for (Iterator<Map.Entry<String, String>> iterator = targetFiles.entrySet()
					.iterator(); iterator.hasNext(); loopCount = 0) {
				Map.Entry<String, String> e = iterator.next();
				String remoteFilepath = e.getKey();
				String localFilepath = e.getValue();
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				try {
					if (isCancelled())
						break;
					URL url = new URL(remoteFilepath);
					int filesize = getFileSizeAtURL(url);
					// A length of zero or less, whether unknown or failed, marks the file as
					// failed without downloading anything.
					if (filesize > 0) {
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(getConnectTimeout());
						connection.setReadTimeout(getReadTimeout());
						bis = new BufferedInputStream(
								connection.getInputStream());
						// Overwrites any existing local file from its start.
						fos = new FileOutputStream(new File(localFilepath));
						int totalBytesRead = 0;
						byte bytes[] = new byte[BYTES_BUFFER_SIZE];
						do {
							if (isCancelled())
								break;
							int bytesRead = bis.read(bytes);
							if (bytesRead == -1)
								break;
							totalBytesRead += bytesRead;
							fos.write(bytes, 0, bytesRead);
							if (isCancelled())
								break;
							// report progress on the first read and every 20th read after it
							if (loopCount++ % 20 != 0)
								continue;
							// While getProgressView returns null, the Messenger-and-text path
							// below is used; a non-null view is shown as a custom notification
							// instead.
							RemoteViews progressView = getProgressView(
									successCount + 1, numTotalFiles,
									totalBytesRead, filesize);
							if (progressView == null) {
								String progress = String.format(
										"Đang tải (%d / %d files)",
										successCount + 1, numTotalFiles);
								kbytes = String.format("%s / %s",
										getStringByteSize(totalBytesRead),
										getStringByteSize(filesize));
								// arg1 holds the bytes received so far, arg2 the expected total,
								// and obj the "file n of m" text.
								Message msge = Message.obtain();
								msge.arg1 = totalBytesRead;
								msge.obj = progress;
								msge.arg2 = filesize;
								try {
									mesenger.send(msge);
								} catch (RemoteException e1) {
									Log.w(getClass().getName(),
											"Exception sending message", e1);
								}
								if (isCancelled()) {
									continue;
								}
								showNotification("Downloading File(s)",
										progress, kbytes);
								continue;
							}
							if (isCancelled()) {
								continue;
							}
							showNotification(progressView, "Downloading File(s)");
						} while (true);
						fos.close();
						bis.close();
						// A cancel leaves the current file partly written and stops the whole
						// loop.
						if (isCancelled()) {
							break;
						}
						// Counts only files read to end of stream; onPostExecute compares this
						// count with numTotalFiles.
						successCount++;
						continue;
					} else {
						failedFiles.put(remoteFilepath, localFilepath);
						continue;
					}
				} catch (Exception exception) {
					// Closes whatever was opened, then records the file as failed and moves on to
					// the next entry.
					try {
						if (fos != null)
							fos.close();
						if (bis != null)
							bis.close();
					} catch (IOException e2) {
					}
					showNotification("Download Failed", "Download Progress",
							"Failed: " + new File(remoteFilepath).getName());
					Log.e("error download file",
							exception + " ***** " + remoteFilepath);
					failedFiles.put(remoteFilepath, localFilepath);
					continue;
				}
			}

			return null;
		}

		/**
		 * When the task is cancelled, this runs in place of onPostExecute, so no final result
		 * message reaches the Messenger.
		 */
		protected void onCancelled() {
			super.onCancelled();
			showNotification("Download Cancelled", "Download Progress",
					"Cancelled");
		}

		/**
		 * obj is "true" only when every queued file succeeded. An empty queue gives 0 == 0 and
		 * also reports "true". stopSelf then leads to onDestroy, which clears isRunning.
		 */
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			Message msge = Message.obtain();
			String msg = "";
			try {
				if (successCount != numTotalFiles) {
					msg = String.format("Finished (%d download(s) failed)",
							numTotalFiles - successCount);
					msge.obj = "false";
				} else {
					msg = "Finished";
					msge.obj = "true";
				}

				mesenger.send(msge);
			} catch (Exception e) {
				e.printStackTrace();
			}

			showNotification("Download Finished", "Download Progress", msg);
			stopSelf();
		}
	}

	/**
	 * Hook for a custom progress layout. The arguments are the 1-based file index, the file count,
	 * the bytes received and the expected bytes.
	 */
	protected RemoteViews getProgressView(int currentNumFile, int totalNumFiles,
			int currentReceivedBytes, int filesize) {

		return null;
	}

	/**
	 * Every call builds a fresh notification under SERVICE_ID, replacing the one shown before.
	 * Tapping it opens MtdActivity.
	 */
	protected void showNotification(String ticker, String title, String content) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent i = new Intent(getApplicationContext(), MtdActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				SERVICE_ID, i, PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(title).setAutoCancel(true).setTicker(ticker)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.setContentText(content)
				.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setColor(Color.GREEN);

		builder.setLights(Color.RED, 3000, 3000);
		builder.setShowWhen(true);
		builder.setContentIntent(pendingIntent);

		// Will display the notification in the notification bar
		notificationManager.notify(SERVICE_ID, builder.build());

	}

	/**
	 * Same as the text version, but the layout comes from the supplied RemoteViews.
	 */
	protected void showNotification(RemoteViews remoteView, String ticker) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		Intent i = new Intent(getApplicationContext(), MtdActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				SERVICE_ID, i, PendingIntent.FLAG_IMMUTABLE);
		builder.setContent(remoteView).setAutoCancel(true).setTicker(ticker)
				.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setColor(Color.GREEN);

		builder.setLights(Color.RED, 3000, 3000);
		builder.setShowWhen(true);
		builder.setContentIntent(pendingIntent);
		notificationManager.notify(SERVICE_ID, builder.build());

	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * cancel(true) also interrupts the worker thread, which ends the read loop at its next
	 * isCancelled check or at a blocked read.
	 */
	public void onDestroy() {
		if (task != null && !task.isCancelled())
			task.cancel(true);
		isRunning = false;
	}

	/**
	 * Milliseconds allowed for opening the connection; getReadTimeout sets the same 10000 ms limit
	 * between reads.
	 */
	protected int getConnectTimeout() {
		return 10000;
	}

	protected int getReadTimeout() {
		return 10000;
	}

	/**
	 * Above 1048576 bytes the size is shown in MB, at 1024 or below in bytes, and otherwise in KB.
	 * For example, 1572864 gives "1.5 MB", exactly 1048576 gives "1024.0 KB", and 2048 gives "2.0
	 * KB".
	 */
	protected String getStringByteSize(int size) {
		return size > 0x100000 ? String.format("%.1f MB", size / 1048576F)
				: size <= 1024 ? String.format("%d B", size)
						: String.format("%.1f KB", size / 1024F);
	}
}
