/*
 * Stand-in for the outside download library com.yunmiao.apk_download, which no registry serves:
 * a small working replacement. Keeps the download's progress in a SQLite database so that a stopped
 * download goes on from where it stopped.
 */
package com.yunmiao.apk_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper {

	private static final String DB_NAME = "apk_download.db";
	private static final DBHelper INSTANCE = new DBHelper();
	private static String dbPath;

	private Context context;
	private SQLiteOpenHelper helper;

	public static DBHelper getInstance() {
		return INSTANCE;
	}

	public static String getDbPath() {
		return dbPath;
	}

	public synchronized void onCreate(Context context) {
		this.context = context.getApplicationContext();
		dbPath = this.context.getDatabasePath(DB_NAME).getPath();
		open();
	}

	private void open() {
		if (helper != null) {
			helper.close();
		}
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table file_info(url text, length integer, progress integer, version integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The saved download, or an empty one for the URL last set on ObbHelper. */
	public synchronized FileInfo getFileInfo() {
		if (!new File(dbPath).exists()) {
			open(); // the database file was deleted (a wrong MD5): start again from nothing
		}
		Cursor c = helper.getReadableDatabase().rawQuery("select url, length, progress, version from file_info", null);
		try {
			if (c.moveToFirst()) {
				return new FileInfo(c.getString(0), c.getLong(1), c.getLong(2), c.getInt(3));
			}
		} finally {
			c.close();
		}
		return new FileInfo(ObbHelper.getInstance().getURL(), 0, 0, 0);
	}

	public synchronized void save(FileInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("url", info.getUrl());
		cv.put("length", info.getLength());
		cv.put("progress", info.getProgress());
		cv.put("version", info.getVersion());
		db.delete("file_info", null, null);
		db.insert("file_info", null, cv);
	}
}
