/*
 * Stand-in for Facebook's SDK (app events), an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void activateApp(Context context, String applicationId) {
	}
}
