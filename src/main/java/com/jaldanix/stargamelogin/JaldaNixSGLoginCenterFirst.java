/*
 * Builds and shows the first login screen as a non-cancelable dialog and wires its buttons to
 * social, guest, account-login, registration and password-reset flows. lemonLoginCenterFirst first
 * calls initViews, which creates or reuses the static dialog, inflates its layout, stores the
 * looked-up views in static fields and posts a show message; only after that are the click
 * listeners attached. Guest login sends a signed POST request and, on success, dismisses the
 * dialog, keeps the returned user id, token and raw response in static fields on JaldaNix, and
 * records the account in the local database before reporting to the callback. Showing and
 * dismissing always go through JaldaNix.LemonGameHandler messages.
 */
package com.jaldanix.stargamelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnTwitter;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONObject;

public class JaldaNixSGLoginCenterFirst {
	/**
	 * Shared by every call and every click handler; it is reused while its owner activity is the
	 * same context, so one activity never gets two copies.
	 */
	public static  Dialog dialog_Main=null;
	private static ImageView btnFastLogin;
	private static Button btnUserRegister,btnUserLogin;
	private static Button btnFacebookLogin;//facebook登陆
	private static Button btnGoogleTwitter;//google+ 登陆、Twitter登陆
	private static TextView findpwd,fastloginText;//忘记密码
	/**
	 * Must run before any listener is set, because the static view fields stay null until here;
	 * the context must be an Activity, or the cast when setting the owner throws
	 * ClassCastException.
	 */
	private static void initViews(Context context) {
		// A new dialog is built only on the first call or when the calling activity changes;
		// otherwise the old one is kept and re-filled below.
		if (dialog_Main == null || dialog_Main.getOwnerActivity() != context){
			dialog_Main = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
			dialog_Main.setOwnerActivity((Activity) context);
		}
		dialog_Main.setCancelable(false);
		// The layout is inflated again on every call, so the view fields always point at the views
		// that are currently shown.
		dialog_Main.setContentView(StarGameRhelper.getLayoutResIDByName(context,"sg_skinlayout_root"));
		btnFacebookLogin = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
		btnGoogleTwitter = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "lemongooglelogin"));
		// For the "jp" language the second social button gets the Twitter look; the click handler
		// checks the same condition, so the picture and the action stay matched.
		if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			btnGoogleTwitter.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_selector"));
		}
		findpwd = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "findpwd"));
		btnFastLogin = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfastlogin"));
		fastloginText = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "fastloginText"));
		btnUserLogin = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = dialog_Main.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonregist"));
		fastloginText.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageFastLogin(context));
		btnUserLogin.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageJaldaNixAccountLogin(context));
		btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
		// The dialog is shown by posting a message to the shared handler, not by calling show
		// here.
		Message msgin = new Message();
		msgin.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
		msgin.obj = dialog_Main;
		JaldaNix.LemonGameHandler.sendMessage(msgin);
	}
	public static void lemonLoginCenterFirst(final Context context,final ILoginCenterCallbackListener lemonloginCenterListener){
		initViews(context);
		//facebook登陆操作
		btnFacebookLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The progress spinner is started here, before the Facebook flow runs.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context,lemonloginCenterListener);
			}

		});
		//Google+,Twitter登陆操作
		btnGoogleTwitter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")){
					JaldaNixSGBtnTwitter.LemonGameLemonbtntwitter(context,lemonloginCenterListener);
				}else{
					JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,lemonloginCenterListener);
				}
			}
		});
		//重置密码操作
		findpwd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				//启动重置密码的activity
				Intent intent = new Intent(context,JaldaNixForgetPwdObject.class);
				context.startActivity(intent);
			}
		});
		//点击一键注册或者登陆
		btnFastLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				//调用guest 注册或者登陆,需要认证
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				Bundle parameters = new Bundle();
				// The guest id is read once here for the empty check and the signature; the bundle
				// entry reads it again.
				String mobId = StarGameDeviceUtil.getMobID(context);
				parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
				parameters.putString("udid",StarGameDeviceUtil.getLocalDeviceId(context));
				parameters.putString("udid2",JaldaNix.LMGoogleID);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				//如果获取不到游客id则弹出toast，重试
				if(TextUtils.isEmpty(mobId)){
					//游客id为空,弹出重试
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "sorry_for_fastlogin")));
				}else{
				/*******************获取的到游客id*******************/
				parameters.putString("product_id", JaldaNix.GAME_ID);
				// The signature is the MD5 of the guest id, the game code and the URL message key
				// joined with no separators; the server presumably checks it.
				parameters.putString("sign", JaldaNixUtil.md5(mobId+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));//签名
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				// The request runs asynchronously, so the dialog stays visible until one of the
				// callbacks below fires.
				JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new IRequestListener(){
					@Override
					public void onComplete(int error, String errormsg, String data) {
						// The spinner is stopped first, whatever the result.
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						// `String.valueOf` on an int never returns null, so only error 0 enters
						// this branch; any other code shows the server message as a toast and the
						// callback is not called.
						if(error==0||String.valueOf(error).equals(null)){
							if(error==0){
								//适应AD
								JaldaNixADFunction.AdjustLogin();
								//适应AdsTrack
								JaldaNixAdstrack.get_adsTrack(context, JaldaNix.GAME_ID, JaldaNix.UNION_ID, JaldaNix.ActionNameAutoRegist);
								//用来关闭最初的登陆Center
								Message msg = new Message();
								msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								msg.obj = dialog_Main;
								JaldaNix.LemonGameHandler.sendMessage(msg);
								Message t = new Message();
								t.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
								t.obj = context;
								JaldaNix.LemonGameHandler.sendMessage(t);
								try{
									// user_id, sign and need_bind must all be present; a missing
									// key or a non-numeric need_bind throws and is caught below,
									// and the callback is still called with error 0.
									JSONObject jsonObject = JaldaNixUtil.parseJson(data);
									String userid = jsonObject.getString("user_id");
									String token = jsonObject.getString("sign");
									JaldaNix.LOGIN_AUTH_USERID =userid;
									JaldaNix.LOGIN_AUTH_TOKEN =token;
									JaldaNix.LOGIN_AUTH_DATA=data;
									//标识不是要绑定FB的登陆账号
									String need_bind_str = jsonObject.getString("need_bind");
									int need_bind = Integer.parseInt(need_bind_str);
									// need_bind 0 stores the server's user_name under type
									// "lemon"; any other value stores a name built from the id.
									if (need_bind == 0){
										String user_name;
											//存入数据库
											user_name = jsonObject.getString("user_name");
										// Writes the account keyed by userid to the first table,
										// choosing insert or update from isHaveLemonColumn, then
										// writes it to the second table, inserting only when that
										// table has no rows.
										if (JaldaNix.db.isHaveLemonColumn(userid)){
											JaldaNix.db.insert_lemonaccount_pwd("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
										}else if(!JaldaNix.db.isHaveLemonColumn(userid)){
											JaldaNix.db.updateLemonData("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
										}
										if(JaldaNix.db.count_lemonaccountTwice()==0){
											JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
										}else{
											JaldaNix.db.updateLemonDataTwice("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
										}
									}else{
										// The stored name is "guest" plus the id, so user id
										// "1024" becomes "guest1024".
										StringBuilder sb = new StringBuilder();
										sb.append("guest").append(userid);
										if (JaldaNix.db.isHaveLemonColumn(userid)){
											JaldaNix.db.insert_lemonaccount_pwd("guest",sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
										}else if(!JaldaNix.db.isHaveLemonColumn(userid)){
											JaldaNix.db.updateLemonData("guest",sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
										}
										if(JaldaNix.db.count_lemonaccountTwice()==0){
											JaldaNix.db.insert_lemonaccount_pwdTwice("guest",sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
										}else{
											JaldaNix.db.updateLemonDataTwice("guest",sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
										}
									}
								}catch(Exception e){
									// A parse failure is only logged; the static login fields keep
									// whatever was assigned before the exception.
									StarGameLog.e("Parse Json error:"+e.getMessage());
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								}
							}
							// On success the callback receives "guest", the error code, the
							// message and the raw response body.
							if(lemonloginCenterListener!=null){
							lemonloginCenterListener.onComplete("guest", error, errormsg, data);
							}
						}else{
							JaldaNixMyToast.showMessage(context, errormsg);
						}
					}
					@Override
					public void onIOException(IOException e) {
						//数据流有问题
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						// Transport failures are passed on as negative codes with empty data: -2
						// for I/O, -3 for file not found and -4 for a malformed URL.
						lemonloginCenterListener.onComplete("guest",-2,e.getMessage(),"");
					}
					@Override
					public void onFileNotFoundException(
							FileNotFoundException e) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						lemonloginCenterListener.onComplete("guest",-3,e.getMessage(),"");
					}
					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						lemonloginCenterListener.onComplete("guest",-4,e.getMessage(),"");
					}
				});
				}
			}
		});
		//点击账号登陆操作
		btnUserLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				//用来关闭最初的登陆Center
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_Main;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				// Account login closes this dialog and passes the listener stored in
				// JaldaNixSGLoginCenter, not the one given to this method.
				JaldaNixSGLogin.LemonGameLemonlogin(context, JaldaNixSGLoginCenter.ilemonLoginCenterListener);
			}
		});
		//点击账号注册
		btnUserRegister.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				//用来关闭最初的登陆Center
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_Main;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				// Registration starts with a new, empty person object and the registration type
				// constant, and gets this method's listener.
				JaldaNixPerson spe = new JaldaNixPerson();
				JaldaNixSGMobileMain.MobileMain(context, lemonloginCenterListener, JaldaNixSGMobileMain.useRegistType, spe);
			}
		});
	}
}
