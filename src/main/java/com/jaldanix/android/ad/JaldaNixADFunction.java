/*
 * Sends Adjust attribution events and starts Facebook app-event logging. Each Adjust method reads
 * its event token from the static fields of JaldaNixAdstrack and does nothing while that token is
 * null or empty, so events only go out after those fields are set.
 */
package com.jaldanix.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.common.log.StarGameLog;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class JaldaNixADFunction {
	public static final String TAG = JaldaNixADFunction.class.getSimpleName();
	
	public static void FBInit(Context context) {
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		AppEventsLogger.activateApp(context);
	}

    public static void AdjustLogin() {
        if (!TextUtils.isEmpty(JaldaNixAdstrack.AdjustEventToken)) {
            AdjustEvent adjustEvent = new AdjustEvent(JaldaNixAdstrack.AdjustEventToken);
            Adjust.trackEvent(adjustEvent);
            StarGameLog.i("Adjust Login Function");
        }
    }

    public static void AdjustRegist() {
        if (!TextUtils.isEmpty(JaldaNixAdstrack.AdjustRegistEventToken)) {
            AdjustEvent adjustEvent = new AdjustEvent(JaldaNixAdstrack.AdjustRegistEventToken);
            Adjust.trackEvent(adjustEvent);
            StarGameLog.i("Adjust Regist Function");
        }
    }

    public static void AdjustPurchase(String pay_amount, String pay_currency) {

        if (!TextUtils.isEmpty(JaldaNixAdstrack.AdjustPurchaseEventToken)) {

            AdjustEvent adjustEvent = new AdjustEvent(JaldaNixAdstrack.AdjustPurchaseEventToken);

            // The amount arrives as text: "4.99" becomes revenue 4.99 in pay_currency, while a
            // non-numeric amount makes parseDouble throw NumberFormatException before any event is
            // tracked.
            adjustEvent.setRevenue(Double.parseDouble(pay_amount), pay_currency);

            Adjust.trackEvent(adjustEvent);
        }
    }

}
