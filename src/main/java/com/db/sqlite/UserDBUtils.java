package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Insert, query and delete on the tables of UserDBOpenHelper's database.
 */
public class UserDBUtils {

	private static UserDBOpenHelper helper;

	private static synchronized UserDBOpenHelper helper(Context context) {
		if (helper == null) {
			helper = new UserDBOpenHelper(context.getApplicationContext());
		}
		return helper;
	}

	/** Returns the new row's id, or -1. */
	public static long insert(Context context, String table, ContentValues values) {
		return helper(context).getWritableDB().insert(table, null, values);
	}

	public static Cursor query(Context context, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return helper(context).getReadableDB().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** Returns how many rows were deleted. */
	public static long delete(Context context, String table, String whereClause, String[] whereArgs) {
		return helper(context).getWritableDB().delete(table, whereClause, whereArgs);
	}
}
