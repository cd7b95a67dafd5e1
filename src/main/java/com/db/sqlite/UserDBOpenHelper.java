/*
 * Opens the SDK's SQLite database, creating the config and account tables on first open and adding
 * the account table on an upgrade to version 2. getWritableDB and getReadableDB each open their
 * connection once and then return the same cached handle.
 */
package com.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 创建用户信息数据库
 *
 */
public class UserDBOpenHelper extends SQLiteOpenHelper{
    /** sdk所使用总数据库 名称*/
    private static final String USER_DATABASE_NAME = "gamesdkdemo"+".db";
    /** sdk所使用总数据库 版本*/
    private static final int USER_DATABASE_VERSION = 2;
    
    static final private String TAG="UserDBOpenHelper";
    
    /**
     * Stays null until the first successful open through getWritableDB.
     */
    private SQLiteDatabase writeSQLiteDatabase;
    private SQLiteDatabase readSQLiteDatabase;
    
    public UserDBOpenHelper(Context context) {
        this(context, USER_DATABASE_NAME, null, USER_DATABASE_VERSION);
    }
    
	public UserDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}	
	

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// A fresh install gets both tables here; an existing version-1 file gets the account table
		// from onUpgrade instead.
		db.execSQL(ConfigInfo.CREATE_TABLE_STR.toString());
		db.execSQL(AccountInfo.CREATE_TABLE_STR.toString());
		createUserConfigDb(db);
	}
	
	private void createUserConfigDb(SQLiteDatabase db){
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"oldVersion = "+oldVersion+" newVersion = "+newVersion);
		// Only the target version is checked: an upgrade to 2 runs the account-table statement,
		// and any other target changes nothing.
		if(newVersion == 2){
			db.execSQL(AccountInfo.CREATE_TABLE_STR.toString());
		}	
		
	}
	
	/**
     * 获取可写数据库
     */
    public SQLiteDatabase getWritableDB() {
        try {
            // After a SQLiteException the field stays null, so null is returned and the next call
            // tries to open again.
            if (writeSQLiteDatabase == null) {
                writeSQLiteDatabase = super.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "getWritableDB error");
        }
        return writeSQLiteDatabase;
    }
    
    /**
     * 获取只读数据库
     */
    public SQLiteDatabase getReadableDB() {
        try {
            if (readSQLiteDatabase == null) {
                readSQLiteDatabase = super.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "getReadableDB error");
        }
        return readSQLiteDatabase;
    }


}
