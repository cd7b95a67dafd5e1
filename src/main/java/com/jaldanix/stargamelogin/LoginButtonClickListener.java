/*
 * Handles a tap on the login button by sending a login request for the remembered account,
 * choosing the endpoint and parameters by account type. The account lives in static fields on
 * JaldaNixSGLoginCenterTwice, which are loaded from the local database when the type is still
 * null. A progress dialog starts before any request, and each branch's result listener is expected
 * to close it and report to the ILoginCenterCallbackListener. The "twitter" branch handles its
 * reply inline. It dismisses the login center and shows notices through JaldaNix.LemonGameHandler,
 * stores the user id and sign in globals, and writes the account to two database tables.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is bound to one context and one callback; between clicks it keeps no state of its
 * own and reads and writes only the shared static account fields.
 */
class LoginButtonClickListener implements View.OnClickListener {

	/**
	 * Used for the progress dialog, device lookups and toasts, sent as the notice message object,
	 * and handed on to every result listener.
	 */
	private final Context context;

	/**
	 * Receives each login outcome tagged with the account type, either from the listener classes
	 * or from the inline "twitter" handler.
	 */
	private final ILoginCenterCallbackListener lemonloginCenterListener;

	LoginButtonClickListener(Context context, ILoginCenterCallbackListener loginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = loginCenterListener;
	}

	/**
	 * The dialog is started first, and only the listener of the request sent here, or the final
	 * else, closes it; the click itself returns before any reply arrives because asyncRequest
	 * takes a callback.
	 */
	@Override
	public void onClick(View v) {
		
		// 显示进度条对话框
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);	
		
		// 初始化
		if (JaldaNixSGLoginCenterTwice.person_type == null) {
			// The map is read by the keys type, nick, name and pwd. Once person_type is non-null,
			// later clicks reuse the cached name and password without rereading the table.
			HashMap<String, String> map = JaldaNix.db.select_lemonaccountTwiceNick();
			JaldaNixSGLoginCenterTwice.person_type = map.get("type");
			JaldaNixSGLoginCenterTwice.person_nick = map.get("nick");
			JaldaNixSGLoginCenterTwice.person_name = map.get("name");
			JaldaNixSGLoginCenterTwice.person_pwd  = map.get("pwd");
			StarGameLog.i( "默认：" + JaldaNixSGLoginCenterTwice.person_type);
			StarGameLog.i( "默认：" + JaldaNixSGLoginCenterTwice.person_nick);
			StarGameLog.i( "默认：" + JaldaNixSGLoginCenterTwice.person_name);
		}
			
		// 选择登录用户
		StarGameLog.i("person_type2:" + JaldaNixSGLoginCenterTwice.person_type);
		// If the database supplied no type, no request is sent and the outer else closes the
		// dialog opened above.
		if (JaldaNixSGLoginCenterTwice.person_type != null) {
			if (JaldaNixSGLoginCenterTwice.lemontextView.getText().toString().trim() == null) {
				// 关闭进度条对话框
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			}
			// Password login: a "lemon" account whose name is not "guest" sends the stored name
			// and password to API_LOGIN_URL, while every other branch below posts to
			// API_FREGIST_URL.
			if (JaldaNixSGLoginCenterTwice.person_type.equals("lemon") && !JaldaNixSGLoginCenterTwice.person_name.equals("guest")) {
				Bundle parameters = new Bundle();
				parameters.putString("username", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("password", JaldaNixSGLoginCenterTwice.person_pwd);
				String mobId = StarGameDeviceUtil.getMobID(context);
				parameters.putString("mob_id", mobId);
				parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				// SDKVersion is the same fixed string in every branch, while the version, language
				// and domain come from shared static fields.
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, parameters, "POST",
						new LoginRequestListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("guest")
					|| JaldaNixSGLoginCenterTwice.person_type.equals("lemon")
					&& JaldaNixSGLoginCenterTwice.person_name.equals("guest")) {
				// Reached because && binds tighter than ||, so this covers a "guest" type, or a
				// "lemon" type whose name is "guest". The account is identified by the device's
				// mob id instead of a stored name, and no password is sent.
				Bundle parameters = new Bundle();
				String mobId = StarGameDeviceUtil.getMobID(context);
				parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
				parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				// The sign is the MD5 of mob id, game code and KEY joined with no separator. For
				// example, mob id "m1" and game code "g" give the hash of "m1g" followed by KEY.
				parameters.putString("sign", JaldaNixUtil.md5(mobId + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				JaldaNix.getInstance().asyncRequest(
						JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new GuestLoginListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo")) {
				// Each token branch sends the stored name as mob_id and the stored password as
				// access_token, and marks its kind in expand_mark ("qq" here).
				Bundle parameters = new Bundle();
				parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				parameters.putString("expand_mark", "qq");
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				// Unlike the guest branch, the sign here hashes the stored name rather than the
				// device mob id; the sina, facebook, googleplus and twitter branches build it the
				// same way.
				parameters.putString("sign",JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name
								+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new QqWeiboLoginListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo")) {
				Bundle parameters = new Bundle();
				parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				// Same fields as the "qqweibo" branch; only expand_mark and the result listener
				// differ.
				parameters.putString("expand_mark", "sina");
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				parameters.putString("sign",JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name
								+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));

				JaldaNix.getInstance().asyncRequest(
						JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new SinaWeiboLoginListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("facebook")) {
				// Among the token branches, only this one also sends udid; the other fields match
				// them, merely added in a different order.
				Bundle parameters = new Bundle();
				parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("expand_mark", "facebook");
				parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
				parameters.putString("sign",JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name
								+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);

				JaldaNix.getInstance().asyncRequest(
						JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new FacebookLoginListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("googleplus")) {
				Bundle parameters = new Bundle();
				parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				// Same fields as the "qqweibo" branch, with expand_mark "googleplus" and its own
				// listener class.
				parameters.putString("expand_mark", "googleplus");
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				parameters.putString("sign",JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name
								+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				JaldaNix.getInstance().asyncRequest(
						JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new GooglePlusLoginListener(this, context, lemonloginCenterListener));
			} else if (JaldaNixSGLoginCenterTwice.person_type.equals("twitter")) {
				Bundle parameters = new Bundle();
				parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
				parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
				parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
				parameters.putString("expand_mark", "twitter");
				parameters.putString("udid2", JaldaNix.LMGoogleID);
				parameters.putString("product_id", JaldaNix.GAME_ID);
				parameters.putString("cpsid", JaldaNix.UNION_ID);
				parameters.putString("game_code", JaldaNix.GAMECODE);
				parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
				parameters.putString("SDKVersion", "Android1.2");
				parameters.putString("clientVersion", JaldaNix.ClientVersion);
				parameters.putString("user_lang", JaldaNix.User_Lang);
				parameters.putString("domain", JaldaNixURLMessage.domain_P);
				parameters.putString("sign",JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name
								+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				// The reply for "twitter" is handled inline rather than by a listener class, and
				// every path through it ends in a call to lemonloginCenterListener.
				JaldaNix.getInstance().asyncRequest(
						JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
						new IRequestListener() {

							@Override
							public void onComplete(int code, String msg,
									String data) {
								StarGameLog.i("code:" + code);
								StarGameLog.i("msg:" + msg);
								StarGameLog.i("data:" + data);
								// Closed before the code is checked, so the dialog is gone
								// whatever the reply says.
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								// A nonzero code means failure and the server's msg is shown as a
								// toast; only code 0 runs the success steps below.
								if(code !=0){
									JaldaNixMyToast.showMessage(context,msg);
								}
								if (code == 0) {
									
									// 关闭中心窗口
									Message mes = new Message();
									// The login center dialog is passed as the message object and
									// posted to the handler rather than closed here; the notice
									// message that follows is posted the same way with the
									// context.
									mes.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
									mes.obj = JaldaNixSGLoginCenterTwice.dialog;
									JaldaNix.LemonGameHandler.sendMessage(mes);
									
									// 发送消息给游戏中心
									Message SG = new Message();
									SG.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
									SG.obj = context;
									JaldaNix.LemonGameHandler.sendMessage(SG);
									try {
										// 获取登录用户信息
										JSONObject json_data = new JSONObject(data);
										String userid = json_data.getString("user_id");
										String token = json_data.getString("sign");
										
										// 将最后登录用户的信息放入全局变量
										JaldaNix.LOGIN_AUTH_USERID = userid;
										JaldaNix.LOGIN_AUTH_TOKEN = token;
										
										// 最后登陆用户的信息添加到数据库作为登录选项
										if (JaldaNix.db.isHaveLemonColumn(userid)) {
											JaldaNix.db.insert_lemonaccount_pwd("twitter",JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,JaldaNixSGLoginCenterTwice.person_pwd,userid);
										} else if (!JaldaNix.db.isHaveLemonColumn(userid)) {
											JaldaNix.db.updateLemonData("twitter",JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,JaldaNixSGLoginCenterTwice.person_pwd,userid);
										}
										
										// 最后登陆用户的信息写入记录
										if (JaldaNix.db.count_lemonaccountTwice() == 0) {
											JaldaNix.db.insert_lemonaccount_pwdTwice("twitter",JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,JaldaNixSGLoginCenterTwice.person_pwd,userid);
										} else {
											JaldaNix.db.updateLemonDataTwice("twitter",JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,JaldaNixSGLoginCenterTwice.person_pwd,userid);
										}																							
									} catch (Exception e) {
										// Any failure in the JSON or database steps lands here;
										// the dialog was already stopped above, and this call
										// repeats that.
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();									
										e.printStackTrace();
									}	
									
									// Adjust login统计
									JaldaNixADFunction.AdjustLogin();
								}
								// Called for every code, so the callback fires once per reply and
								// receives the raw msg and data whether the login worked or not.
								lemonloginCenterListener.onComplete("twitter", code, msg,data);
							}
							@Override
							public void onIOException(IOException e) {
								// Transport failures map to fixed codes with empty data: -2 for
								// IOException, -3 for FileNotFoundException and -4 for
								// MalformedURLException, each carrying the exception message.
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								lemonloginCenterListener.onComplete("twitter", -2,e.getMessage(),"");
							}
							@Override
							public void onFileNotFoundException(FileNotFoundException e) {
								// The dialog is stopped before the callback, the same order as in
								// onComplete, so the callback never sees an open dialog from this
								// request.
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								lemonloginCenterListener.onComplete("twitter", -3, e.getMessage(), "");
							}
							@Override
							public void onMalformedURLException(MalformedURLException e) {
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								lemonloginCenterListener.onComplete("twitter", -4, e.getMessage(), "");
							}
						});
			}
		} else {
			// 关闭进度条对话框
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		}
	}
}
