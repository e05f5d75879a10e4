/*
 * Provides the bundled gameguide.db as a writable database. On the first open it copies the asset
 * into a db folder under Constants.SDFilePath, then opens that file read-write and keeps the
 * handle so close() can release it.
 */
package com.belnonex.sdk.adapp.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnonex.gameguide.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SourceDBManager {
	private Context context;
	private final int BUFFER_SIZE = 1024;
	private SQLiteDatabase database;

	public SourceDBManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取到做好的数据库的数据库操作对象
	 * @return 数据库的数据库操作对象
	 */
	public SQLiteDatabase openDatabase() {
		File dbFilePath = new File(Constants.SDFilePath+"db/gameguide.db");

		if (!dbFilePath.exists()) { // 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
			try {
				File dbDir = new File(Constants.SDFilePath+"db/");
				Log.i("pmsPaht", "pmsPaht: "+dbDir.getPath());
				dbDir.mkdirs();
				
				try (InputStream is = context.getAssets().open("gameguide.db"); // 欲导入的数据库
						FileOutputStream fos = new FileOutputStream(dbFilePath)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// read returns -1 at the end of the stream, so the loop copies chunks of up to
					// BUFFER_SIZE bytes until the asset is used up.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}

					fos.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a partial copy is removed, so the next open imports again
				dbFilePath.delete();
			}
		}
		database = SQLiteDatabase.openDatabase(dbFilePath.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	public void close() {
		// Stays null until openDatabase has run, so calling close first does nothing.
		if (database != null) {
			database.close();
		}
	}
}
