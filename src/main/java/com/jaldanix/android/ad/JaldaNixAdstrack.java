/*
 * Holds ad-tracking settings as mutable static fields and sends the ads-configuration request
 * carrying device and client identifiers. initGet_adsTrack fills a class-wide bundle, keeps the
 * listener and starts a JaldaNixInitThread, returning without waiting. get_adsTrack builds a
 * separate bundle with the same keys and posts it itself through
 * JaldaNix.getInstance().asyncRequest. JaldaNixADFunction reads the Adjust token fields and skips
 * any event whose token is still null or empty.
 */
package com.jaldanix.android.ad;

import android.content.Context;
import android.os.Bundle;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.StarGameDeviceUtil;
import com.listener.IInitCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class JaldaNixAdstrack {
	/**
	 * All three Adjust event tokens start null, so no Adjust event is sent until they are
	 * assigned.
	 */
	public static String AdjustAppToken=null;
	public static String AdjustEnvironment=null;
	public static String AdjustEventToken=null;
	public static String AdjustRegistEventToken=null;
    public static String AdjustPurchaseEventToken=null;
	public static String APPSecret_fb;
	public static String AppId_fb;
	public static String AdId_fb;
	public static String callbackurl_fb;
	public static String GoogleConversionTrackingSdk_conversionId;
	public static String GoogleConversionTrackingSdk_label;
	public static String GoogleConversionTrackingSdk_isRepeatable;
	public static String GoogleConversionTrackingSdk_value;
	public static String chartboostAppId;
	public static String chartboostAppSignature;
	public static String oauthCallback_twitter;
	public static String oauthConsumerKey_twitter;
	public static String oauthConsumerSecret_twitter;

    public static String trackerProfileId;
    public static String google_play_key;

    public static String devKey;
    public static String googleClientId = null;
    public static String googleApiKey = null;
    public static String googleRedirectUri = null;

	public static String latest_version="";
	public static String game_from;
	public static String show_name = "";
	public static String down_url;
	public static int delay_time = 3000;
    public static String lm_logshow = "true";
    public static String purchaseType = "web";
    public static ArrayList<String> phoneAreaCodeArr = new ArrayList<String>();
    public static ArrayList<String> areaCodeArr = new ArrayList<String>();
    public static int LemonRsaORNot = 1;
	
	/**
	 * Last listener passed to initGet_adsTrack; each call replaces it, and it is package-private
	 * so other classes in this package can reach it.
	 */
	static IInitCallbackListener callbackListener;
	/**
	 * Shared by every initGet_adsTrack call: a repeat call overwrites the same keys in this one
	 * bundle instead of building a new one.
	 */
	static Bundle bundle = new Bundle();
	
	public static void initGet_adsTrack(Context context,String game_id,String union_id,String action,
			IInitCallbackListener listener){
		
		callbackListener = listener;
		// Count of one, handed only to the new thread; this method never awaits it, so it returns
		// as soon as the thread starts.
		CountDownLatch connectionReady = new CountDownLatch(1);
		bundle.putString("domain", game_id);
		StarGameDeviceUtil.getMobID(context);
		bundle.putString("mob_id", StarGameDeviceUtil.getMobID(context));
		bundle.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
		// Read at call time; if LMGoogleID is still null, the key is stored with a null value.
		bundle.putString("udid2", JaldaNix.LMGoogleID);
		bundle.putString("SDKVersion", "Android1.2");
		bundle.putString("clientVersion", JaldaNix.ClientVersion);
		bundle.putString("cpsid", union_id);
		bundle.putString("action", action);
		bundle.putString("user_lang", JaldaNix.User_Lang);
		StarGameLog.i("domain:" + game_id);
		StarGameLog.i("udid:" + StarGameDeviceUtil.getLocalDeviceId(context));
		StarGameLog.i("SDKVersion:Android1.2");
		StarGameLog.i("clientVersion"+":"+ JaldaNix.ClientVersion);
		StarGameLog.i("union_id" + ":" + union_id);
		StarGameLog.i("action" + ":" + action);
		StarGameLog.i("user_lang" + ":" + JaldaNix.User_Lang);
		StarGameLog.i(JaldaNixURLMessage.ADS_CONFIGURATION);
		
		// The init request itself is sent by JaldaNixInitThread using the shared bundle
		Thread t = new JaldaNixInitThread(connectionReady);
        t.start();
        
	}

	/**
	 * The local bundle shadows the static one, so this request neither reads nor changes what
	 * initGet_adsTrack prepared.
	 */
	public static void get_adsTrack(Context context,String game_id,String union_id,String action) {
		Bundle bundle = new Bundle();
		bundle.putString("domain", game_id);
		String mob_id = StarGameDeviceUtil.getMobID(context);
	    bundle.putString("mob_id", StarGameDeviceUtil.getMobID(context));
	    bundle.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
	    bundle.putString("udid2", JaldaNix.LMGoogleID);
	    bundle.putString("SDKVersion", "Android1.2");
	    bundle.putString("clientVersion", JaldaNix.ClientVersion);
	    bundle.putString("cpsid", union_id);
	    bundle.putString("action", action);
	    bundle.putString("user_lang", JaldaNix.User_Lang);
		StarGameLog.i("domain:" + game_id);
		StarGameLog.i("mob_id:" + mob_id);
		StarGameLog.i("udid:" + StarGameDeviceUtil.getLocalDeviceId(context));
		StarGameLog.i("SDKVersion:Android1.2");
		StarGameLog.i("clientVersion"+":"+ JaldaNix.ClientVersion);
		StarGameLog.i("union_id" + ":" + union_id);
		StarGameLog.i("action" + ":" + action);
		StarGameLog.i(JaldaNixURLMessage.ADS_CONFIGURATION);
		
		// Sent as a POST to the endpoint constant; the listener only logs the status code and
		// body, and the three exception callbacks are empty, so a failed request leaves nothing in
		// the log.
		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.ADS_CONFIGURATION, bundle, "POST", new IRequestListener(){

			@Override
			public void onComplete(int statusCode, String response,
					String statusMessage) {
				// The log prefix marks the result as coming from a request made outside init.
				StarGameLog.i("非init广告请求：" + statusCode);
				StarGameLog.i("非init广告请求：" + response);
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
			}
		});
	    
	}
}
