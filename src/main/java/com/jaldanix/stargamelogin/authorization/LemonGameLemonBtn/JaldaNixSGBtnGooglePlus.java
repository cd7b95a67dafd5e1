/*
 * Starts Google sign-in from a button press. The client id, API key and redirect URI are cached in
 * static fields of JaldaNixAdstrack, which JaldaNixSGGoogleHttpAuthoOjbect reads to spot the
 * redirect. While the client id is null they are loaded from the default union config table for
 * the Google Plus channel, and a failed or incomplete load ends the call with an error toast.
 * After that, a sign-in URL is built and shown in the web dialog.
 */
package com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.parameter.JaldaNixUnionConfig;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.db.sqlite.JaldaNixDBHelper;
import com.listener.ILoginCenterCallbackListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.authorization.googleplus.JaldaNixSGGoogleHttpAuthoOjbect;
import com.jaldanix.stargamelogin.authorization.googleplus.JaldaNixSGGoogleHttpRequest;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.HashMap;

public class JaldaNixSGBtnGooglePlus {

	public static void LemonGameLemonbtngoogleplus(Context context,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		// Only the client id gates loading; after a good load, later calls reuse all three cached
		// values.
		if (JaldaNixAdstrack.googleClientId == null) {
			if (!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
					JaldaNixUnionConfig.googleplus_channel)) {
				HashMap getmap = JaldaNixDBHelper
						.select_defaultunionConfig_allvalue(
								JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.googleplus_channel);
				// number1 to number3 map to client id, API key and redirect URI.
				JaldaNixAdstrack.googleClientId = getmap.get("number1")
						.toString();
				JaldaNixAdstrack.googleApiKey = getmap.get("number2").toString();
				JaldaNixAdstrack.googleRedirectUri = getmap.get("number3")
						.toString();
				// If any of the three values is empty, the spinner is stopped and an error toast
				// is shown before returning; the next tap loads again.
				if (TextUtils.isEmpty(JaldaNixAdstrack.googleClientId)
						|| (TextUtils.isEmpty(JaldaNixAdstrack.googleApiKey) || (TextUtils
								.isEmpty(JaldaNixAdstrack.googleRedirectUri)))) {
					JaldaNixAdstrack.googleClientId = null;
					JaldaNixProgressDialogUtil.getInstance()
							.stopProgressDialog();
					JaldaNixMyToast
							.showMessage(
									context,
									JaldaNixSGLanguageManage
											.LemonGameLanguageFunctionIsError(context));
					return;
				}
			} else {
				// When isHaveColumn returns true nothing is read and the call fails with the same
				// toast.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixMyToast.showMessage(context,
						JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
				return;
			}
		}
		String googleloginurl = JaldaNixSGGoogleHttpRequest.requestForCode(
				context, lemonloginCenterListener);
		// The progress dialog started above stays on; the web dialog stops it when its page
		// finishes.
		JaldaNixSGGoogleHttpAuthoOjbect googleplusdialog = new JaldaNixSGGoogleHttpAuthoOjbect(
				(Activity) context, googleloginurl, lemonloginCenterListener);
		googleplusdialog.show();
	}
}
