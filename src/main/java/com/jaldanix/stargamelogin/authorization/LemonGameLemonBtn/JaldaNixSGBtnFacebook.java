/*
 * Starts Facebook login from a button press. The app id, secret and callback url are cached in
 * static fields of JaldaNixAdstrack. While the id is null, they are read from the default union
 * config table for the Facebook channel. If that read is unavailable or incomplete, the spinner
 * stops, an error toast is shown and the call returns. Once the values are in place, the listener
 * is stored in JaldaNix and a JaldaNixSGFaceBookHttpAuthorizationObject dialog is shown.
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
import com.jaldanix.stargamelogin.authorization.JaldaNixSGFaceBookHttpAuthorizationObject;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.HashMap;

/**
 * LemonGame FaceBook 授权按钮
 * 
 */
public class JaldaNixSGBtnFacebook {

	public static void LemonGameLemonbtnfacebook(final Context context,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		// Only the id is tested, so once it is set later calls skip the table and reuse the cached
		// secret and callback url.
		if (JaldaNixAdstrack.AppId_fb == null) {
			if (!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
					JaldaNixUnionConfig.facebook_channel)) {
				HashMap getmap = JaldaNixDBHelper
						.select_defaultunionConfig_allvalue(
								JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.facebook_channel);
				// Keys number1, number2 and number3 hold the id, secret and callback url in that
				// order.
				JaldaNixAdstrack.AppId_fb = getmap.get("number1").toString();
				JaldaNixAdstrack.APPSecret_fb = getmap.get("number2")
						.toString();
				JaldaNixAdstrack.callbackurl_fb = getmap.get("number3")
						.toString();
				// All three values must be non-empty. Otherwise the spinner started above is
				// stopped, an error toast is shown, no dialog opens and the next tap loads again.
				if (TextUtils.isEmpty(JaldaNixAdstrack.AppId_fb)
						|| (TextUtils
								.isEmpty(JaldaNixAdstrack.APPSecret_fb) || (TextUtils
								.isEmpty(JaldaNixAdstrack.callbackurl_fb)))) {
					// Only the id is cleared, since it alone gates the reload.
					JaldaNixAdstrack.AppId_fb = null;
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
		// The listener is kept in JaldaNix as well as passed to the dialog.
		JaldaNix.iLemonLoginCenterListener = lemonloginCenterListener;
		// The cast requires context to be an Activity.
		JaldaNixSGFaceBookHttpAuthorizationObject authorizationObject = new JaldaNixSGFaceBookHttpAuthorizationObject(
				(Activity) context, lemonloginCenterListener);
		authorizationObject.show();
	}


}
