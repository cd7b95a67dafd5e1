package com.common.log;

import android.util.Log;

/**
 * The SDK's log: silent until init(true).
 */
public class StarGameLog {

	private static final String TAG = "StarGame";
	private static boolean enabled = false;

	public static void init(boolean enable) {
		enabled = enable;
	}

	public static void i(Object msg) {
		i(TAG, msg);
	}

	public static void i(String tag, Object msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(Object msg) {
		e(TAG, msg);
	}

	public static void e(String tag, Object msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(Object msg) {
		d(TAG, msg);
	}

	public static void d(String tag, Object msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
