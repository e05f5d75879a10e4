/*
 * Reacts to package install and removal broadcasts. On install, it finds the table_download row
 * for the new package name, deletes that row, removes the same id from the shared DownloadManager,
 * and then rescans installed apps. On removal, it only rescans installed apps.
 */
package com.belnonex.gameguide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;

public class PackageChangedReceiver extends BroadcastReceiver {

	private GobalObserver gobalObserver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (gobalObserver == null) {
			gobalObserver = GobalObserver.getInstance(context);
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// A package broadcast carries a package: URI, and its scheme-specific part is the bare
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			KKPDBHelper dbHelper = new KKPDBHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db.rawQuery("select * from " + KKPDBHelper.TABLE_DOWNLOAD + " where " + KKPDBHelper.COLUMN_P_PACKAGE_NAME + "=?", new String[] { packageName });
			long downid = 0;
			// The last matching row wins; if no row matches, downid stays 0, and the delete and
			// the remove below target id 0.
			while (cursor.moveToNext()) {
				downid = cursor.getLong(cursor.getColumnIndex(KKPDBHelper.COLUMN_DOWN_ID));
			}
			db.execSQL("delete from " + KKPDBHelper.TABLE_DOWNLOAD + " where " + KKPDBHelper.COLUMN_DOWN_ID + "=?", new String[] { String.valueOf(downid) });
			cursor.close();
			db.close();

			// Runs after the row is deleted and the database is closed, so the local record goes
			// first even if this removal affects nothing.
			gobalObserver.getDownloadManager().remove(downid);
			gobalObserver.getInstalledAppList();

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			gobalObserver.getInstalledAppList();
		}
	}

}
