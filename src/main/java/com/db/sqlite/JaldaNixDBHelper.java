/*
 * Opens the SQLite database "account_db" at version 1 and creates three tables on first open. Two
 * tables share one account schema, and the third holds config numbers keyed by channel. Each
 * instance method opens the database itself and runs one insert, query, count, update or delete.
 * Methods that return a Cursor leave closing it to the caller. The static config readers go
 * through JaldaNix.db, not Instance, so that field must hold a helper before they are called.
 */
package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldanix.android.JaldaNix;

import java.util.HashMap;

public class JaldaNixDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "account_db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Each select_lemonaccount_Cursor call overwrites this field, and nothing in this class closes
	 * the cursor it held before.
	 */
	public static Cursor account_cursor; // 账号信息

	public static JaldaNixDBHelper Instance;

	/**
	 * Being synchronized keeps two threads from each creating a helper on the first call.
	 */
	public static synchronized JaldaNixDBHelper getInstance(Context context) {
		if (Instance == null) {
			Instance = new JaldaNixDBHelper(context);
		}
		return Instance;
	}

	public JaldaNixDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public JaldaNixDBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	public JaldaNixDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// "if not exists" lets this statement run again without error. All five account columns
		// are not null, so inserting a null field breaks the constraint and throws.
		String sql_lemon_account = "Create table if not exists "
				+ "TABLE_NAME_LEMON_ACCOUNT" + "("

				+ "_id integer primary key autoincrement,"

				+ "type text not null," + "nick text not null,"
				+ "account text not null," + "pwd text not null,"
				+ "user_id text not null)";
		String sql_lemon_accounttwice = "Create table if not exists "
				+ "TABLE_NAME_LEMON_ACCOUNTTWICE" + "("

				+ "_id integer primary key autoincrement,"

				+ "type text not null," + "nick text not null,"
				+ "account text not null," + "pwd text not null,"
				+ "user_id text not null)";
		
		// segment and channel are required, while the three number columns may be null.
		String sql_unionConfig = "Create table if not exists "
				+ "TABLE_NAME_UNIONCONFIG" + "("

				+ "_id integer primary key autoincrement,"

				+ "segment text not null,"
		        +"channel text not null,"
		        +"number1 text ,"
		        +"number2 text ,"
		        +"number3 text )";
		db.execSQL(sql_lemon_account);
		db.execSQL(sql_lemon_accounttwice);
		db.execSQL(sql_unionConfig);
	}

	/**
	 * This method is empty, so raising the version changes no existing tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insert_lemonaccount_pwd(String type, String nick,
			String account, String pwd, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		// Values are bound to the ? placeholders in the order type, nick, account, pwd, user_id.
		db.execSQL("insert into "
				+ "TABLE_NAME_LEMON_ACCOUNT"
				+ "(type,nick,account,pwd,user_id) values(?,?,?,?,?)",
				new String[] { type, nick, account, pwd, user_id });
	}

	/**
	 * The argument is matched against the user_id column.
	 */
	public void delete_lemonaccount_name(String name) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { name };
		db.delete("TABLE_NAME_LEMON_ACCOUNT", whereClause,
				whereArgs);
	}

	public Cursor select_lemonaccount() {
		SQLiteDatabase db = getReadableDatabase();
		// The cursor stays open, and the caller must close it.
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null,
				null, null, null, null, null);
		return cursor;
	}

	public long count_lemonaccount() {
		// queryNumEntries counts the rows without handing a cursor to the caller.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "TABLE_NAME_LEMON_ACCOUNT");
	}

	public void delete_lemonaccount() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("TABLE_NAME_LEMON_ACCOUNT", null, null);
	}

	public Cursor select_lemonaccount_Cursor() {
		SQLiteDatabase db = getReadableDatabase();
		account_cursor = db.query("TABLE_NAME_LEMON_ACCOUNT",
				null, null, null, null, null, null);
		return account_cursor;
	}

	/**
	 * Returns true when no row has this user_id, so true means the account is absent. An empty
	 * table gives true.
	 */
	public boolean isHaveLemonColumn(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null,
				"user_id=?", new String[] { user_id }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count == 0;
	}
	/**
	 * Same check as above but on the account column: true means no row has this name.
	 */
	public boolean isHaveLemonColumnName(String user_name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNT", null,
				"account=?", new String[] { user_name }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count == 0;
	}
	/**
	 * Returns how many rows were deleted, which is 0 when none matched.
	 */
	public int delete_lemonaccount(String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { user_id };
		int num = db.delete("TABLE_NAME_LEMON_ACCOUNT",
				whereClause, whereArgs);
		return num;
	}

	public boolean updateLemonData(String type, String nick,
			String account, String pwd, String user_id) {
		// The update succeeds here because getReadableDatabase normally returns the same writable
		// database.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", user_id);
		int num = db.update("TABLE_NAME_LEMON_ACCOUNT", values,
				"user_id=?", new String[] { user_id });
		// True only when exactly one row matched. For example, two rows with the same user_id are
		// both updated but return false.
		return num == 1;
	}

	public void insert_lemonaccount_pwdTwice(String type, String nick,
			String account, String pwd, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("insert into "
				+ "TABLE_NAME_LEMON_ACCOUNTTWICE"
				+ "(type,nick,account,pwd,user_id) values(?,?,?,?,?)",
				new String[] { type, nick, account, pwd, user_id });
	}

	public Cursor select_lemonaccountTwice() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNTTWICE",
				null, null, null, null, null, null);
		return cursor;
	}

	public long count_lemonaccountTwice() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "TABLE_NAME_LEMON_ACCOUNTTWICE");
	}

	public boolean updateLemonDataTwice(String type, String nick,
			String account, String pwd, String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", user_id);
		// With no where clause every row in the table is overwritten, so this returns true only
		// when the table holds exactly one row.
		int num = db.update("TABLE_NAME_LEMON_ACCOUNTTWICE",
				values, null, null);
		return num == 1;
	}

	public Cursor select_lemonaccountTwice_Cursor() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor accounttwice_cursor = db.query(
				"TABLE_NAME_LEMON_ACCOUNTTWICE", null, null, null,
				null, null, null);
		return accounttwice_cursor;
	}

	/**
	 * Returns the last row's values under the keys type, nick, name, pwd and userid, with the
	 * account column stored as "name". The inner while loop uses up the cursor on the first pass
	 * of the outer loop, so later passes add nothing. Three rows give row 3's values, and an empty
	 * table gives an empty map.
	 */
	public HashMap select_lemonaccountTwiceNick() {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_LEMON_ACCOUNTTWICE",
				null, null, null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor == null) {
				break;
			}
			while (cursor.moveToNext()) {
				int nameColumnIndex_type = cursor.getColumnIndex("type");
				int nameColumnIndex_nick = cursor.getColumnIndex("nick");
				int nameColumnIndex_name = cursor.getColumnIndex("account");
				int nameColumnIndex_pwd = cursor.getColumnIndex("pwd");
				int nameColumnIndex_userid = cursor.getColumnIndex("user_id");

				String db_type = cursor.getString(nameColumnIndex_type);
				String db_nick = cursor.getString(nameColumnIndex_nick);
				String db_name = cursor.getString(nameColumnIndex_name);
				String db_pwd = cursor.getString(nameColumnIndex_pwd);
				String db_userid = cursor.getString(nameColumnIndex_userid);
				map.put("type", db_type);
				map.put("nick", db_nick);
				map.put("name", db_name);
				map.put("pwd", db_pwd);
				map.put("userid", db_userid);

			}
		}
		cursor.close();
		return map;
	}

	public void delete_lemonaccountTwice() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("TABLE_NAME_LEMON_ACCOUNTTWICE", null, null);
	}

	/**
	 * Returns the number of rows removed for this user_id.
	 */
	public int delete_lemonaccountTwice(String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "user_id=?";
		String[] whereArgs = { user_id };
		int num = db.delete("TABLE_NAME_LEMON_ACCOUNTTWICE",
				whereClause, whereArgs);
		return num;
	}
	
	public Cursor select_account_unionConfig() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_UNIONCONFIG",
				null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * Only channel filters the rows, and only the three number columns are returned. The caller
	 * must close the cursor.
	 */
	public Cursor select_defaultaccount_unionConfig(String segment,String channel) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_UNIONCONFIG",
				new String[]{"number1","number2","number3"}, "channel=?",
				new String[] { channel }, null, null, null);
		return cursor;
	}
	
	/**
	 * Reads through JaldaNix.db and returns number1 to number3 of the last matching row. No match
	 * or any exception gives an empty map, and the cursor is closed in the finally block.
	 */
	public static HashMap select_defaultunionConfig_allvalue(String segment,String channel) {
		Cursor unionConfig = null;
		HashMap map = new HashMap();
		try {
			unionConfig =  JaldaNix.db.select_defaultaccount_unionConfig(segment, channel);
			for (int i = 0; i < unionConfig.getCount(); i++) {
				if (unionConfig == null) {
					break;
				}
				while (unionConfig.moveToNext()) {
					int nameColumnIndex_num1 = unionConfig.getColumnIndex("number1");
					int nameColumnIndex_num2 = unionConfig.getColumnIndex("number2");
					int nameColumnIndex_num3 = unionConfig.getColumnIndex("number3");

					String db_num1 = unionConfig.getString(nameColumnIndex_num1);
					String db_num2 = unionConfig.getString(nameColumnIndex_num2);
					String db_num3 = unionConfig.getString(nameColumnIndex_num3);

					map.put("number1", db_num1);
					map.put("number2", db_num2);
					map.put("number3", db_num3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (unionConfig != null) {
				unionConfig.close();
			}
		}
		return map;
		
	}
	
	public static void getStringFromMap(String segment,String channel,String str1,String str2,String str3) {
	 
		String a,b,c = null;
		HashMap map = select_defaultunionConfig_allvalue(segment,channel);
		a = (String) map.get("number1");
		b = (String) map.get("number2");
		c = (String) map.get("number3");
		
	}
	
	
	/**
	 * True means no row exists yet for this channel, so a caller can choose between insert and
	 * update.
	 */
	public boolean isHaveColumn(String segment,String channel) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_UNIONCONFIG", new String[]{"number1","number2","number3"},
				"channel=?", new String[] { channel }, null, null, null);
		
		int count = cursor.getCount();
		cursor.close();
		return count == 0;
	}
	
	/**
	 * Only the number columns are changed. The result is true only when exactly one row has the
	 * channel, so two rows for one channel return false.
	 */
	public boolean updateData(String segment,String channel, String number1, String number2, String number3) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("number1", number1);
		values.put("number2", number2);
		values.put("number3", number3);
		int num = db.update("TABLE_NAME_UNIONCONFIG", values,
				"channel=?", new String[] { channel });
		return num == 1;
	}
	
	/**
	 * No existing-row check is made here, so calling this twice for one channel leaves two rows.
	 */
	public void insert_account_unionConfig(String segment,String channel, String number1, String number2,
			String number3) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("insert into "
				+ "TABLE_NAME_UNIONCONFIG"
				+ "(segment,channel,number1,number2,number3) values(?,?,?,?,?)",
				new String[] { segment, channel, number1, number2, number3 });
	}


}
