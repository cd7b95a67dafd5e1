/*
 * Stand-in for Google Play services' advertising id, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	/** The id a device gives when ad tracking is limited: all zeros. */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {

		public String getId() {
			return "00000000-0000-0000-0000-000000000000";
		}
	}
}
