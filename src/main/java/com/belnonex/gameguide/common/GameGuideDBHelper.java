/*
 * Opens the app's SQLite database and defines one favorites table. Creation and every version
 * upgrade run the same routine, which drops the table and recreates it, so moving to a new
 * DBVERSION discards all saved rows. The column name constants are public so other code can build
 * queries and content values against them.
 */
package com.belnonex.gameguide.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能：数据库操作类，创建表字段等操作
 */
public class GameGuideDBHelper extends SQLiteOpenHelper{

    //数据库名
    private static final String DBNAME = "gameguide.db";
    //数据库版本
    private static final int DBVERSION = 3;

    //表参数：表名、表数据
    public static final String TABLE_COLLECT = "table_collect";
    
    /**
     * The autoincrement key is named _id because Android cursor adapters require a column with
     * that name.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_PICSRC = "picsrc";
    public static final String COLUMN_ISCOLLECT = "iscollect";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TITLE = "title";
   
    public GameGuideDBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    /**
     * 创建数据库，调用onUpgrade创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation reuses the upgrade path, passing 1 as the old version.
        onUpgrade(db, 1, DBVERSION);
    }

    /**
     * 版本升级</br>
     * 创建表结构</br>
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	createCollectTable(db);
    }
    
    // 重建收藏表
    private void createCollectTable(SQLiteDatabase db) {
        // Dropping first lets the routine run on a database that already has the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECT);
        db.execSQL("CREATE TABLE " + TABLE_COLLECT + "(" 
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
                + COLUMN_SUMMARY + " TEXT,"
                + COLUMN_PICSRC + " TEXT,"
                + COLUMN_ISCOLLECT + " INTEGER,"
                + COLUMN_PATH + " TEXT,"
                + COLUMN_TITLE + " TEXT"
                + ");");
    }

}
