/*
 * Process-wide Observable singleton that copies download progress from a DownloadManager cursor
 * into table_download and caches the user-installed apps and the apps flagged for update. When the
 * cursor's content changes, the ContentObserver sends a message to mHandler, which calls
 * refreshDownloadApp. That call sets needRefresh and starts RefreshThread once. The thread
 * requeries the cursor, writes each download's total size, bytes so far and status into the row
 * with the same down_id, and notifies observers. The only shared state between the handler and the
 * thread is the volatile needRefresh flag.
 */
package com.belnonex.sdk.adapp.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.sdk.adapp.download.DownloadManager;
import com.belnonex.sdk.adapp.download.DownloadService;
import com.belnonex.sdk.adapp.model.CheckUpdateJSONModel;
import com.belnonex.sdk.common.net.MyGsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class GobalObserver extends Observable {
	/**
	 * Runs for the life of the process, polling needRefresh in a loop without sleeping. Because it
	 * clears the flag before it requeries, a change that arrives during a pass sets the flag again
	 * and causes one more pass.
	 */
	private class RefreshThread extends Thread {
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				if (needRefresh) {
					needRefresh = false;
					mDownloadingCursor.requery();
					mDownloadingCursor.moveToFirst();
					while (!mDownloadingCursor.isAfterLast()) {
						long downID = mDownloadingCursor.getLong(column_down_id);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Cursor querybyidCursor = db.rawQuery("select * from " + KKPDBHelper.TABLE_DOWNLOAD + " where " + KKPDBHelper.COLUMN_DOWN_ID + "=?", new String[] { String.valueOf(downID) });
						// Only downloads that already have a row in table_download are updated;
						// any other download in the cursor is skipped.
						if (querybyidCursor.getCount() != 0) {
							long downTotal = mDownloadingCursor.getLong(column_down_total_size);// 下载Id总大小
							long bytesSoFar = mDownloadingCursor.getLong(column_down_sofar);// 已下载
							long statu = mDownloadingCursor.getLong(column_down_statu);// 当前状态
							db.execSQL("update " + KKPDBHelper.TABLE_DOWNLOAD + " set " + KKPDBHelper.COLUMN_DOWN_TOTAL_SIZE + "=? ," + KKPDBHelper.COLUMN_DOWN_DOWNLOADED_SOFAR + "=?,"
									+ KKPDBHelper.COLUMN_DOWNSTATU + "=?" + " where " + KKPDBHelper.COLUMN_DOWN_ID + "=?",
									new Object[] { downTotal, bytesSoFar, statu, downID });
							// Observable only notifies after setChanged, so each updated row sends
							// one notification to every observer.
							setChanged();
							notifyObservers();
						}
						querybyidCursor.close();
						mDownloadingCursor.moveToNext();
					}
				}
			}
		}
	}

	private static final int CURSOR_CHANGED = 1;
	/**
	 * A Handler built with no Looper binds to the current thread's Looper, so the first
	 * getInstance call must run on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURSOR_CHANGED:
				if (mDownloadingCursor != null) {
					// Inside the anonymous Handler, this refers to the Handler, while
					// refreshDownloadApp locks the GobalObserver itself.
					synchronized (this) {
						refreshDownloadApp();
					}
				}
				break;
			}
		}
	};
	private static GobalObserver mInstance;
	private Context mContext;
	/**
	 * Turns cursor change callbacks into CURSOR_CHANGED messages, so refreshDownloadApp runs on
	 * mHandler's thread.
	 */
	private ContentObserver mCursorObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(CURSOR_CHANGED);
		}
	};

	private DownloadManager mDownloadManager;

	private Cursor mDownloadingCursor;

	private RefreshThread refreshThread;

	// 已安装列表
	private List<ApplicationInfo> installedAppInfos = new ArrayList<ApplicationInfo>();

	private List<CheckUpdateJSONModel> updateApps = new ArrayList<CheckUpdateJSONModel>();

	private int column_down_id;
	private int column_down_sofar;
	private int column_down_statu;
	private int column_down_total_size;
	private KKPDBHelper dbHelper;

	/**
	 * Volatile so that a true written on the handler thread is seen by the RefreshThread loop.
	 */
	private volatile boolean needRefresh = false;

	/**
	 * The steps must run in this order: the column indexes must be read before refreshDownloadApp
	 * starts the thread that uses them, and the observer is registered before the first refresh so
	 * that no later change is missed.
	 */
	private GobalObserver(Context context) {

		synchronized (this) {
			mContext = context;
			dbHelper = new KKPDBHelper(mContext);
			startDownLoadService(mContext);
			mDownloadManager = new DownloadManager(context.getContentResolver(), mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
			// Only downloads shown in the downloads UI are tracked, and setAccessAllDownloads
			// widens the query beyond this app's own downloads.
			DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
			mDownloadingCursor = mDownloadManager.query(baseQuery);
			getColumnIndex(mDownloadingCursor);
			mDownloadingCursor.registerContentObserver(mCursorObserver);
			refreshDownloadApp();
			getInstalledAppList();
		}
	}

	/**
	 * Lazy singleton with no locking; the context from the first call is kept for the life of the
	 * instance.
	 */
	public static GobalObserver getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GobalObserver(context);
		}
		return mInstance;
	}

	public DownloadManager getDownloadManager() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
		}
		return mDownloadManager;
	}

	public List<CheckUpdateJSONModel> getUpdateModes() {

		return updateApps;
	}

	/**
	 * Replaces the earlier list and keeps only models whose isupdate equals 1; for example, inputs
	 * flagged 1, 0 and 1 leave two entries.
	 */
	public void setUpdateMoades(List<CheckUpdateJSONModel> list) {
		updateApps.clear();
		for (CheckUpdateJSONModel model : list) {
			if (model.getIsupdate() == 1) {
				updateApps.add(model);
			}
		}
	}

	/**
	 * 根据包名返回该游戏是否有新版本
	 */
	public boolean hasUpdateVersion(String packageName) {
		boolean status = false;
		// Linear scan by package name that stops at the first match.
		for (CheckUpdateJSONModel app : updateApps) {
			if (app.getPackagename().equals(packageName)) {
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * 查找手机当前游戏
	 */
	public List<ApplicationInfo> getInstalledAppList() {
		// Clears and refills the same list object, so any caller holding the returned list sees it
		// change on the next rescan.
		installedAppInfos.clear();
		List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo info : apps) {
			// Apps with the FLAG_SYSTEM bit clear are kept, which leaves only user-installed apps.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 过滤系统自带程序
				installedAppInfos.add(info);
			}
		}
		return installedAppInfos;
	}

	/**
	 * 根据包名查找是否安装 true 代表当前手机已安装该游戏
	 */
	public boolean isInstaledByPackageName(String packageName) {
		boolean flag = false;
		// Checks only the cached list, so the answer reflects the most recent getInstalledAppList
		// call.
		for (ApplicationInfo installInfo : installedAppInfos) {
			if (packageName.equals(installInfo.packageName)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 得到当前手机已安装应用信息的JSON
	 */
	public String getInstalledAPPInfoJSON() {
		PackageManager pkm = mContext.getPackageManager();
		List<CheckUpdateJSONModel> list = new ArrayList<CheckUpdateJSONModel>();
		// An app uninstalled since the last rescan throws NameNotFoundException and is left out of
		// the JSON.
		for (ApplicationInfo info : installedAppInfos) {
			try {
				CheckUpdateJSONModel model = new CheckUpdateJSONModel();
				String pkn = info.packageName;
				int versionCode = pkm.getPackageInfo(pkn, 0).versionCode;
				model.setPackagename(pkn);
				model.setVersioncode(versionCode);
				list.add(model);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Gson gson = new MyGsonBuilder().createGson();
		// The TypeToken captures the generic List type, so Gson serialises the list with its
		// element type.
		Type type = new TypeToken<List<CheckUpdateJSONModel>>() {
		}.getType();
		return gson.toJson(list, type);
	}

	/**
	 * 跟包名打开app
	 */
	public void openAPPbyPackageName(String packageName) {
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "未安装游戏！", 1500).show();
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		// The launcher query is limited to this package, and the first resolved activity is the
		// one opened.
		List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String launcherPackageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// NEW_TASK is required because mContext may not be an activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName cn = new ComponentName(launcherPackageName, className);
			intent.setComponent(cn);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, "未安装游戏！", 1500).show();
		}
	}

	public void close() {
		mDownloadingCursor.unregisterContentObserver(mCursorObserver);
		mDownloadingCursor.close();
		// Clearing the instance means the next getInstance call builds a new observer with a fresh
		// cursor.
		mInstance = null;
	}

	private void refreshDownloadApp() {
		synchronized (this) {
			this.needRefresh = true;
			// Only the first call starts the thread; later calls only raise the flag.
			if (refreshThread == null) {
				refreshThread = new RefreshThread();
				refreshThread.start();
			}
		}
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
	 * columns.
	 */
	private void getColumnIndex(Cursor cursor) {
		column_down_id = cursor.getColumnIndexOrThrow("_id");
		column_down_sofar = cursor.getColumnIndexOrThrow("bytes_so_far");
		column_down_statu = cursor.getColumnIndexOrThrow("status");
		column_down_total_size = cursor.getColumnIndexOrThrow("total_size");
	}

	private void startDownLoadService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
}
