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
	 * when the settings are missing or empty.
	 */
	public static void LemonGameLemonbtntwitter(Context context,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		if (JaldaNixAdstrack.oauthConsumerKey_twitter == null) {
			if (!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
					JaldaNixUnionConfig.twitter_channel)) {
				HashMap getmap = JaldaNixDBHelper
						.select_defaultunionConfig_allvalue(
								JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.twitter_channel);
				JaldaNixAdstrack.oauthConsumerKey_twitter = getmap.get("number1").toString();
				JaldaNixAdstrack.oauthConsumerSecret_twitter = getmap.get("number2")
						.toString();
				JaldaNixAdstrack.oauthCallback_twitter = getmap.get("number3")
						.toString();
				// If any loaded value is empty, the spinner is stopped and an error toast is shown
				// before returning; the key is loaded again on the next tap.
				if (TextUtils.isEmpty(JaldaNixAdstrack.oauthConsumerKey_twitter)
						|| (TextUtils
								.isEmpty(JaldaNixAdstrack.oauthConsumerSecret_twitter) || (TextUtils
								.isEmpty(JaldaNixAdstrack.oauthCallback_twitter)))) {
					JaldaNixAdstrack.oauthConsumerKey_twitter = null;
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
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixMyToast.showMessage(context,
						JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
				return;
			}
		}
		// The listener is kept in JaldaNix and is also passed to the token request.
		JaldaNix.iLemonLoginCenterListener = lemonloginCenterListener;
		JaldaNixSGTwitterHttpRequest.twitterRequestForToken(context, 1,
				lemonloginCenterListener);
	}

}
