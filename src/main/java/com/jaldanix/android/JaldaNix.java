/*
 * Entry point of a game SDK. `init` reads the CPS id from the manifest, fills the shared static
 * configuration and starts the database, logging, ad and analytics modules, so it must run before
 * any other call. The `StarGameon*` hooks are meant to mirror the host Activity's lifecycle: they
 * create handlers, forward pause, stop and destroy to Chartboost and Adjust, hide and restore the
 * floating window, and release resources. Payment either opens a web purchase page or drives
 * Google Play in-app billing: query the inventory, consume the purchase, then report it to the
 * server through `asyncRequest`. That method runs HTTP on a worker thread and, when switched on,
 * wraps the parameters in a signed ticket. Login state, ids, price data and listeners all live in
 * static fields shared by these methods.
 */
package com.jaldanix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.common.handler.JaldaNixHandlerManage;
import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.language.JaldaNixLanguageEnv;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.resource.StarGameRhelper;
import com.common.rsa.JaldaNixRsa;
import com.common.rsa.JaldaNixTicket;
import com.common.utils.StarGameDeviceUtil;
import com.common.utils.StarGameGetCpsID;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.db.sqlite.JaldaNixDBHelper;
import com.facebook.appevents.AppEventsLogger;
import com.listener.IGoogleInAppPurchaseV3Listener;
import com.listener.IInitCallbackListener;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IPurchaseListener;
import com.listener.IRequestListener;
import com.listener.IRequestWithoutTicketListener;
import com.listener.IWebPersonCenterListener;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.bluepay.JaldaNixBluePay;
import com.jaldanix.android.iap.googleinapp.JaldaNixGoogleInAppPurchaseV3;
import com.jaldanix.android.iap.googleinapp.JaldaNixGooglePlayV3Activity;
import com.jaldanix.android.iap.googleinapp.googleverify.JaldaNixGooglePurchaseVerify;
import com.jaldanix.android.iap.googleinapp.paymark.JaldaNixPurchasePayMark;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogManager;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogSaveToFile;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Inventory;
import com.jaldanix.android.iap.googleinapp.util.Purchase;
import com.jaldanix.android.iap.googleinapp.util.SkuDetails;
import com.jaldanix.android.webview.personcenter.JaldaNixFloatWindow;
import com.jaldanix.android.webview.personcenter.JaldaNixWebviewPersonCenter;
import com.jaldanix.android.webview.purchase.JaldaNixWebviewPurchase;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.notice.JaldaNixSGNotice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class JaldaNix {

	/**
	 * Opened by `init`, read by `googleInAppPurchasev3` when no Google Play key is cached, and
	 * closed and set to null by `StarGameonDestory`.
	 */
	public static JaldaNixDBHelper db;
	/**
	 * Billing helper for the current purchase. Each `googleInAppPurchasev3` call replaces it, and
	 * its callbacks check it for null, so the dispose in `StarGameonDestory` stops a flow that is
	 * still running.
	 */
	public static IabHelper mHelper;
	/**
	 * Price in micros from the last SKU-details query; `pay_currency` and `pay_amount` come from
	 * the same query. All three feed the consume callbacks and
	 * `LemonGameGooglePlayV3_ConsumeFinish`, so they hold the price of the most recently queried
	 * product.
	 */
	private static int amount;
	private static String pay_currency;
	private static String pay_amount;
	public static String ClientVersion = "";
	public static JaldaNixPurchaseLogSaveToFile Log_instance;
	public static JaldaNixPurchaseLogManager instanceManage;
	/**
	 * Only cleared in `StarGameonDestory` here. The two handlers below are built lazily by the
	 * start and resume hooks.
	 */
	public static Handler LemonGameHandler;
	public static Handler LemonGameHandlerStart;
	public static Handler LemonGameHandlerResume;
	public static String LMGoogleID = "";
	public static String GAME_ID = "";
	/**
	 * Receives the final result of both the web purchase and the Google Play flow. `webPurchase`
	 * sets it only on its web branch, but the billing callbacks and the server callback call it
	 * directly.
	 */
	public static IPurchaseListener PURCHASE_LISTENER = null;
	public static IWebPersonCenterListener web_Person_CenterListener = null;
	public static ILoginCenterCallbackListener iLemonLoginCenterListener = null;
	public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;
	/**
	 * Action code passed to the ads-track request at init. The next two constants are public but
	 * are not read in this class.
	 */
	private static String ActionNameOpen = "1";
	public static String  ActionNameAutoRegist = "2";
	public static String  ActionNameRegist = "3";
	/**
	 * Stays "-1" until `init` finds a CPS id in the manifest. It is sent as `cpsid` in every
	 * request built here.
	 */
	public static String UNION_ID = "-1";
	public static String GAMECODE = "";
	public static String User_Lang = "en";
	public static String LANG = "";
	/**
	 * Server id, role id and window id used to rebuild the floating window in `StarGameonRestart`.
	 * They start as "-1" and 0, and nothing in this class assigns them.
	 */
	public static String floatViewServerId = "-1";
	public static String floatViewrId = "-1";
	public static int floatid = 0;
	/**
	 * Set to true in `StarGameonStop` when a floating window exists, so that `StarGameonRestart`
	 * recreates it. It is never reset to false here.
	 */
	public static boolean floatViewIsHave = false;
	/**
	 * Login results read by the URL and request builders. `isLogin` treats a non-empty token as
	 * logged in.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";
	
	/**
	 * Private so that the only instance is the one held by `JaldaNixHolder`.
	 */
	private JaldaNix(){
		
	}

	/**
	 * 通过此方法获取控制此类，保证全局唯一
	 * @return
	 */
	public static JaldaNix getInstance(){
		// The holder class is initialized on the first call, which the JVM does once and
		// thread-safely, so the instance is created lazily without locking.
		return JaldaNixHolder.sInstance;
	}
	/**
	 * SDK的初始化
	 * @param context
	 * @param locationCode 地区编码
	 * @param productID 游戏的pid
	 * @param gameCode 游戏的gamecode
	 * @param callbackListener 回调
	 */
	public void init(final Context context,String locationCode,String productID,String gameCode,IInitCallbackListener callbackListener){
		
		// Logging is switched on unconditionally before anything else so that init failures are
		// logged.
		StarGameLog.init(true);
		StarGameLog.i("Star Game SDK Init");

		// The id is an int turned into text, so the empty check below cannot hit. The effective
		// test is the -1 value returned when the manifest has no CPS id.
		String getUNION_ID = "" + StarGameGetCpsID.getCPSID(context);
		if (TextUtils.isEmpty(getUNION_ID) || StarGameGetCpsID.getCPSID(context) == -1) {
			Log.e("JaldaNix", "请检查AndroidManifest.xml是否配置了StarGameCpsId");
			// On this failure and on the parameter check below, `init` only logs and shows a
			// toast; `callbackListener` is never called.
			JaldaNixMyToast.showMessage(context, "请检查AndroidManifest.xml是否配置了StarGameCpsId");
		} else {
			UNION_ID = "" + StarGameGetCpsID.getCPSID(context);
			StarGameLog.i("Union_Id:" + UNION_ID);
			// Sent later as `clientVersion` and `ClientVersion` in the purchase, person-center and
			// request parameters.
			ClientVersion = StarGameDeviceUtil.getPackageInfo(context).versionName;
			
			if (TextUtils.isEmpty(locationCode) || TextUtils.isEmpty(productID) || TextUtils.isEmpty(gameCode)) {
				Log.e("JaldaNix", "请检查初始化传进来的参数是否为空.");
				JaldaNixMyToast.showMessage(context, "请检查初始化传进来的参数是否为空.");
			} else {
					StarGameLog.i("Init SDK:Android1.2");
					LANG = locationCode;
					GAME_ID = productID;
					GAMECODE = gameCode;
					// Server URLs are chosen per location code, so every URL read later depends on
					// this call.
					JaldaNixURLMessage.getUrlMessage(locationCode);
					StarGameLog.e("locationCode:" + locationCode);
					User_Lang = JaldaNixLanguageEnv.getLanguageEnv(context);
					StarGameLog.e("User_Lang:" + User_Lang);
					// These singletons must exist before any purchase: `googleInAppPurchasev3`
					// reads `db`, and the consume callbacks write through `instanceManage`.
					db = JaldaNixDBHelper.getInstance(context);
					Log_instance = JaldaNixPurchaseLogSaveToFile.getInstance(context);
					instanceManage =JaldaNixPurchaseLogManager.getInstance(context);
					JaldaNixHandlerManage.LemonGame_HandlerManage(context);
					JaldaNixADFunction.FBInit(context);
					// The advertising id is fetched asynchronously. Only when it arrives does the
					// ads-track request start, and that request carries the init callback, so
					// `init` returns before initialization has finished.
					StarGameDeviceUtil.getLocalGoogleAdID(context,new StarGameDeviceUtil.LMgetLocalGoogleAdIdListener() {
							@Override
							public void onComplete(int code, String ID) {
								// Also stored for later requests, which send it as `udid2`.
								LMGoogleID = ID;
								StarGameLog.i("GoogleID:"+LMGoogleID);
								JaldaNixAdstrack.initGet_adsTrack(context,GAME_ID, UNION_ID,ActionNameOpen,callbackListener);
							}
						});
					if(!TextUtils.isEmpty(locationCode)){
						// A location code of "th", in any case, also initializes the extra payment
						// module.
						if(locationCode.toLowerCase().equals("th")){
							JaldaNixBluePay.getInstance().initBluePay(context);
						}
					}
			}

		}
	}	
	/**
	 * 执行onStart()
	 * @param context
	 */
	public void StarGameonStart(final Context context){
        try{

            StarGameLog.i("开始进入onStart()方法");
          // The handler is built only once and is bound to the Looper of the thread that first
          // calls this method. This method posts nothing; it only creates the receiver for
          // `CHARTBOOST_START_MSG`.
          if(LemonGameHandlerStart==null){
          	
           LemonGameHandlerStart = new Handler(){

    			@Override
    			public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				switch(msg.what){
    					case JaldaNixHandlerMessageNum.CHARTBOOST_START_MSG:
    						
    						// The context captured by the first call is kept by the handler, so
    						// later calls with another Activity do not change the target.
    						Chartboost.onStart((Activity)context);
    					
    					break;
    					default:
    						             break;
    				}        	
    			}
           };
           
          } 

       }catch(Exception e){
   	    e.printStackTrace();
       }
	}
	/**
	 * 执行onResume()
	 * @param context
	 */

	public void StarGameonResume(final Context context){
        try{
          // Same lazy, first-caller-bound pattern as the start handler, here reacting to three
          // message kinds.
          if(LemonGameHandlerResume==null){
          	
           LemonGameHandlerResume = new Handler(){

    			@Override
    			public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				switch (msg.what) {

    					case JaldaNixHandlerMessageNum.CHARTBOOST_RESUME_MSG:
    						
    						Chartboost.onResume((Activity)context);
    						StarGameLog.e("chartboost onResume");
    					
    					break;
    					
    					case JaldaNixHandlerMessageNum.FB_AD_MSG:
    						
    						StarGameLog.e("facebook onResume");
    						// Facebook app events are activated with the app id held in
    						// `JaldaNixAdstrack.AdId_fb`.
    						AppEventsLogger.activateApp(context,JaldaNixAdstrack.AdId_fb );
    					
    					break;											
    					case JaldaNixHandlerMessageNum.ADJUST_RESUME_MSG:
    						
    						StarGameLog.e("adjust onResume");
    					    Adjust.onResume();	
    					
    					break;
    										
    					default :
    							   break;
    					
    					}        	
    			}
           };
           
          } 

       }catch(Exception e){
   	    e.printStackTrace();
       }
	}
	/**
	 * 执行onPause()
	 * @param context
	 */

	public void StarGameonPause(final Context context){
       try{
       	
    	    //Chartboost
    	   if(!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppId)&& !TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppSignature)){
    	     
    	    		Chartboost.onPause((Activity)context);
            		StarGameLog.e("chartboost onPause");
    	    	 
            	}  
            	
            	// Adjust is paused only if a token is set. Its resume instead depends on an
            	// `ADJUST_RESUME_MSG` reaching the resume handler.
            	if(!TextUtils.isEmpty(JaldaNixAdstrack.AdjustAppToken)){
            		
            		StarGameLog.e("adjust onPause");
            	    Adjust.onPause();
            	
            	}

       }catch(Exception e){
   	     e.printStackTrace();
       }
	}
	/**
	 * 执行onStop()
	 * @param context
	 */

	public void StarGameonStop(final Context context){
        try{
        	//Chartboost
        	if(!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppId)&& !TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppSignature)){
            	        Chartboost.onStop((Activity)context);
            		    StarGameLog.e("chartboost onStop");
            	}
            //JaldaNixFloatWindow
 	   	    if(JaldaNixFloatWindow.mWindowManager != null){
 	   	    	floatViewIsHave = true;
 	   	    	JaldaNixFloatWindow.getInstance().dismissFloatView();
 	   	    }
       }catch(Exception e){
      	    e.printStackTrace();
       }
	}
	/**
	 * 执行onRestart()
	 * @param context
	 */

	public void StarGameonRestart(final Activity context){
        try{

            StarGameLog.i("开始进入onRestart()方法");
            // The window is recreated only if it existed at stop time and both ids are non-empty.
            // The default "-1" strings pass this check.
            if(floatViewIsHave &&!TextUtils.isEmpty(floatViewServerId) && !TextUtils.isEmpty(floatViewrId)){
    			JaldaNixFloatWindow.getInstance().createFloatView(context, floatViewServerId, floatViewrId,floatid);        				
    		}

       }catch(Exception e){
   	    e.printStackTrace();
       }
	}	
	/**
	 * 执行onDestory()
	 * @param context
	 */
	public void StarGameonDestory(final Context context){
		// Any exception from Chartboost is logged, and the `finally` block still runs, so cleanup
		// happens either way.
		try{
			
			StarGameLog.i("开始进入onDestroy()方法");
			//Chartboost
           	if(!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppId)&& !TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppSignature)){
           	        Chartboost.onDestroy((Activity)context);
           		    StarGameLog.e("chartboost onDestroy");
           	}

		}catch(Exception e){
			
		  e.printStackTrace();
			
		}finally{
			
			// Cleanup order does not matter. Each resource is checked for null first, so a second
			// destroy call, or one before `init`, does nothing.
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			if(db!=null){
				db.close();
				db = null;
			}
			
			if(mHelper!=null){
				mHelper.dispose();
				mHelper =null;
			}
			if(LemonGameHandler!=null){
				// Passing null removes every pending callback and message. The handler fields stay
				// non-null, so later start and resume calls will not build new handlers.
				LemonGameHandler.removeCallbacksAndMessages(null); 
			}	
			if(LemonGameHandlerStart!=null){
				LemonGameHandlerStart.removeCallbacksAndMessages(null); 
			}	
			if(LemonGameHandlerResume!=null){
				LemonGameHandlerResume.removeCallbacksAndMessages(null); 
			}	
		}

	}
	/**
	 * 判断是否已经登陆
	 * @return
	 */
	public boolean isLogin(){
		// Logged in means only that the token is non-null and non-empty; the user id is not
		// checked.
		if(LOGIN_AUTH_TOKEN == null || LOGIN_AUTH_TOKEN.equals("")){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 需要登陆的时候调用此方法，调用后直接登录UI会显示在界面上
	 * @param context
	 * @param lemonLoginCenterListener
	 */
	public void jaldanixLoginSystem(final Context context,ILoginCenterCallbackListener lemonLoginCenterListener){
		// Kept in a static field so the login center can report through the same listener later.
		iLemonLoginCenterListener = lemonLoginCenterListener; 
		
		class  LoginRunnable implements Runnable {
			public void run() {
				Log.e("TAG","Login...");  
				Log.e("TAG",Thread.currentThread().getName());
				Log.e("TAG", ""+Thread.currentThread().getId());
		      // The runnable is posted to the main Looper, which already has a Looper, so
		      // `prepare` is skipped there. The guard only matters if the runnable is run on a
		      // plain thread.
		      if(Looper.myLooper()==null)
		    	  Looper.prepare();
		      JaldaNixSGLoginCenter.lemonLoginCenter(context,iLemonLoginCenterListener);
			}		
		}
		// On the main thread: the login centers build and change their dialogs' views as they go.
		new Handler(Looper.getMainLooper()).post(new LoginRunnable());
		
	}
	/**
	 * 弹出公告框
	 * @param context
	 */

	public void lemonNotice(final Context context) {
		JaldaNixSGNotice.lemonGameNotice(context);
	}	
	
	/**
	 * Google支付
	 * @param context
	 * @param pay_ext
	 * @param item
	 * @param serverId
	 * @param googleplayv3Listener
	 */
	private static void googlePlayV3(Context context, String pay_ext, String item,String serverId,
			IGoogleInAppPurchaseV3Listener googleplayv3Listener) {
		StarGameLog.i("开始调用googlePlayV3()方法");
		// Stored statically because the purchase Activity started below has no other way to reach
		// the listener.
		JaldaNix.googleplayv3Listener = googleplayv3Listener;
		Intent intent = new Intent(context, JaldaNixGooglePlayV3Activity.class);
		intent.putExtra("productId", item);
		intent.putExtra("pay_ext", pay_ext);
		intent.putExtra("serverId", serverId);
		// The product id, extension data and server id travel as Intent extras; the purchase
		// itself runs in `JaldaNixGooglePlayV3Activity`.
		context.startActivity(intent);
	}
	
	/**
	 * Web支付
	 * @param context
	 * @param pay_ext
	 * @param item
	 * @param server_id
	 * @param web_purchaseListener
	 */
	public void webPurchase(final Activity context, String pay_ext,
			String item, String server_id,
			final IPurchaseListener web_purchaseListener) {
		
		// The purchase type is compared in lower case with `Locale.US`, so "IAP" also routes to
		// Google Play. With a null type, the web page is used.
		if(JaldaNixAdstrack.purchaseType != null && JaldaNixAdstrack.purchaseType.toLowerCase(Locale.US).equals("iap") ){
			googlePlayV3(context,pay_ext, item, server_id, new IGoogleInAppPurchaseV3Listener() {
				
				@Override
				public void onComplete(int code, String msg) {
					// The wrapper only forwards the code and message to the caller's listener.
					web_purchaseListener.onComplete(code, msg);
				}
			});
		}
		else{
			
			// Only the web branch registers the caller as `PURCHASE_LISTENER`; the Google Play
			// branch reports through the wrapper listener instead.
			PURCHASE_LISTENER = web_purchaseListener;
			String mcc = StarGameDeviceUtil.getLocalSimOperator(context);
			String network = StarGameDeviceUtil.getLocalNetworkTypeName(context);
			String mac = StarGameDeviceUtil.getLocalMacAddress(context);

			Bundle parameters = new Bundle();
			parameters.putString("pid", GAME_ID);
			parameters.putString("cpsid", UNION_ID);
			parameters.putString("item", item);
			parameters.putString("sid", server_id);
			parameters.putString("game_code", GAMECODE);
			parameters.putString("mcc", mcc);
			parameters.putString("mac", mac);
			parameters.putString("network", network);
			parameters.putString("pay_ext", pay_ext);
			parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
			// `putString` replaces the earlier `mac` entry with the same lookup, so the URL
			// carries a single `mac` parameter.
			parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
			parameters.putString("SDKVersion", "Android1.2");
			parameters.putString("clientVersion", ClientVersion);
			parameters.putString("user_lang", User_Lang);
			parameters.putString("domain", JaldaNixURLMessage.domain_mobPay);
			// The uid, token and jump path are put first as raw query text, and the encoded Bundle
			// follows after `&`. For example, `?uid=U&token=T&jumpto=/pay/mpay&pid=...`.
			String url = JaldaNixURLMessage.WEB_USERCENTER_URL + "?uid="
					+ LOGIN_AUTH_USERID + "&token=" + LOGIN_AUTH_TOKEN+"&jumpto=/pay/mpay" + "&"+JaldaNixUtil.encodeUrl(parameters);
			StarGameLog.i("purchase_url:" + url);
			Intent intent = new Intent(context, JaldaNixWebviewPurchase.class);
			intent.putExtra("purchase_url", url);
			context.startActivity(intent);
			
		}
	}
	

	
	/**
	 * 发送Email反馈信息 
	 * @param context
	 */
	public void openEmail(final Context context) {
		
		try {
			Uri uri = Uri.parse("mailto:" + "support@mail.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// The subject, body and chooser title are looked up by resource name at runtime, so
			// the host app must provide these strings.
			it.putExtra(Intent.EXTRA_SUBJECT, context.getString(StarGameRhelper.getStringResIDByName(context,"sendEmail_title")));// 设置标题
			it.putExtra(Intent.EXTRA_TEXT, context.getString(StarGameRhelper.getStringResIDByName(context,"sendEmail_Content")));// 设置内容
			context.startActivity(Intent.createChooser(it,
					context.getString(StarGameRhelper.getStringResIDByName(context,"sendEmail_Choose"))));

		} catch (Exception e) {

			// Any exception, such as a missing resource or a failed start, falls back to a
			// localized toast.
			JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context,"sendEmail_is_not_exists")));

		}
	}
	/**
	 * WEB用户中心
	 * 用户联系我们
	 * @param context
	 * @param serverId
	 * @param rid
	 * @param person_centerListener
	 */
	public void webPersonCenter(final Context context,String serverId,String rid,IWebPersonCenterListener person_centerListener){
		
		// The listener is stored statically for the person-center Activity that is started below.
		web_Person_CenterListener = person_centerListener;
		String network = StarGameDeviceUtil.getLocalNetworkTypeName(context);
		Bundle parameters = new Bundle();
		parameters.putString("pid", GAME_ID);
		parameters.putString("uid", LOGIN_AUTH_USERID);
		parameters.putString("udid2", LMGoogleID);
		parameters.putString("serverId", serverId);
		parameters.putString("cpsid", UNION_ID);
		parameters.putString("token", LOGIN_AUTH_TOKEN);
		parameters.putString("clientVersion", ClientVersion);
		parameters.putString("SDKVersion", "Android1.2");
		parameters.putString("rid", rid);
		parameters.putString("network", network);
		parameters.putString("user_lang", User_Lang);
		parameters.putString("product_id", GAME_ID);
		// Unlike `webPurchase`, here the uid, token and jump path all go through the encoded
		// Bundle, after a single `?`.
		parameters.putString("jumpto", "/user/email");
		String url = JaldaNixURLMessage.WEB_USERCENTER_URL+"?"+JaldaNixUtil.encodeUrl(parameters);
		StarGameLog.i("person url:"+url);
		Intent myIntent = new Intent(context, JaldaNixWebviewPersonCenter.class);
		myIntent.putExtra("personcenter_url", url);
		context.startActivity(myIntent);
	}


	/**
	 * 底层与平台高版本IAP通信
	 * @param context
	 * @param productId
	 * @param serverId
	 * @param pay_ext
	 */
	public void googleInAppPurchasev3(final Context context,final String productId,final String serverId,final String pay_ext){

		try { 
			
             // The progress dialog opened here is closed on every failure branch below, or later
             // by `LemonGameGooglePlayV3_ConsumeFinish`.
             JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
			 StarGameLog.i("Creating IAB helper."+productId);
			
			// A key already fetched from the network is used as is. Otherwise the default union
			// config in the database is tried, and `number1` becomes the key. If neither exists,
			// the key stays null when the helper is built.
			if(JaldaNixAdstrack.google_play_key == null){ 
				if(!db.isHaveColumn(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplay_channel)){

					HashMap<String, String> map = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment,JaldaNixUnionConfig.googleplay_channel);
					JaldaNixAdstrack.google_play_key = map.get("number1").toString();
					StarGameLog.i("从数据库取googleplay数据："+map.get("number1").toString());
				}	
			}else{
				StarGameLog.i("从网络取googleplay对应的数据："+JaldaNixAdstrack.google_play_key);
			}

			mHelper = new IabHelper(context, JaldaNixAdstrack.google_play_key);

			// Debug logging is turned on for every purchase, not only in debug builds.
			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			StarGameLog.i("Starting setup.");
			// Setup is asynchronous. Everything after it, the inventory query, the consume and the
			// new purchase, happens inside nested callbacks, and each one checks `mHelper` again.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					StarGameLog.i("Setup finished."+productId);

					// A failed setup only closes the dialog; `PURCHASE_LISTENER` is not called on
					// this path.
					if (!result.isSuccess()) {
						StarGameLog.i("Problem setting up in-app billing:" + result);
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						return;

					}else{					
						// The helper may have been disposed by `StarGameonDestory` while setup was
						// still running.
						if (mHelper == null){
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							return;
		
						}
						StarGameLog.i("Setup successful. Begin Querying inventory."+productId);
						ArrayList<String> additionalSkuList=new ArrayList<String>();
						// Only the requested product is added to the query, so details are fetched
						// for that one SKU.
						additionalSkuList.add(productId);          			
						mHelper.queryInventoryAsync(true,additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
								
								StarGameLog.i("Query inventory finished."+ productId);
								StarGameLog.i("Query inventory finished."	+ inventory);
								if (mHelper != null) {  

									if (result.isFailure()) {
										StarGameLog.i("Query inventory finished."+ productId+",data"	+ result);
										
										// `PURCHASE_LISTENER` must be set before this point; the
										// Google Play branch of `webPurchase` does not set it.
										PURCHASE_LISTENER.onComplete(1,""+result);
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										return;
									}
									StarGameLog.i("Query inventory was successful--."+ productId);

									Purchase myPurchase = null;
									// 已有未消耗的购买
									if (inventory.hasPurchase(productId)) {
										myPurchase = inventory.getPurchase(productId);
										StarGameLog.i(" myPurchase:"+ myPurchase);
										if (myPurchase!=null) {
											
											StarGameLog.i("Query inventory was successful myPurchase=====");
											StarGameLog.i(" myPurchase.itemType():"	+ myPurchase.getItemType());
											StarGameLog.i(" myPurchase.getOrderId():"+ myPurchase.getOrderId());
											StarGameLog.i(" myPurchase.getOriginalJson():"+ myPurchase.getOriginalJson());
											StarGameLog.i(" myPurchase.getPurchaseState():"+ myPurchase.getPurchaseState());
											StarGameLog.i(" myPurchase.getPurchaseTime():"+ myPurchase.getPurchaseTime());
											StarGameLog.i(" myPurchase.getSku():"+ myPurchase.getSku());		
											StarGameLog.i(" myPurchase.getToken():"+ myPurchase.getToken());
											StarGameLog.i(" myPurchase.getSignature():"+ myPurchase.getSignature());	
											StarGameLog.i(" myPurchase.getPackageName():"+ myPurchase.getPackageName());	
											StarGameLog.i(" myPurchase.getDeveloperPayload():"+ myPurchase.getDeveloperPayload());				
										}else{ 
											JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										} 
									} 
									// 商品详情，用于取价格和币种
									if (inventory.hasDetails(productId)) { 

										SkuDetails skuDetails = inventory.getSkuDetails(productId);
										StarGameLog.i("skuDetails my:" + skuDetails);
										if (skuDetails!=null) {
											StarGameLog.i("Query inventory was successful skuDetails=====");
											StarGameLog.i("skuDetails.getDescription():"+ skuDetails.getDescription());
											StarGameLog.i("skuDetails.getPrice():"+ skuDetails.getPrice());
											StarGameLog.i("skuDetails.getSku():"+ skuDetails.getSku());
											StarGameLog.i("skuDetails.getTitle():"+ skuDetails.getTitle());
											StarGameLog.i("skuDetails.getType():"+ skuDetails.getType());		
											StarGameLog.i("skuDetails.getPriceCurrencyCode():"	+ skuDetails.getPriceCurrencyCode());	
											StarGameLog.i("skuDetails.getPriceAmountMicros():"	+ skuDetails.getPriceAmountMicros());	
											
											// Worked example: a price of 990000 micros divides by
											// the double 1000000.00 to give 0.99, so `pay_amount`
											// becomes "0.99".
											pay_currency = skuDetails.getPriceCurrencyCode();
											amount =  skuDetails.getPriceAmountMicros();
											double a = amount/1000000.00;
											pay_amount = Double.toString(a);
										}else{ 
											JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										} 
									}else{ 
										// With no details the dialog closes, but the flow goes on
										// with the price fields left from an earlier query.
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									}

									// 先消耗已有的购买
									if (myPurchase!=null&&verifyDeveloperPayload(myPurchase)) {

										// `IabHelper` runs one async operation at a time. Clearing
										// the flag lets the consume start even if the inventory
										// query still marks itself as running.
										if (mHelper!= null)
											mHelper.flagEndAsync();

										mHelper.consumeAsync(inventory.getPurchase(productId),new IabHelper.OnConsumeFinishedListener() {
											public void onConsumeFinished(Purchase purchase,IabResult result) {

												StarGameLog.i("Consumption finished. Purchase: "+ purchase + ", result: "+ result);   

												//支付标记
											    JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext, pay_amount, pay_currency, serverId, purchase);
												//日志记录
												instanceManage.LemonGamePurchaseLogManage(context,pay_ext, pay_amount, pay_currency,serverId,purchase.getSku(),purchase.getPackageName(),purchase.getOrderId(),purchase.getToken());
												if (mHelper!= null) {

													if (result.isSuccess()) {
													    
															JaldaNixGoogleInAppPurchaseV3.adPurchase(context, productId, pay_currency, pay_amount,amount);
															// The server is notified only after a successful
															// consume. That call reopens the dialog and closes
															// it when the server answers.
															LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);


													}else{
														JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
														StarGameLog.i("Consumption error.");
													}

													StarGameLog.i("End consumption flow.");

												}                								

											}

										});

									}else{
										// This branch also runs when no earlier purchase exists,
										// just before a new purchase flow starts and without a
										// dialog.
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									}
									// 没有未消耗的购买时发起新的购买
									if (myPurchase==null) {
										if (mHelper != null)
											mHelper.flagEndAsync();
										// Starts the Google Play purchase screen from `context`,
										// which must be an Activity, with request code 10001 and
										// an empty developer payload.
										mHelper.launchPurchaseFlow((Activity)context,productId, 10001,
												new IabHelper.OnIabPurchaseFinishedListener() {



											public void onIabPurchaseFinished(IabResult result,Purchase purchase) {


												StarGameLog.i("Purchase finished: " + result+ ", purchase: " + purchase);


												if (mHelper != null) {

													if (result.isFailure()) {
														// A failed or cancelled purchase reports code 1 with
														// the result text and shows the localized
														// SKU-details error.
														PURCHASE_LISTENER.onComplete(
																1,""+result);
														JaldaNixMyToast.showMessage(context,context.getString(StarGameRhelper.getStringResIDByName(context,"get_skudetails_error")));
														JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

														return;

													}

													if (!verifyDeveloperPayload(purchase)) {
														StarGameLog.i("!verifyDeveloperPayload(purchase)");
														return;
													}
													
													StarGameLog.i("Purchase successful.");
													StarGameLog.i("sku:"+purchase.getSku());
													StarGameLog.i("token:"	+ purchase.getToken());
													StarGameLog.i("json:"+purchase.getOriginalJson());
													StarGameLog.i("orderid:"+purchase.getOrderId());
													StarGameLog.i("Purchase successful finish.");
													

													// Only a purchase of the requested SKU is consumed.
													// Any other SKU just closes the dialog and reports
													// nothing.
													if (purchase.getSku().equals(productId)) {
														StarGameLog.i("Purchase. Starting consumption.");
														mHelper.consumeAsync(purchase,new IabHelper.OnConsumeFinishedListener() {

															public void onConsumeFinished(Purchase purchase,IabResult result) {
																
																StarGameLog.i("Consumption finished. Purchase: " + purchase + ", result: " + result);
																StarGameLog.i("sku:"+purchase.getSku());
																StarGameLog.i("token:"+ purchase.getToken());
																StarGameLog.i("json:"+purchase.getOriginalJson());
																StarGameLog.i("orderid:"+purchase.getOrderId());
																StarGameLog.i("consumAsync successful finish.");
																
																// As with the earlier purchase, the mark and the log
																// entry are written before the consume result is
																// known.
																JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext, pay_amount, pay_currency, serverId, purchase);
																instanceManage.LemonGamePurchaseLogManage(context, pay_ext,pay_amount , pay_currency,serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());


																if (mHelper != null) { 


																	if (result.isSuccess()) {
																	    
																		JaldaNixGoogleInAppPurchaseV3.adPurchase(context, productId, pay_currency, pay_amount,amount);
																		LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);
																		

																	}else{
																		// Unlike the earlier-purchase branch, a failed
																		// consume here leaves the dialog open.
																		StarGameLog.i("Consumption error.");
																	}

																	StarGameLog.i("End consumption flow.");

																}

															}

														});

													}else{
														 
														 JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
													}

												}




											}


										}, "");


									} 

								} 
							}
						});



					}
				}
			});

		}catch(Exception e){
			      // Synchronous failures, such as a null `db` or a bad key, land here;
			      // asynchronous failures are handled in the callbacks.
			      JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			      e.printStackTrace();
		    
		}
	}
	
	/** 消耗成功后通知服务器发货 ***/
	public void LemonGameGooglePlayV3_ConsumeFinish(final Context context,String serverId,Purchase purchase,String pay_ext) {

		// Builds the delivery request for a consumed purchase; the price fields hold the values of
		// the last inventory query.
		StarGameLog.i("Consumption successful. Provisioning.");
		Bundle b = new Bundle();
		b.putString("uid", LOGIN_AUTH_USERID);
		b.putString("udid2", LMGoogleID);
		b.putString("product_id", GAME_ID);
		b.putString("cpsid", UNION_ID);
		b.putString("game_code", GAMECODE);
		b.putString("v", "Android1.2");
		// The login token is sent as `sign`. The log line below prints only a mask, never the
		// token itself.
		b.putString("sign", LOGIN_AUTH_TOKEN);
		b.putString("pay_ext",pay_ext);
		// A fixed channel id goes with every Google Play delivery request.
		b.putString("cid", "13");
		b.putString("pay_amount", pay_amount);
		b.putString("pay_currency", pay_currency);
		b.putString("server_id", serverId);
		b.putString("item",purchase.getSku());
		b.putString("package_name",purchase.getPackageName());
		b.putString("orderId",purchase.getOrderId());
		b.putString("token",purchase.getToken());
		b.putString("domain",JaldaNixURLMessage.domain_mobPay);
		StarGameLog.i("uid:"+LOGIN_AUTH_USERID);
		StarGameLog.i("product_id:"+GAME_ID);
		StarGameLog.i("union_id:"+UNION_ID);
		StarGameLog.i("game_code:"+GAMECODE);
		StarGameLog.i("sdk:Android1.2");
		StarGameLog.i("sign:"+(TextUtils.isEmpty(LOGIN_AUTH_TOKEN) ? "" : "***"));
		StarGameLog.i("server_id:"+serverId);
		StarGameLog.i("item:"+purchase.getSku());
		StarGameLog.i("package_name:"+purchase.getPackageName());
		StarGameLog.i("orderId:"+purchase.getOrderId());
		StarGameLog.i("token:"+purchase.getToken());	

		try {

			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
			
			// `asyncRequest` calls this listener on its worker thread, not the main thread.
			asyncRequest(JaldaNixURLMessage.GOOGLEPLAYV3_CALLBACK_URL, b,"POST",new IRequestListener(){

				@Override
				public void onComplete(int code, String message, String data) {
				
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

						try{

							StarGameLog.i("code:"+code);
							StarGameLog.i("msg:"+message);
							// A non-zero code shows the server message. In every case the purchase
							// Activity is then closed, and `context` must be an Activity for the
							// cast to work.
							if(code!=0)
								JaldaNixMyToast.showMessage(context, message);
							if(context!=null)
							     ((Activity) context).finish();


							if(code==0){

								// Code 0 means the server accepted the purchase.
								PURCHASE_LISTENER.onComplete(0,"支付成功" );

							} else{
							    // 服务器校验收据失败时向Google再次校验
							    if(code==105 || code==104)	{

							    	PURCHASE_LISTENER.onComplete(1,"支付失败" );
							    	JaldaNixGooglePurchaseVerify.LemonGameGooglePurchaseVerify(purchase.getSku(),purchase.getPackageName(), purchase.getToken());
							    }else{

								    PURCHASE_LISTENER.onComplete(1,"支付失败" );
							    }
							}

						}catch(Exception e){
							
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							e.printStackTrace();
						}
				}

				@Override
				public void onIOException(IOException ex) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					ex.printStackTrace();

				}

				@Override
				public void onFileNotFoundException(
						FileNotFoundException ex) {
				    
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					ex.printStackTrace();
					
				}

				@Override
				public void onMalformedURLException(
						MalformedURLException ex) {
					
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					ex.printStackTrace();
					
				}
				

			
			});
			
		   
		    
		} catch (Exception e) { 

			    
			   JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			   e.printStackTrace();
			  

		}

	}
	/**
	 * Verify that the developer payload of the purchase is correct.
	 * @param p
	 * @return
	 */
	public static boolean verifyDeveloperPayload(Purchase p) { 
	    p.getDeveloperPayload();
	    return true; //payload is not checked
	}
	
	/**
	 * 不使用ticket封装参数的异步请求
	 * @param requestUrl
	 * @param parameters
	 * @param httpMethod
	 * @param requestListener
	 */
	public void asyncRequestWithoutTicket(final String requestUrl, 
			final Bundle parameters, final String httpMethod,final IRequestWithoutTicketListener requestListener) {
		// An empty URL returns at once and no listener method is ever called. A null URL throws on
		// the caller's thread.
		if(requestUrl.equals("")){
			StarGameLog.i("Async request url is empty.");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				
				// The raw response string is passed through unparsed, and no ticket is used.
				try {
					String resp = JaldaNixUtil.openUrl(requestUrl, httpMethod, parameters,"");
					requestListener.onComplete(resp);
				} catch (FileNotFoundException ex) {
					StarGameLog.i("onFileNotFoundException:"+ ex.getMessage());
					requestListener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					StarGameLog.i("MalformedURLException:"+ ex.getMessage());
					requestListener.onMalformedURLException(ex);
				} catch (IOException ex) {
					StarGameLog.i("IOException:"+ ex.getMessage());
					requestListener.onIOException(ex);
				}
			}
		}.start();
	}
	/**
	 * 异步请求，按LemonRsaORNot决定是否使用ticket并校验签名
	 * @param requestUrl
	 * @param parameters
	 * @param httpMethod
	 * @param requestListener
	 */
	public void asyncRequest(final String requestUrl,final Bundle parameters, 
			final String httpMethod,final IRequestListener requestListener) {

		if(requestUrl.equals("")){
			StarGameLog.i("Async request url is empty.");
			return;
		}
		new Thread(){
				
				public void run(){
					
					try{

						// The switch is read when the worker runs. Values other than 0 and 1 make
						// the thread end without calling the listener.
						if(JaldaNixAdstrack.LemonRsaORNot==0){

							String resp = JaldaNixUtil.openUrl(requestUrl, httpMethod, parameters,"");
							// In plain mode the response is split into code, message and data by
							// `JaldaNixResponse`.
							JaldaNixResponse tyr = new JaldaNixResponse(resp);
							int code = tyr.getCode();
							String message = tyr.getMessage();
							String data = tyr.getData();
							StarGameLog.i("非 ticket response："+ code);
							StarGameLog.i("非 ticket response："+ message);
							StarGameLog.i("非 ticket response："+ data);
							requestListener.onComplete(code,message,data);
						}else if(JaldaNixAdstrack.LemonRsaORNot==1){
								
								JaldaNixTicket ticket = new JaldaNixTicket();
							
								if(parameters!=null){
								
									// The uid goes into the ticket envelope as well as staying in
									// the parameters.
									String uid = parameters.getString("uid");
									if(!TextUtils.isEmpty(uid))
										ticket.setUid(uid);
								
									String password = parameters.getString("password");
								
									if(!TextUtils.isEmpty(password)){
										
										// The password is replaced in the caller's own Bundle with
										// its RSA-encrypted form, so reusing that Bundle would
										// encrypt it again.
										String Pwd64base = JaldaNixRsa.rsaEncrypt(password);
										parameters.remove("password");
										parameters.putString("password",Pwd64base);
									
									}
							
								}
								
								ticket.setParams(parameters);
								Bundle ticketBundle = new Bundle();
								// All parameters go to the server as one `ticket` field holding
								// the JSON of the ticket.
								ticketBundle.putString("ticket", ticket.toJson());
								String response = JaldaNixUtil.openUrl(requestUrl, httpMethod, ticketBundle,"");
								try{
								// The reply must hold a `ticket` object with `code`, `msg`,
								// `ticket_sdata` and `ticket_sign`. A missing field or bad JSON
								// ends in the catch below with code -1.
								JSONObject jsonObject = new JSONObject(response);
								JSONObject jsonObjectTicket =jsonObject.getJSONObject("ticket");
								int _code = jsonObjectTicket.getInt("code");
								String _message = jsonObjectTicket.getString("msg");
								String _sdata = jsonObjectTicket.getString("ticket_sdata");
				    			String sign = jsonObjectTicket.getString("ticket_sign");
	
				    			// Code 130 skips the signature check and hands the raw sdata
				    			// string to the listener.
				    			if(_code == 130){
				    			
				    				requestListener.onComplete(_code, _message, _sdata);
				    				
				    			}else{  
				    			
					    			// The signed text is the sdata taken from the raw response,
					    			// not from the parsed JSON. The signature is the MD5 of cert +
					    			// sdata + code + message; for example, code 0 and message "ok"
					    			// are appended as "0ok".
					    			String sDataToSign = JaldaNixTicket.extractTicketSdata(response);
					    			String mySign = JaldaNixUtil.md5(ticket.cert + sDataToSign+ _code + _message);
				    				
					    			if(sign.equals(mySign)){
					    				
					    				JSONObject json_sdata = new JSONObject(_sdata);
					    				String data= json_sdata.getString("data");                      	
					    				// An empty array in `data` becomes an empty string. Any
					    				// other value must be a JSON object and is passed on
					    				// re-serialized.
					    				if(data.equals("[]")){
					    					requestListener.onComplete(_code, _message,"");
					    				}else{
					    					JSONObject json_s =new JSONObject(data);
					    					requestListener.onComplete(_code, _message,json_s.toString());			                    		
					    				}
                    	
					    			}else{
					    				
						    				// A signature mismatch is reported as code -1 with a
						    				// fixed message and no data.
						    				_code = -1;
						    				_message = "验证签名失败";
						    				StarGameLog.i("验证签名失败");
						    				requestListener.onComplete(_code, _message,"");
					    			}
					    			
					    			StarGameLog.i("ticket response："+ _code);
					    			StarGameLog.i("ticket response："+ _message);
					    			StarGameLog.i("ticket response："+ _sdata);

					    			
				    			  }
                        
							 }catch(Exception e){
								 
								 // Any parse or processing error in ticket mode is also turned
								 // into code -1, with the exception message as the message.
								 requestListener.onComplete(-1, e.getMessage(),"");
								
								}
							
							
						}
	
					}catch (FileNotFoundException ex) {
						
						StarGameLog.e("onFileNotFoundException:"+ ex.getMessage());
						requestListener.onFileNotFoundException(ex);
						
					}catch (MalformedURLException ex) {
						
						StarGameLog.e("MalformedURLException:"+ ex.getMessage());
						requestListener.onMalformedURLException(ex);
						
					}catch (IOException ex) {
						
						StarGameLog.e("IOException:"+ ex.getMessage());
						requestListener.onIOException(ex);
						
					}
			
				}
			
	}.start();
			
   }
	
	/**
	 * 内部类实现单例模式
	 *  延迟加载，增强安全性
	 */
	private static class JaldaNixHolder{
		
		/**
		 * Built when `JaldaNixHolder` is first loaded, which happens only inside `getInstance`.
		 */
		private static final JaldaNix sInstance = new JaldaNix();
		
	}
	
	
}
