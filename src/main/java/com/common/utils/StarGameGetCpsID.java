package com.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel (CPS) id from the manifest's StarGameCpsId meta-data.
 */
public class StarGameGetCpsID {

	/** The id, or -1 when the manifest has none. */
	public static int getCPSID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey("StarGameCpsId")) {
				return info.metaData.getInt("StarGameCpsId");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
