/*
 * Stand-in for Taiwan Mobile's ad tracker, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.taiwanmobile.pt.adp.tracker;

import android.content.Context;

public class Tracker {

	private static final Tracker INSTANCE = new Tracker();

	public static Tracker getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String profileId) {
	}

	public void install() {
	}
}
