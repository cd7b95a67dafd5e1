/*
 * Stand-in for Adjust's SDK, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	public AdjustConfig(Context context, String appToken, String environment) {
	}

	public void setLogLevel(LogLevel level) {
	}
}
