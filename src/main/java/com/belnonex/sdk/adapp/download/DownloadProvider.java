/*
 * Stores downloads in one SQLite table behind a ContentProvider. Every query, insert, update and
 * delete goes to that table, whatever uri it is given. Each write announces a change on
 * CONTENT_URI, which DownloadService's observer and any cursor returned by query listen to. The
 * table is built from DownloadManager's column names when the database file is first created.
 */
package com.belnonex.sdk.adapp.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Home of DownloadManager's table; every change is told to CONTENT_URI's observers.
 */
public class DownloadProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.belnonex.dtcqgl.downloads/my_downloads");
	private static final String TABLE = "downloads";
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty upgrade step: the schema comes only from onCreate, which runs
		// when the database file is first made.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + "(" + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ DownloadManager.COLUMN_URI + " TEXT," + DownloadManager.COLUMN_DESTINATION + " TEXT,"
						+ DownloadManager.COLUMN_TITLE + " TEXT," + DownloadManager.COLUMN_STATUS + " INTEGER,"
						+ DownloadManager.COLUMN_BYTES_SO_FAR + " INTEGER," + DownloadManager.COLUMN_TOTAL_SIZE + " INTEGER,"
						+ DownloadManager.COLUMN_PACKAGE + " TEXT);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors watch CONTENT_URI itself, the same uri that notifyChange uses, so they hear of
		// every write made here.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// The change is announced even when the insert fails. SQLiteDatabase.insert then gives -1,
		// and the returned uri ends in -1, which DownloadManager.enqueue parses as the id.
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row. The change is announced even when the count is 0.
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The count is the number of rows that matched the selection. DownloadManager and
		// DownloadService use it to tell whether a status guard held.
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
