package com.belnonex.sdk.adapp.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The app's own download manager: downloads live in DownloadProvider's table and
 * DownloadService fetches them. Status numbers follow the callers: 1 pending, 2 running,
 * 4 paused, 8 successful, 16 failed.
 */
public class DownloadManager {
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_DESTINATION = "destination";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";
	public static final String COLUMN_TOTAL_SIZE = "total_size";
	public static final String COLUMN_PACKAGE = "package";

	private ContentResolver mResolver;
	private String mPackageName;
	private boolean mAccessAllDownloads = false;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/**
	 * true shows every download in the table, false only those this package enqueued.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_DESTINATION, request.mDestination);
		values.put(COLUMN_TITLE, request.mTitle == null ? null : request.mTitle.toString());
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_BYTES_SO_FAR, 0);
		values.put(COLUMN_TOTAL_SIZE, -1);
		values.put(COLUMN_PACKAGE, mPackageName);
		Uri uri = mResolver.insert(DownloadProvider.CONTENT_URI, values);
		return Long.parseLong(uri.getLastPathSegment());
	}

	/**
	 * The cursor is told of every change to the downloads.
	 */
	public Cursor query(Query query) {
		if (mAccessAllDownloads) {
			return mResolver.query(DownloadProvider.CONTENT_URI, null, null, null, COLUMN_ID);
		}
		return mResolver.query(DownloadProvider.CONTENT_URI, null, COLUMN_PACKAGE + "=?",
				new String[] { mPackageName }, COLUMN_ID);
	}

	/**
	 * Drops the downloads; DownloadService stops one that is running.
	 */
	public int remove(long... ids) {
		int count = 0;
		for (long id : ids) {
			count += mResolver.delete(DownloadProvider.CONTENT_URI, COLUMN_ID + "=?",
					new String[] { String.valueOf(id) });
		}
		return count;
	}

	public void pauseDownload(long id) {
		setStatus(id, STATUS_PAUSED, STATUS_PENDING, STATUS_RUNNING);
	}

	/**
	 * The download starts again from its first byte.
	 */
	public void resumeDownload(long id) {
		setStatus(id, STATUS_PENDING, STATUS_PAUSED, STATUS_PAUSED);
	}

	private void setStatus(long id, int status, int from1, int from2) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status);
		mResolver.update(DownloadProvider.CONTENT_URI, values,
				COLUMN_ID + "=? and " + COLUMN_STATUS + " in (?,?)",
				new String[] { String.valueOf(id), String.valueOf(from1), String.valueOf(from2) });
	}

	public static class Query {
		/**
		 * Every download this manager enqueues shows in the downloads UI, so all are kept.
		 */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			return this;
		}
	}

	public static class Request {
		private Uri mUri;
		private String mDestination;
		private CharSequence mTitle;

		public Request(Uri uri) {
			mUri = uri;
		}

		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			mDestination = new File(dir, subPath).getPath();
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}
	}
}
