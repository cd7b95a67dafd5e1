package com.common.https;

import android.content.Context;

import com.jaldanix.android.JaldaNixUtil;

/**
 * A POST whose answer is read as text.
 */
public class StarGameHttpsUtil {

	/** Posts the body (a form) to the URL and returns the answer, or "" when the request fails. */
	public static String HttpsPost(Context context, String url, String body) {
		try {
			return JaldaNixUtil.send(url, "POST", body, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
