/*
 * Broadcast receiver for download and package events. When a download completes, it looks up the
 * matching row in table_download by download id, rebuilds the expected APK path in the public
 * Downloads folder, and opens the package installer for it. A click on a download notification
 * opens the system downloads screen. Package added or removed broadcasts make the shared
 * GobalObserver rescan installed apps.
 */
package com.belnonex.gameguide.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Fetched lazily on the first broadcast; getInstance returns the process-wide singleton, so
	 * every receiver instance shares the same observer.
	 */
	private GobalObserver gobalObserver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (gobalObserver == null) {
			gobalObserver = GobalObserver.getInstance(context);
		}
		Bundle bundle = intent.getExtras();
		// Defaults to 0 when the extra is missing, so the lookup below then matches only a row
		// whose down_id is 0.
		long downId = bundle.getLong("extra_download_id", 0);
		Log.w(getClass().getSimpleName(), String.valueOf(downId));
		// 如果是下载完成动作
		if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {

			KKPDBHelper dbHelper = new KKPDBHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor querybyidCursor = db.rawQuery("select * from " + KKPDBHelper.TABLE_DOWNLOAD + "  where " + KKPDBHelper.COLUMN_DOWN_ID + "=?",
					new String[] { String.valueOf(downId) });
			String pName = "";
			String pVersion = "";
			// The loop keeps the last row read, so if several rows share one download id, the name
			// and version of the final row decide the file.
			if (querybyidCursor.getCount() != 0) {
				while (querybyidCursor.moveToNext()) {
					pName = querybyidCursor.getString(querybyidCursor.getColumnIndex(KKPDBHelper.COLUMN_P_NAME));
					pVersion = querybyidCursor.getString(querybyidCursor.getColumnIndex(KKPDBHelper.COLUMN_P_VERSION));
				}
				// The file name is the stored name and version joined by an underscore; for
				// example, name Foo and version 1.2 give Foo_1.2.apk in the public Downloads
				// directory.
				File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pName + "_" + pVersion + ".apk");
				if (f.exists()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed because the activity is started from a receiver context
					// rather than from an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					context.startActivity(i);
				} else {
					Toast.makeText(context, "找不到安装文件", 1500).show();
				}
			}
			// The cursor and database are closed on both paths of the download-complete branch,
			// including when no row matched.
			querybyidCursor.close();
			db.close();
		} else if (intent.getAction().equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
			// If no activity handles the downloads-screen action, the ActivityNotFoundException is
			// swallowed and the click does nothing.
			try {
				Intent i = new Intent("android.intent.action.VIEW_DOWNLOADS");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {

			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// Only the cached installed-app list is refreshed; table_download is left unchanged
			// here.
			gobalObserver.getInstalledAppList();
		}
	}
}
