/*
 * Maps Account objects to and from rows of the account table through UserDBUtils, using the column
 * names in AccountInfo. insert copies five fields into ContentValues. Both queries sort rows by
 * the primary key and turn each row into an Account through parserOrder. The deletes remove rows
 * by user id or clear the table. Query errors are printed and swallowed, so callers get null or an
 * empty list instead of an exception, and the cursor is closed in the finally block.
 */
package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class AccountTableAdapter{
	private static final String TAG = "AccountTableAdapter";
	

	/**
	 * 插入纪录
	 * 
	 * @param context
	 * @param account
	 * @return long 返回当前记录的主键ID
	 */
	public static long insert(Context context, com.db.sqlite.Account account) {
		Log.d(TAG, "insert record:" + account.toString());
		ContentValues cv = new ContentValues();

		cv.put(AccountInfo.TYPE, account.getType());
		cv.put(AccountInfo.NICK, account.getNick());
		cv.put(AccountInfo.ACCOUNT, account.getAccount());
		cv.put(AccountInfo.PWD, account.getPwd());
		cv.put(AccountInfo.USERID,account.getUser_id());

		// Returns whatever UserDBUtils.insert returns, which the doc comment describes as the new
		// row's primary key.
		return UserDBUtils.insert(context, AccountInfo.ACCOUNT_TABLE, cv);
	}
	
	/**
	 * 根据用户的ID来查询本地化记录
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static Account queryByOrderId(Context context,String userId) {
		Cursor cursor = null;
		Account accountInfo = null;
		try {
			// Rows come back sorted by _id in ascending order, which decides which row the loop
			// below keeps.
			cursor = UserDBUtils.query(context, AccountInfo.ACCOUNT_TABLE, null, AccountInfo.USERID + " = ?",
					new String[] { userId }, null, null, AccountInfo.ID);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Each row overwrites accountInfo, so the result is the last match. For example,
				// rows with _id 3 and 7 for one userId give the row with _id 7. No match gives
				// null.
				while (!cursor.isAfterLast()) {
					accountInfo = parserOrder(cursor);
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
	private static Account parserOrder(Cursor cursor) {
	    // Columns are found by name, so their order in the table does not matter. A missing column
	    // gives index -1, and getString then fails.
	    Account account = new Account();

		account.setType(cursor.getString(cursor.getColumnIndex(AccountInfo.TYPE)));
		account.setNick(cursor.getString(cursor.getColumnIndex(AccountInfo.NICK)));
		account.setAccount(cursor.getString(cursor.getColumnIndex(AccountInfo.ACCOUNT)));
		account.setPwd(cursor.getString(cursor.getColumnIndex(AccountInfo.PWD)));
		account.setUser_id(cursor.getString(cursor.getColumnIndex(AccountInfo.USERID)));
		
		return account;
	}
	
	/**
	 * 查询全部记录
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Account> query(Context context) {

		Cursor cursor = null;
		// The list is created before the query, so no rows or an error both give an empty list,
		// never null.
		ArrayList<Account> accountsList = new ArrayList<Account>();

		try {
			cursor = UserDBUtils.query(context, AccountInfo.ACCOUNT_TABLE, null,
					null, null, null, null, AccountInfo.ID);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					accountsList.add(parserOrder(cursor));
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

		return accountsList;
	}	
	
	/**
	 * 删除本地化记录
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static long deleteByUserId(Context context, String userId) {
		Log.d(TAG, "deleteByAccountInfoUserId: " + userId);
		// userId is bound to the placeholder rather than joined into the SQL text.
		return UserDBUtils.delete(context, AccountInfo.ACCOUNT_TABLE, AccountInfo.USERID
				+ "= ?", new String[] { userId });
	}
	
	/**
	 * 数据清除
	 * 
	 * @param context
	 * @return
	 */
	public static long delete(Context context) {
		Log.d(TAG, "delete");
		// A null where clause and null arguments delete every row in the table.
		return UserDBUtils.delete(context, AccountInfo.ACCOUNT_TABLE,
				null, null);
	}
	
}
