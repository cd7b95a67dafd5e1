package com.jaldanix.android.iap.googleinapp.util;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
