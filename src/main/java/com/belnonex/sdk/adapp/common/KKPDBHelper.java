/*
 * SQLite helper for kkp.db, which holds the single table table_download. Each row links a
 * package's name, version, package name, URL and icon to a download id and records its total size,
 * bytes so far and status.
 */
package com.belnonex.sdk.adapp.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KKPDBHelper extends SQLiteOpenHelper {

	/**
	 * Holds the DownloadManager id; the receivers and GobalObserver match rows by this column.
	 */
	public static final String COLUMN_DOWN_ID = "down_id";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_P_ID = "p_id";
	public static final String COLUMN_P_VERSION = "p_version";
	public static final String COLUMN_P_NAME = "p_name";
	public static final String COLUMN_DOWN_URL = "down_url";
	public static final String COLUMN_DOWN_P_ICON = "p_icon";

	public static final String COLUMN_DOWN_DOWNLOADED_SOFAR = "downloaded_sofar";

	public static final String COLUMN_DOWN_TOTAL_SIZE = "total_size";

	public static final String COLUMN_DOWNSTATU = "down_statu";

	public static final String COLUMN_P_PACKAGE_NAME = "p_package_name";

	public static final String TABLE_DOWNLOAD = "table_download";

	private static final String DBNAME = "kkp.db";

	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes table_download.
	 */
	private static final int DBVERSION = 3;

	public KKPDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database is built by the same path as an upgrade, so both produce the same
		// table.
		onUpgrade(db, 1, DBVERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade ignores the two version numbers and drops and recreates the table, so all
		// stored download rows are lost.
		createDownLoadTable(db);
	}

	private void createDownLoadTable(SQLiteDatabase db) {
		String dropsql = "DROP TABLE IF EXISTS " + TABLE_DOWNLOAD;
		db.execSQL(dropsql);

		String sql = "CREATE TABLE " + TABLE_DOWNLOAD + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_P_ID + " TEXT," + COLUMN_P_VERSION + " TEXT," + COLUMN_P_NAME + " TEXT," + COLUMN_DOWN_URL
				+ " TEXT," + COLUMN_DOWN_P_ICON + " TEXT," + COLUMN_P_PACKAGE_NAME + " TEXT," + COLUMN_DOWN_ID + " INTEGER," + COLUMN_DOWN_TOTAL_SIZE + " INTEGER," + COLUMN_DOWN_DOWNLOADED_SOFAR
				+ " INTEGER," + COLUMN_DOWNSTATU + " INTEGER);";
		db.execSQL(sql);
	}
}
