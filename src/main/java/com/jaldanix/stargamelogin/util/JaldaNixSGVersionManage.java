package com.jaldanix.stargamelogin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;

/**
 * Offers the update when the platform names a newer version than this app's.
 */
public class JaldaNixSGVersionManage {

	public static void lemonGameVersionManage(final Context context, String latestVersion) {
		if (!isNewer(latestVersion, JaldaNix.ClientVersion)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(StarGameRhelper.getStringResIDByName(context, "sg_version_update_title"))
				.setMessage(context.getString(StarGameRhelper.getStringResIDByName(context, "sg_version_update_message"),
						latestVersion))
				.setPositiveButton(StarGameRhelper.getStringResIDByName(context, "sg_version_update_now"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!TextUtils.isEmpty(JaldaNixAdstrack.down_url)) {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JaldaNixAdstrack.down_url)));
								}
							}
						})
				.setNegativeButton(StarGameRhelper.getStringResIDByName(context, "sg_back_cancel"), null)
				.show();
	}

	/** Whether the dotted version a is newer than b, part by part as numbers. */
	static boolean isNewer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = TextUtils.isEmpty(b) ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
