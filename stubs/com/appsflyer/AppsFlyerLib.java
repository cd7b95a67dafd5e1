/*
 * Stand-in for AppsFlyer's SDK, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String devKey) {
	}
}
