/*
 * Stand-in for Adjust's SDK, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.adjust.sdk;

public class Adjust {

	public static void onCreate(AdjustConfig config) {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void trackEvent(AdjustEvent event) {
	}
}
