/*
 * Maps Config objects to and from rows of "ConfigTable" through UserDBUtils, the same way the
 * account adapter does. Here the table and column names are literals. insert stores channel and
 * three number strings. Both queries sort by _id and turn each row into a Config through
 * parserConfig. The deletes remove rows by channel or clear the table. Query errors are printed
 * and swallowed, and the cursor is closed in the finally block.
 */
package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class ConfigTableAdapter{
	private static final String TAG = "ConfigTableAdapter";
	

	/**
	 * 插入纪录
	 * 
	 * @param context
	 * @param config
	 * @return long 返回当前记录的主键ID
	 */
	public static long insert(Context context, com.db.sqlite.Config config) {
		Log.d(TAG, "insert record:" + config.toString());
		ContentValues cv = new ContentValues();

		cv.put("channel", config.getChannel());
		cv.put("number1", config.getNumber1());
		cv.put("number2", config.getNumber2());
		cv.put("number3", config.getNumber3());

		// Returns the value of UserDBUtils.insert, which the doc comment describes as the new
		// row's primary key.
		return UserDBUtils.insert(context, "ConfigTable", cv);
	}
	
	/**
	 * 根据渠道来查询本地化记录
	 * 
	 * @param context
	 * @param channel
	 * @return
	 */
	public static Config queryByChannel(Context context,String channel) {
		Cursor cursor = null;
		Config accountInfo = null;
		try {
			// Sorting by _id in ascending order, together with the overwriting loop below, makes
			// the last-inserted row for the channel win. For example, two rows for "a" give the
			// newer one, and no row gives null.
			cursor = UserDBUtils.query(context, "ConfigTable", null, "channel = ?",
					new String[] { channel }, null, null, "_id");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					accountInfo = parserConfig(cursor);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accountInfo;
	}
	
	/**
	 * 转换成相应的对象
	 * 
	 * @param cursor
	 * @return
	 */
	private static Config parserConfig(Cursor cursor) {
	    // All three numbers are read and kept as strings, and no parsing is done.
	    Config cfg = new Config();

		cfg.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
		cfg.setNumber1(cursor.getString(cursor.getColumnIndex("number1")));
		cfg.setNumber2(cursor.getString(cursor.getColumnIndex("number2")));
		cfg.setNumber3(cursor.getString(cursor.getColumnIndex("number3")));
		
		return cfg;
	}
	
	/**
	 * 查询全部记录
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Config> query(Context context) {

		Cursor cursor = null;
		ArrayList<Config> configsList = new ArrayList<Config>();

		try {
			cursor = UserDBUtils.query(context, "ConfigTable", null,
					null, null, null, null, AccountInfo.ID);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					configsList.add(parserConfig(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            
			if (cursor != null) {
				cursor.close();
			}
		}

		return configsList;
	}	
	
	/**
	 * 删除本地化记录
	 * 
	 * @param context
	 * @param channel
	 * @return
	 */
	public static long deleteByChannel(Context context, String channel) {
		Log.d(TAG, "deleteByConfigInfoChannel: " + channel);
		// Removes every row whose channel equals the bound argument.
		return UserDBUtils.delete(context, "ConfigTable", "channel= ?", new String[] { channel });
	}

	/**
	 * 数据清除
	 * 
	 * @param context
	 * @return
	 */
	public static long delete(Context context) {
		Log.d(TAG, "delete");
		// Null where clause and arguments clear the whole table.
		return UserDBUtils.delete(context, "ConfigTable",
				null, null);
	}
	
}
