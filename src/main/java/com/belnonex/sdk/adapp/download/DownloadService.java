/*
 * Runs downloads on one HandlerThread. onStartCommand and every change to the downloads table post
 * runPending, which claims pending rows one by one and fetches each with download. Every status
 * change goes through update's check on the current status, so a row that DownloadManager pauses
 * or removes partway through makes the next update fail, and the work stops. The service's own
 * progress writes also reach its observer, so runPending runs again after each download and picks
 * up rows queued in the meantime.
 */
package com.belnonex.sdk.adapp.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches DownloadManager's pending downloads over HTTP, one at a time on its own thread, and
 * tells the app of each one that ends with android.intent.action.DOWNLOAD_COMPLETE.
 */
public class DownloadService extends Service {
	private HandlerThread mThread;
	private Handler mHandler;
	private ContentObserver mObserver;
	/**
	 * Kept as one instance so that schedule can remove a queued copy before posting it again.
	 */
	private Runnable mRunPending = new Runnable() {
		@Override
		public void run() {
			runPending();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread("DownloadService");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		// A new download or a resume is a change to the table: look for pending ones again.
		mObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				schedule();
			}
		};
		getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, false, mObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		schedule();
		// START_STICKY asks the system to restart the service after it is killed, and that restart
		// calls schedule again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		mThread.quit();
		super.onDestroy();
	}

	private void schedule() {
		// Removing first keeps at most one runPending queued, however many change notices arrive
		// while a download holds the thread.
		mHandler.removeCallbacks(mRunPending);
		mHandler.post(mRunPending);
	}

	private void runPending() {
		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null,
				DownloadManager.COLUMN_STATUS + "=?", new String[] { String.valueOf(DownloadManager.STATUS_PENDING) },
				DownloadManager.COLUMN_ID);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
			String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
			String destination = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESTINATION));
			ContentValues running = new ContentValues();
			running.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
			running.put(DownloadManager.COLUMN_BYTES_SO_FAR, 0);
			// Only a row that is still pending is claimed; one paused or removed since the query
			// is skipped. bytes_so_far goes back to 0, and the FileOutputStream in download
			// truncates any earlier file.
			if (update(id, DownloadManager.STATUS_PENDING, running)) {
				download(id, uri, new File(destination));
			}
		}
		cursor.close();
	}

	/**
	 * Stops, keeping what it has, as soon as the download is no longer running: paused or
	 * removed.
	 */
	private void download(long id, String uri, File destination) {
		ContentValues values = new ContentValues();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			// Any status other than 200 fails the download. For example, a 404 is thrown, caught
			// below, and turns the row to failed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			}
			// getContentLength gives -1 when the server sends no length, and that -1 is stored as
			// the total.
			values.put(DownloadManager.COLUMN_TOTAL_SIZE, connection.getContentLength());
			if (!update(id, DownloadManager.STATUS_RUNNING, values)) {
				connection.disconnect();
				return;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				long sofar = 0;
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
					sofar += count;
					values.clear();
					values.put(DownloadManager.COLUMN_BYTES_SO_FAR, sofar);
					// A failed update means the row is no longer running. Returning here skips the
					// final update and the broadcast, and the finally block closes the file with
					// the bytes it has so far.
					if (!update(id, DownloadManager.STATUS_RUNNING, values)) {
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			values.clear();
			values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is deleted only on an I/O error, never on a pause or a removal.
			destination.delete();
			values.clear();
			values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
		}
		// This update is also guarded by the running status. A row paused or removed after its
		// last chunk gets neither the new status nor the broadcast.
		if (update(id, DownloadManager.STATUS_RUNNING, values)) {
			Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
			intent.setPackage(getPackageName());
			intent.putExtra("extra_download_id", id);
			sendBroadcast(intent);
		}
	}

	/**
	 * Updates the download only while it still has the given status.
	 */
	private boolean update(long id, int status, ContentValues values) {
		return getContentResolver().update(DownloadProvider.CONTENT_URI, values,
				DownloadManager.COLUMN_ID + "=? and " + DownloadManager.COLUMN_STATUS + "=?",
				new String[] { String.valueOf(id), String.valueOf(status) }) > 0;
	}
}
