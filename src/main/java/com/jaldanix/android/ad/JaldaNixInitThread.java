package com.jaldanix.android.ad;

import android.os.Handler;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.JaldaNix;
import com.listener.IRequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the game's configuration from the platform with the shared init bundle, keeps it in
 * JaldaNixAdstrack's fields and in the union config table, starts the configured ad SDKs and
 * reports to the init listener (0 on success).
 */
public class JaldaNixInitThread extends Thread {

	private final CountDownLatch connectionReady;

	public JaldaNixInitThread(CountDownLatch connectionReady) {
		this.connectionReady = connectionReady;
	}

	@Override
	public void run() {
		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.ADS_CONFIGURATION, JaldaNixAdstrack.bundle, "POST",
				new IRequestListener() {

					@Override
					public void onComplete(int code, String message, String data) {
						StarGameLog.i("init广告请求：" + code);
						if (code == 0) {
							try {
								apply(new JSONObject(data));
							} catch (JSONException e) {
								code = -1;
								message = e.getMessage();
							}
						}
						finish(code, message);
					}

					@Override
					public void onIOException(IOException e) {
						finish(-2, e.getMessage());
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						finish(-3, e.getMessage());
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						finish(-4, e.getMessage());
					}
				});
	}

	private void finish(int code, String message) {
		connectionReady.countDown();
		if (JaldaNixAdstrack.callbackListener != null) {
			JaldaNixAdstrack.callbackListener.onComplete(code, message);
		}
	}

	private static void apply(JSONObject c) {
		JaldaNixAdstrack.AdjustAppToken = c.optString("AdjustAppToken", null);
		JaldaNixAdstrack.AdjustEnvironment = c.optString("AdjustEnvironment", "false");
		JaldaNixAdstrack.AdjustEventToken = c.optString("AdujustEventToken", null);
		JaldaNixAdstrack.AdjustRegistEventToken = c.optString("AdujustRegistEventToken", null);
		JaldaNixAdstrack.AdjustPurchaseEventToken = c.optString("AdjustPurchaseEventToken", null);
		JaldaNixAdstrack.AppId_fb = c.optString("AppId_fb", null);
		JaldaNixAdstrack.APPSecret_fb = c.optString("APPSecret_fb", null);
		JaldaNixAdstrack.AdId_fb = c.optString("AdId_fb", null);
		JaldaNixAdstrack.callbackurl_fb = c.optString("callbackurl_fb", null);
		JaldaNixAdstrack.GoogleConversionTrackingSdk_conversionId = c.optString("GoogleConversionTrackingSdk_conversinId", null);
		JaldaNixAdstrack.GoogleConversionTrackingSdk_label = c.optString("GoogleConversionTrackingSdk_label", null);
		JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable = c.optString("GoogleConversionTrackingSdk_isRepeatable", null);
		JaldaNixAdstrack.GoogleConversionTrackingSdk_value = c.optString("GoogleConversionTrackingSdk_value", null);
		JaldaNixAdstrack.chartboostAppId = c.optString("chartboostAppId", null);
		JaldaNixAdstrack.chartboostAppSignature = c.optString("chartboostAppSignature", null);
		JaldaNixAdstrack.oauthCallback_twitter = c.optString("oauthCallback_twitter", null);
		JaldaNixAdstrack.oauthConsumerKey_twitter = c.optString("oauthConsumerKey_twitter", null);
		JaldaNixAdstrack.oauthConsumerSecret_twitter = c.optString("oauthConsumerSecret_twitter", null);
		JaldaNixAdstrack.trackerProfileId = c.optString("trackerProfileId", null);
		JaldaNixAdstrack.google_play_key = c.optString("google_play_key", null);
		JaldaNixAdstrack.devKey = c.optString("devKey", null);
		JaldaNixAdstrack.googleClientId = c.optString("googleClientId", null);
		JaldaNixAdstrack.googleApiKey = c.optString("googleApiKey", null);
		JaldaNixAdstrack.googleRedirectUri = c.optString("googleRedirectUri", null);
		JaldaNixAdstrack.latest_version = c.optString("latest_version", "");
		JaldaNixAdstrack.game_from = c.optString("game_from", null);
		JaldaNixAdstrack.show_name = c.optString("show_name", "");
		JaldaNixAdstrack.down_url = c.optString("down_url", null);
		JaldaNixAdstrack.delay_time = c.optInt("delay_time", JaldaNixAdstrack.delay_time);
		JaldaNixAdstrack.lm_logshow = c.optString("lm_logshow", JaldaNixAdstrack.lm_logshow);
		JaldaNixAdstrack.purchaseType = c.optString("purchaseType", JaldaNixAdstrack.purchaseType);
		JaldaNixAdstrack.phoneAreaCodeArr = list(c.optJSONArray("phoneAreaCodeArr"));
		JaldaNixAdstrack.areaCodeArr = list(c.optJSONArray("areaCodeArr"));

		store(JaldaNixUnionConfig.facebook_channel, JaldaNixAdstrack.AppId_fb, JaldaNixAdstrack.APPSecret_fb,
				JaldaNixAdstrack.callbackurl_fb);
		store(JaldaNixUnionConfig.googleplus_channel, JaldaNixAdstrack.googleClientId, JaldaNixAdstrack.googleApiKey,
				JaldaNixAdstrack.googleRedirectUri);
		store(JaldaNixUnionConfig.googleplay_channel, JaldaNixAdstrack.google_play_key, "", "");
		store(JaldaNixUnionConfig.twitter_channel, JaldaNixAdstrack.oauthConsumerKey_twitter,
				JaldaNixAdstrack.oauthConsumerSecret_twitter, JaldaNixAdstrack.oauthCallback_twitter);
		store(JaldaNixUnionConfig.chartboost_channel, JaldaNixAdstrack.chartboostAppId,
				JaldaNixAdstrack.chartboostAppSignature, "");
		store(JaldaNixUnionConfig.appsFlyer_channel, JaldaNixAdstrack.devKey, "", "");
		store(JaldaNixUnionConfig.PartyTrack_channel, JaldaNixAdstrack.trackerProfileId, "", "");

		Handler handler = JaldaNix.LemonGameHandler;
		handler.sendEmptyMessage(JaldaNixHandlerMessageNum.APPSFLYER_MSG);
		handler.sendEmptyMessage(JaldaNixHandlerMessageNum.CHARTBOOST_MSG);
		handler.sendEmptyMessage(JaldaNixHandlerMessageNum.TRACK_MSG);
		handler.sendEmptyMessage(JaldaNixHandlerMessageNum.GOOGLECONVERSIONTRACK_MSG);
		if (JaldaNixAdstrack.AdjustAppToken != null && JaldaNixAdstrack.AdjustAppToken.length() > 0) {
			handler.sendEmptyMessage(JaldaNixHandlerMessageNum.ADJUST_MSG);
		}
		if (JaldaNix.LemonGameHandlerResume != null && JaldaNixAdstrack.AdId_fb != null) {
			JaldaNix.LemonGameHandlerResume.sendMessage(Message.obtain(JaldaNix.LemonGameHandlerResume,
					JaldaNixHandlerMessageNum.FB_AD_MSG));
		}
		handler.sendEmptyMessage(JaldaNixHandlerMessageNum.VERSION_UPDATE);
	}

	private static ArrayList<String> list(JSONArray array) {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			values.add(array.optString(i));
		}
		return values;
	}

	/** One channel's settings in the union config table, number1 to number3 as the buttons read them. */
	private static void store(String channel, String number1, String number2, String number3) {
		if (number1 == null) {
			return;
		}
		JaldaNixDBHelper db = JaldaNix.db;
		if (db.isHaveColumn(JaldaNixUnionConfig.segment, channel)) {
			db.insert_account_unionConfig(JaldaNixUnionConfig.segment, channel, number1, nz(number2), nz(number3));
		} else {
			db.updateData(JaldaNixUnionConfig.segment, channel, number1, nz(number2), nz(number3));
		}
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}
}
