/*
 * Shows an email dialog that either registers a new account or binds an email and password to the
 * current guest, Facebook or Google account, depending on useType. initViews builds or reuses one
 * static Dialog and looks up its widgets by resource name. EmailMain calls it, posts the dialog to
 * JaldaNix.LemonGameHandler to be shown, and wires the click listeners. Submit validates the
 * fields and then makes one request to register, or two chained requests to bind. On success it
 * stores credentials in global JaldaNix fields and local tables, then reports an action name and
 * code to the login-center listener.
 */
package com.jaldanix.stargamelogin.login.emailRegist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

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
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every field is static, so the widgets always belong to the dialog built by the latest initViews
 * call, and listeners are set anew on each EmailMain call.
 */
public class JaldaNixSGEmailMain {
	static EditText email;
	static EditText Password;
	static EditText re_Password;
	static Button sgregistsubmit;
	static Button phone_regist_btn;
	static Button phone_regist_tv;
	/**
	 * Public and static, so it is reachable outside this class; it is also the object that every
	 * show and dismiss message in this file carries as message.obj.
	 */
	public static Dialog dialog_email_regist;

	static Button sgregistback;
	
	/**
	 * Must run before any listener is attached, because setContentView below inflates fresh views
	 * and every static widget reference is taken from them.
	 */
	private static void initViews(Context context,int useType) {
		// The dialog is rebuilt on first use or when called from a different Activity; the check
		// is by identity, and the cast below requires the context to be an Activity.
		if (dialog_email_regist == null || dialog_email_regist.getOwnerActivity() != context) {
			dialog_email_regist = new Dialog(context,
					context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
			dialog_email_regist.setOwnerActivity((Activity) context);
		}
		dialog_email_regist.setCancelable(false);
		// Runs on every call, even when the dialog is reused, so each call gets a newly inflated
		// layout and the lookups below must come after it.
		dialog_email_regist.setContentView(StarGameRhelper.getLayoutResIDByName(context, "sg_layout_register_email"));

		email = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "email"));
		Password = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "Password"));
		
		re_Password = (EditText) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context, "re_Password"));
		
		Password.setTypeface(Typeface.SANS_SERIF);
		re_Password.setTypeface(Typeface.SANS_SERIF);
		
		sgregistsubmit = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "sgregistsubmit"));

		phone_regist_btn = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "phone_regist_btn"));
		phone_regist_tv = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "phone_regist_tv"));
		phone_regist_tv.setText(JaldaNixSGLanguageManage.LemonGameLanguagephoneRegistBtn(context));

		sgregistback = dialog_email_regist.findViewById(StarGameRhelper.getIdResIDByName(context, "sgregistback"));
		
		// LANG is lowercased under Locale.US, so "JP" or "jp" both select this branch, which
		// shrinks the input text and hides both phone-registration entry points.
		if (com.jaldanix.android.JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			Password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			re_Password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			phone_regist_btn.setVisibility(View.GONE);
			phone_regist_tv.setVisibility(View.GONE);
		}
		// In bind mode the submit button gets the bind-account label; in any other mode it gets
		// the email-register label.
		if (useType == JaldaNixSGMobileMain.useBindType) {
			JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context, sgregistsubmit);
		}else {			
			JaldaNixSGLanguageManage.LemonGameLanguageEmailRegistBtn(context, sgregistsubmit);
		}
		// Hints come from the language manager at run time, so they follow the current language
		// each time the dialog is built.
		email.setHint(JaldaNixSGLanguageManage.LemonGameLanguageEmail(context));
		Password.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobilePwd(context));
		re_Password.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileRePwd(context));
	}
	
	/**
	 * context must be an Activity; useType selects register or bind on submit; person is read only
	 * in bind mode, where its type picks how mob_id and sign are formed; the listener receives
	 * every reported result.
	 */
	public static void EmailMain(final Context context, final ILoginCenterCallbackListener lemonloginCenterListener, final int useType,final JaldaNixPerson person) {
		initViews(context, useType);
		
		// The dialog is not shown directly; the shared handler gets DIALOG_SHOW with the dialog as
		// message.obj.
		Message message = new Message();
		message.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
		message.obj = dialog_email_regist;
		JaldaNix.LemonGameHandler.sendMessage(message);
		
		// Listeners for the phone buttons are set only outside jp, matching initViews, which hides
		// those buttons for jp.
		if (!com.jaldanix.android.JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {			
			// Dismisses this dialog and then shows JaldaNixSGMobileMain.dialog_phone_regist, in
			// that order through the handler; this code never builds the phone dialog, so it must
			// already exist.
			phone_regist_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
					message.obj = dialog_email_regist;
					JaldaNix.LemonGameHandler.sendMessage(message);
					
					Message message2 = new Message();
					message2.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
					message2.obj = JaldaNixSGMobileMain.dialog_phone_regist;
					JaldaNix.LemonGameHandler.sendMessage(message2);
				}
			});

			// Same switch to the phone dialog as the button above, attached to the text label.
			phone_regist_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
					message.obj = dialog_email_regist;
					JaldaNix.LemonGameHandler.sendMessage(message);
					
					Message message2 = new Message();
					message2.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
					message2.obj = JaldaNixSGMobileMain.dialog_phone_regist;
					JaldaNix.LemonGameHandler.sendMessage(message2);
				}
			});
		}
		// Back always dismisses this dialog. Outside jp it returns to the phone dialog. For jp it
		// opens the first-time login center when no saved account rows exist, for example a count
		// of 0, and the repeat login center otherwise.
		sgregistback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_email_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				
				// The count is read before the language check, but only the jp branch uses it.
				long accountRows = com.jaldanix.android.JaldaNix.db.count_lemonaccount();
				if (!com.jaldanix.android.JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {			            	
					Message message = new Message();
					message.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
					message.obj = JaldaNixSGMobileMain.dialog_phone_regist;
		        	JaldaNix.LemonGameHandler.sendMessage(message);	
				} else if (accountRows == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,lemonloginCenterListener);
				} else if (accountRows != 0) {
					JaldaNixSGLoginCenterTwice.lemonLoginCenter(context,lemonloginCenterListener);
				}

			}
		});

		sgregistsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field contents are read at click time, so edits made after the dialog opened are
				// used.
				String eamilText = email.getText().toString();
				String pwdText = Password.getText().toString();
				String rePwdText = re_Password.getText().toString();

				// Checks run in order and the first failure shows a toast and returns: empty
				// email, either password empty, passwords differ, bad email format. An empty email
				// with mismatched passwords therefore reports only the empty email.
				if (TextUtils.isEmpty(eamilText)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "email_is_null")));
					return;
				}
				if (TextUtils.isEmpty(pwdText) || TextUtils.isEmpty(rePwdText)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_pwd_is_null")));
					return;
				}
				if (!pwdText.equals(rePwdText)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_pwd_is_not_equal")));
					return;
				}
				if (!StarGameDeviceUtil.isEmail(eamilText)) {
					JaldaNixMyToast.showMessage(context,JaldaNixSGLanguageManage.LemonGameLanguageManageEmailIsError(context));
					return;
				}

				// The progress dialog starts only after validation passes; each response and
				// exception path below stops it.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				

				// Register mode makes a single request to API_REGIST_URL, with the email as the
				// username.
				if (useType == JaldaNixSGMobileMain.useRegistType) {
					//第一次注册
					final Bundle parameters = new Bundle();
					parameters.putString("username", eamilText);
					parameters.putString("password", pwdText);
					// Device identifiers, channel and game identifiers and client info go with the
					// credentials.
					parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
					parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
					parameters.putString("udid2", com.jaldanix.android.JaldaNix.LMGoogleID);
					parameters.putString("type", "email");
					parameters.putString("cpsid", com.jaldanix.android.JaldaNix.UNION_ID);
					parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
					parameters.putString("product_id", com.jaldanix.android.JaldaNix.GAME_ID);
					parameters.putString("game_code", com.jaldanix.android.JaldaNix.GAMECODE);
					parameters.putString("type", "email");

					parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
					parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
					parameters.putString("SDKVersion", "Android1.2");
					parameters.putString("clientVersion", com.jaldanix.android.JaldaNix.ClientVersion);
					parameters.putString("user_lang", com.jaldanix.android.JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					// Transport failures report "regist" to the listener with -4 for a malformed
					// URL, -2 for an I/O error and -3 for file not found, each with the exception
					// message and empty JSON.
					com.jaldanix.android.JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_REGIST_URL, parameters, "POST", new IRequestListener() {

						@Override
						public void onMalformedURLException(MalformedURLException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("regist", -4,e.getMessage(), "");
						}

						@Override
						public void onIOException(IOException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("regist", -2,e.getMessage(), "");
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("regist", -3, e.getMessage(),"");
						}
						@Override
						public void onComplete(int code, String msg,String json) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							
							// Only a zero code dismisses the dialog and reaches the listener; a
							// nonzero code just toasts the server message and leaves the dialog
							// open for another try.
							if (code != 0) {
								JaldaNixMyToast.showMessage(context, msg);
							} else {
								Message message = new Message();
								message.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								message.obj = dialog_email_regist;
								JaldaNix.LemonGameHandler.sendMessage(message);
								// Registration tracking and the Adjust registration event fire
								// before the response is parsed, so they run even if parsing
								// fails.
								JaldaNixAdstrack.get_adsTrack(context, com.jaldanix.android.JaldaNix.GAME_ID, com.jaldanix.android.JaldaNix.UNION_ID,JaldaNix.ActionNameRegist);
								JaldaNixADFunction.AdjustRegist();
								try {
									// The response must contain user_id, sign and user_name; a
									// missing key throws into the catch below, which logs it
									// without rethrowing.
									JSONObject object2 = JaldaNixUtil.parseJson(json);
									String userid = object2.getString("user_id");
									String token = object2.getString("sign");
									String usernameStr = object2.getString("user_name");

									// Global login state is set before the local tables are
									// written, so other code can read the new user id and token
									// right away.
									com.jaldanix.android.JaldaNix.LOGIN_AUTH_USERID = userid;
									com.jaldanix.android.JaldaNix.LOGIN_AUTH_TOKEN = token;
									com.jaldanix.android.JaldaNix.LOGIN_AUTH_DATA = json;

									// The result of isHaveLemonColumn for this user id chooses
									// between inserting and updating the main account row, which
									// stores the email and password.
									if (com.jaldanix.android.JaldaNix.db.isHaveLemonColumn(userid)) {
										com.jaldanix.android.JaldaNix.db.insert_lemonaccount_pwd("lemon", usernameStr,eamilText, pwdText,userid);
									} else if (!com.jaldanix.android.JaldaNix.db.isHaveLemonColumn(userid)) {
										com.jaldanix.android.JaldaNix.db.updateLemonData("lemon", usernameStr, eamilText, pwdText, userid);
									}
									// The second account table is inserted into when it is empty
									// and updated otherwise.
									if (com.jaldanix.android.JaldaNix.db.count_lemonaccountTwice() == 0) {
										com.jaldanix.android.JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", usernameStr,eamilText,pwdText,userid);
									} else {
										com.jaldanix.android.JaldaNix.db.updateLemonDataTwice("lemon", usernameStr,eamilText,pwdText, userid);
									}

								} catch (Exception e) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									StarGameLog.e("Parse Json error:"+e.getMessage());
								}
								// Reached after the try, so the listener gets code 0 and the raw
								// JSON even when parsing or storing failed.
								lemonloginCenterListener.onComplete("regist", code, msg, json);
							}
						}
					});
				} else if (useType == JaldaNixSGMobileMain.useBindType) {
					//绑定普通账号
					final Bundle params = new Bundle();

					// Bind mode sends shared device and game fields to API_FREGIST_URL.
					// person.getType() then adds mob_id and sign: "guest" uses the device mob id,
					// while "facebook" and "googleplus" use JaldaNixSGLoginCenterTwice.db_openId
					// plus expand_mark and person.getPwd() as access_token.
					params.putString("udid",StarGameDeviceUtil.getLocalDeviceId(context));
					params.putString("udid2", com.jaldanix.android.JaldaNix.LMGoogleID);
					params.putString("androidID",StarGameDeviceUtil.getLocalAndroidId(context));
					params.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
					params.putString("SDKVersion", "Android1.2");
					params.putString("clientVersion", com.jaldanix.android.JaldaNix.ClientVersion);
					params.putString("product_id", com.jaldanix.android.JaldaNix.GAME_ID);
					params.putString("cpsid", com.jaldanix.android.JaldaNix.UNION_ID);
					params.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
					params.putString("game_code",com.jaldanix.android.JaldaNix.GAMECODE);
					params.putString("domain", JaldaNixURLMessage.domain_P);
					params.putString("user_lang", com.jaldanix.android.JaldaNix.User_Lang);

					//第三方绑定账号
					if (person.getType().equals("guest")) {
						// 游客绑定账号

						String mobId = StarGameDeviceUtil.getMobID(context);
						params.putString("mob_id",StarGameDeviceUtil.getMobID(context));

						// sign is the MD5 of the id, then GAMECODE, then KEY, concatenated. With a
						// mob id "abc" and a GAMECODE "g1", the hashed text is "abc" + "g1" + KEY;
						// String.valueOf turns a null id into "null".
						StringBuilder reqbuffer = new StringBuilder(String.valueOf(mobId));
						reqbuffer.append(com.jaldanix.android.JaldaNix.GAMECODE);
						reqbuffer.append(JaldaNixURLMessage.KEY);
						params.putString("sign",JaldaNixUtil.md5(reqbuffer.toString()));
					} else if (person.getType().equals("facebook")) {
						//facebook
						params.putString("mob_id",JaldaNixSGLoginCenterTwice.db_openId);
						params.putString("expand_mark", "facebook");
						params.putString("access_token", person.getPwd());
						// Same signing scheme as the guest case, built from the stored open id
						// instead of the device mob id.
						StringBuilder reqbuffer = new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.db_openId));
						reqbuffer.append(com.jaldanix.android.JaldaNix.GAMECODE);
						reqbuffer.append(JaldaNixURLMessage.KEY);
						params.putString("sign",JaldaNixUtil.md5(reqbuffer.toString()));
					} else if (person.getType().equals("googleplus")) {
						//googleplus
						params.putString("mob_id",JaldaNixSGLoginCenterTwice.db_openId);
						params.putString("expand_mark", "googleplus");
						params.putString("access_token", person.getPwd());
						StringBuilder reqbuffer = new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.db_openId));
						reqbuffer.append(com.jaldanix.android.JaldaNix.GAMECODE);
						reqbuffer.append(JaldaNixURLMessage.KEY);
						params.putString("sign",JaldaNixUtil.md5(reqbuffer.toString()));
					}

					// The first response's code is not checked; its JSON is parsed directly, and
					// any failure there lands in the outer catch, which reports "login" with the
					// first call's code and message.
					com.jaldanix.android.JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, params, "POST", new IRequestListener() {

						@Override
						public void onComplete(int code, String msg, String json) {
							try {
								JSONObject object2 = JaldaNixUtil.parseJson(json);
								// user_id must be numeric, because Integer.parseInt below turns it
								// into an int; a non-numeric value throws into the same outer
								// catch.
								String userid = object2.getString("user_id");
								String sign = object2.getString("sign");
								final Bundle params1 = new Bundle();
								params1.putString("ip",StarGameDeviceUtil.getLocalIpAddress());
								// The second request tags the open id with the provider, for
								// example id "123" becomes "123@facebook" or "123@google"; any
								// other type sends the device mob id.
								if (person.getType().equals("facebook")) {
									params1.putString("mob_id",JaldaNixSGLoginCenterTwice.db_openId + "@facebook");
								} else if (person.getType().equals("googleplus")) {
									params1.putString("mob_id",JaldaNixSGLoginCenterTwice.db_openId + "@google");
								} else {
									StarGameDeviceUtil.getMobID(context);
									params1.putString("mob_id",StarGameDeviceUtil.getMobID(context));
								}
								// The sign returned by the first request is sent both as sign and
								// as access_token in the second.
								params1.putString("sign",sign);
								params1.putString("udid",StarGameDeviceUtil.getLocalDeviceId(context));
								params1.putString("username", eamilText);
								params1.putString("email", eamilText);
								params1.putString("type", "email");
								params1.putString("password",pwdText);
								params1.putString("user_lang", com.jaldanix.android.JaldaNix.User_Lang);
								params1.putString("access_token",sign);
								params1.putInt("user_id",Integer.parseInt(userid));

								params1.putString("udid2", com.jaldanix.android.JaldaNix.LMGoogleID);
								params1.putString("product_id",com.jaldanix.android.JaldaNix.GAME_ID);
								params1.putString("cpsid", com.jaldanix.android.JaldaNix.UNION_ID);
								params1.putString("game_code", com.jaldanix.android.JaldaNix.GAMECODE);
								params1.putString("androidID",StarGameDeviceUtil.getLocalAndroidId(context));
								params1.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
								params1.putString("SDKVersion","Android1.2");
								params1.putString("clientVersion", com.jaldanix.android.JaldaNix.ClientVersion);
								params1.putString("user_lang", com.jaldanix.android.JaldaNix.User_Lang);
								params1.putString("domain", JaldaNixURLMessage.domain_P);
								// The second request, to BIND_ACCOUNT_FastLogin, completes the
								// bind; its results are reported to the listener as "login".
								com.jaldanix.android.JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.BIND_ACCOUNT_FastLogin, params1, "POST", new IRequestListener() {

									@Override
									public void onComplete(int code,String msg, String json) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

										// Code 0 dismisses the dialog and posts NOTICE_SHOW with
										// the context; any other code shows the server message as
										// a toast and leaves the dialog open.
										if (code == 0) {
											JaldaNixADFunction.AdjustLogin();
											Message msgLogin = new Message();
											msgLogin.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
											msgLogin.obj = dialog_email_regist;
											JaldaNix.LemonGameHandler.sendMessage(msgLogin);

											//弹浮标
											Message message = new Message();
											message.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
											message.obj = context;
								        	JaldaNix.LemonGameHandler.sendMessage(message);
										}else {
											JaldaNixMyToast.showMessage(context, msg);
										}
										// Parsing runs whatever the code was; a missing field
										// throws into the catch below, which logs it, and the
										// listener is still called afterwards.
										try {
											JSONObject object = JaldaNixUtil.parseJson(json);
											String userid = object.getString("user_id");
											String token = object.getString("sign");
											String username = object.getString("user_name");

											com.jaldanix.android.JaldaNix.LOGIN_AUTH_USERID = userid;
											com.jaldanix.android.JaldaNix.LOGIN_AUTH_TOKEN = token;

											// Stores rePwdText, which equals pwdText after the
											// earlier validation, using the same insert-or-update
											// choice as registration.
											if (com.jaldanix.android.JaldaNix.db.isHaveLemonColumn(userid)) {
												com.jaldanix.android.JaldaNix.db.insert_lemonaccount_pwd("lemon", username,eamilText, rePwdText, userid);
											} else if (!com.jaldanix.android.JaldaNix.db.isHaveLemonColumn(userid)) {
												com.jaldanix.android.JaldaNix.db.updateLemonData("lemon", username, eamilText,rePwdText, userid);
											}
											if (com.jaldanix.android.JaldaNix.db.count_lemonaccountTwice() == 0) {
												com.jaldanix.android.JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", username, eamilText,rePwdText, userid);
											} else {
												com.jaldanix.android.JaldaNix.db.updateLemonDataTwice("lemon", username,eamilText, rePwdText,userid);
											}

										} catch (Exception e) {
											JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
											StarGameLog.e("Parse Json error:"+e.getMessage());
										}
										// The listener always gets this response's code, message
										// and JSON under the "login" action, whether storing
										// succeeded or not.
										lemonloginCenterListener.onComplete("login", code,	msg, json);
									}

									// Failures of the second request use the same codes as
									// registration (-2, -3, -4) but under the "login" action.
									@Override
									public void onIOException(IOException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -2,e.getMessage(), "");

									}

									@Override
									public void onFileNotFoundException(FileNotFoundException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

										lemonloginCenterListener.onComplete("login", -3,e.getMessage(), "");
									}

									@Override
									public void onMalformedURLException(MalformedURLException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login",-4, e.getMessage(),	"");
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								JaldaNixMyToast.showMessage(context, msg);
								lemonloginCenterListener.onComplete("login", code, msg, json);
							}
						}

						// Failures of the first bind request map to the same codes under "login",
						// so the listener cannot tell which of the two requests failed.
						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("login", -4, e.getMessage(), "");
						}

						@Override
						public void onIOException(IOException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("login", -2, e.getMessage(), "");
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							lemonloginCenterListener.onComplete("login", -3, e.getMessage(), "");
						}
					});
				}

			}
		});
		
	}
}
