package com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn;

import android.content.Context;
import android.text.TextUtils;

import com.common.parameter.JaldaNixUnionConfig;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.db.sqlite.JaldaNixDBHelper;
import com.listener.ILoginCenterCallbackListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.authorization.twitter.JaldaNixSGTwitterHttpRequest;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.HashMap;

public class JaldaNixSGBtnTwitter {

	/**
	 * Starts Twitter authorization. The progress dialog is shown first and is stopped here only
	 * when the loaded settings are empty.
	 */
	public static void LemonGameLemonbtntwitter(Context context,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		if (JaldaNixAdstrack.oauthConsumerKey_twitter == null) {
			if (!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
					JaldaNixUnionConfig.facebook_channel)) {
				HashMap getmap = JaldaNixDBHelper
						.select_defaultunionConfig_allvalue(
								JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.facebook_channel);
				JaldaNixAdstrack.AppId_fb = getmap.get("number1").toString();
				JaldaNixAdstrack.APPSecret_fb = getmap.get("number2")
						.toString();
				JaldaNixAdstrack.callbackurl_fb = getmap.get("number3")
						.toString();
				// If any loaded value is empty, the spinner is stopped and an error toast is shown
				// before returning.
				if (TextUtils.isEmpty(JaldaNixAdstrack.AppId_fb)
						|| (TextUtils
								.isEmpty(JaldaNixAdstrack.APPSecret_fb) || (TextUtils
								.isEmpty(JaldaNixAdstrack.callbackurl_fb)))) {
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
				return;
			}
		}
		// The listener is kept in JaldaNix and is also passed to the token request.
		JaldaNix.iLemonLoginCenterListener = lemonloginCenterListener;
		JaldaNixSGTwitterHttpRequest.twitterRequestForToken(context, 1,
				lemonloginCenterListener);
	}

}
