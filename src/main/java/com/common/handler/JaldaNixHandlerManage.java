/*
 * Creates, once, a main-thread Handler stored in JaldaNix.LemonGameHandler, which does UI work and
 * starts tracking and ad SDKs when messages with codes from JaldaNixHandlerMessageNum arrive. The
 * UI cases take their target object from msg.obj. The SDK cases read their keys from static fields
 * of JaldaNixAdstrack and skip the work when a key they need is empty. The Context given to the
 * first call is captured by the handler and used for every later message, and several cases cast
 * it to Activity, so it must be one. The Chartboost and Adjust cases queue follow-up messages on
 * the separate start and resume handlers held by JaldaNix.
 */
package com.common.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.common.log.StarGameLog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.authorization.twitter.JaldaNixSGTwitterHttpAuthorizationObject;
import com.jaldanix.stargamelogin.util.JaldaNixSGVersionManage;
import com.taiwanmobile.pt.adp.tracker.Tracker;

public class JaldaNixHandlerManage {

	public static void LemonGame_HandlerManage(final Context context) {

		// Later calls find the handler already set and return without change, so a different
		// context passed then is ignored.
		if (JaldaNix.LemonGameHandler == null) {
			// Binding to the main looper makes every case run on the UI thread, whichever thread
			// sends the message.
			JaldaNix.LemonGameHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					switch (msg.what) {

					case JaldaNixHandlerMessageNum.DIALOG_DISMISS: {

						Dialog dialog = (Dialog) msg.obj;
						if (dialog != null) {
							// hide() keeps the dialog alive, so the same object can later be sent
							// with DIALOG_SHOW and shown again.
							dialog.hide();
						}

						break;
					}
					
					case JaldaNixHandlerMessageNum.VERSION_UPDATE: {
						
						if(!TextUtils.isEmpty(JaldaNixAdstrack.latest_version)){
							JaldaNixSGVersionManage.lemonGameVersionManage(context, JaldaNixAdstrack.latest_version);
						}
	
						break;
					}

					case JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS: {

						PopupWindow popupWindow = (PopupWindow) msg.obj;
						popupWindow.dismiss();

						break;
					}

					case JaldaNixHandlerMessageNum.DIALOG_SHOW: {

						Dialog dialog = (Dialog) msg.obj;
						dialog.show();

						break;
					}
					
					case JaldaNixHandlerMessageNum.TWITTER_OAUTH_DIALOG_SHOW: {

						// msg.obj must hold the authorization URL as a String, and the dialog
						// reports its result to the login center's listener.
						String url = (String) msg.obj;	
						
						JaldaNixSGTwitterHttpAuthorizationObject twitterHttpAuthorizationObject = new JaldaNixSGTwitterHttpAuthorizationObject((Activity) context,url,JaldaNixSGLoginCenter.ilemonLoginCenterListener);
						twitterHttpAuthorizationObject.show();

						break;
					}
					
					case JaldaNixHandlerMessageNum.NOTICE_SHOW: {

						// Uses the context carried in the message, not the one captured when the
						// handler was created.
						Context sgContext = (Context) msg.obj;
						JaldaNix.getInstance().lemonNotice(sgContext);
		
						break;
					}
					
					case JaldaNixHandlerMessageNum.APPSFLYER_MSG: {
						
						if(!TextUtils.isEmpty(JaldaNixAdstrack.devKey)){
							AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(), JaldaNixAdstrack.devKey );
							StarGameLog.e("appsflyer onCreate");
							
						}
	
						break;
					}
					
					case JaldaNixHandlerMessageNum.CHARTBOOST_MSG: {
						
						if(!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppId) && !TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppSignature)){
							
							Chartboost.startWithAppId((Activity) context, JaldaNixAdstrack.chartboostAppId, JaldaNixAdstrack.chartboostAppSignature);
	
							Chartboost.onCreate((Activity) context);
							StarGameLog.e("chartboost onCreate");
							
							// obtainMessage only sets the code. Sending through
							// LemonGameHandlerStart and LemonGameHandlerResume makes those
							// handlers the target, so the start and resume codes are handled there
							// and not by this switch, which has no case for them.
							Message chartboostStarMsg = JaldaNix.LemonGameHandler.obtainMessage(JaldaNixHandlerMessageNum.CHARTBOOST_START_MSG);
							Message chartboostResumeMsg = JaldaNix.LemonGameHandler.obtainMessage(JaldaNixHandlerMessageNum.CHARTBOOST_RESUME_MSG);
							// Placed at the front of the start queue so it runs before messages
							// already waiting there.
							JaldaNix.LemonGameHandlerStart.sendMessageAtFrontOfQueue(chartboostStarMsg);
							JaldaNix.LemonGameHandlerResume.sendMessage(chartboostResumeMsg);
	
						}
	
						break;
					}
					
					case JaldaNixHandlerMessageNum.TRACK_MSG: {
						
						if(!TextUtils.isEmpty(JaldaNixAdstrack.trackerProfileId)){
							
							Tracker.getInstance().init(context, JaldaNixAdstrack.trackerProfileId);
						    Tracker.getInstance().install();
						    StarGameLog.e("track onCreate");
						}

						break;
					}
					
					case JaldaNixHandlerMessageNum.GOOGLECONVERSIONTRACK_MSG: {
						
						if(!TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_conversionId) && !TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_label) && !TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_value) && !TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable)){
							
							// isRepeatable is matched exactly, so "true" gives true, while "TRUE"
							// or "yes" gives false.
							AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), JaldaNixAdstrack.GoogleConversionTrackingSdk_conversionId, JaldaNixAdstrack.GoogleConversionTrackingSdk_label, JaldaNixAdstrack.GoogleConversionTrackingSdk_value, JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable.equals("true")); 
							StarGameLog.e("GoogleConversionTrackingSdk onCreate");
						}

						break;
					}
					
					case JaldaNixHandlerMessageNum.ADJUST_MSG: {
						
						String appToken = JaldaNixAdstrack.AdjustAppToken;
						String environment;
						// Only the exact string "false" selects the sandbox; "true" or any other
						// value selects production, and both get verbose logging.
						if(JaldaNixAdstrack.AdjustEnvironment.equals("false")){
							environment = AdjustConfig.ENVIRONMENT_SANDBOX;
						}else{
							environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
						}
						AdjustConfig config = new AdjustConfig(context, appToken, environment);
						config.setLogLevel(LogLevel.VERBOSE);
						Adjust.onCreate(config);
						StarGameLog.e("adjust onCreate");
						
						Message adjustResumeMsg = JaldaNix.LemonGameHandler.obtainMessage(JaldaNixHandlerMessageNum.ADJUST_RESUME_MSG);
						JaldaNix.LemonGameHandlerResume.sendMessage(adjustResumeMsg);
	
						break;
					}
					
					default: {

						break;
					}

					}
				}

			};
		}

	}
}
