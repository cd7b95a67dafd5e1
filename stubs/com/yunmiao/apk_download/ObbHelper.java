/*
 * Stand-in for the outside download library com.yunmiao.apk_download, which no registry serves:
 * a small working replacement. Knows where the game's data file (OBB) lives and where it comes from.
 */
package com.yunmiao.apk_download;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class ObbHelper {

	private static final ObbHelper INSTANCE = new ObbHelper();

	private String obbPath;
	private int version;
	private String url;

	public static ObbHelper getInstance() {
		return INSTANCE;
	}

	public void onCreate(Context context) {
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			version = 1;
		}
		File dir = context.getObbDir();
		if (dir == null) { // no shared storage mounted
			dir = new File(context.getFilesDir(), "obb");
		}
		dir.mkdirs();
		obbPath = new File(dir, "main." + version + "." + context.getPackageName() + ".obb").getPath();
	}

	public String getObbPath() {
		return obbPath;
	}

	/** The OBB version this build of the app expects: its versionCode. */
	public int getVersion() {
		return version;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
