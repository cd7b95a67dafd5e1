/*
 * Shows a username/password login dialog and wires its buttons to social login, registration,
 * password recovery and back navigation. On submit it posts the credentials and device identifiers
 * to the login API. It then stores the returned account in the local database and reports the
 * result to the caller's listener. The dialog is shown and dismissed by posting DIALOG_SHOW or
 * DIALOG_DISMISS messages, with the dialog as the payload, to JaldaNix.LemonGameHandler. The
 * language code "jp" switches on email registration and swaps the Google button for Twitter.
 */
package com.jaldanix.stargamelogin.login.loginlayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnTwitter;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONObject;

public class JaldaNixSGLogin {

	/**
	 * Shared across calls, so one Dialog is reused while the same activity keeps asking for the
	 * login screen.
	 */
	static Dialog dialog_login;
	static View rootViewLogin;

	/**
	 * LemonGame Normal Login
	 * 
	 */
	public static void LemonGameLemonlogin(final Context context,
			final ILoginCenterCallbackListener lemonloginCenterListener) {

		// A new dialog is built only when none exists or its owner is a different activity,
		// compared by reference.
		if (dialog_login == null || dialog_login.getOwnerActivity() != context) {
			dialog_login = new Dialog(
					context,
					context.getResources().getIdentifier(
							"Translucent_NoTitle", "style",
							context.getPackageName()));
			// The cast means context must be an Activity, or this throws ClassCastException.
			dialog_login.setOwnerActivity((Activity) context);
		}
		// The content view is set on every call, even for a reused dialog. The views looked up
		// below are therefore new, and each call attaches its own listeners to them.
		dialog_login.setCancelable(false);
		dialog_login.setContentView(StarGameRhelper.getLayoutResIDByName(
				context, "sg_skinlayout_login"));
		Message msgShow = new Message();
		msgShow.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
		msgShow.obj = JaldaNixSGLogin.dialog_login;
		JaldaNix.LemonGameHandler.sendMessage(msgShow);

		final EditText edtAccount = (EditText) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"lemonloginaccount"));
		final EditText edtPassword = (EditText) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"lemonloginpassword"));
		edtPassword.setTypeface(Typeface.SANS_SERIF);
		Button loginsubmit = dialog_login.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonloginsubmit"));
		Button lemonloginback = (Button) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"lemonloginback"));
		Button lemonregist = dialog_login.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonregist"));
		JaldaNix.getInstance();
		// The language check ignores case through Locale.US, so "JP" and "jp" both keep the
		// registration button; any other language hides it.
		if (!JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			lemonregist.setVisibility(View.GONE);
		}

		JaldaNix.getInstance();
		if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			lemonregist.setText(StarGameRhelper.getStringResIDByName(context,
					"jaldanix_email_regist_btn"));

			lemonregist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This dismisses the login dialog before the registration flow opens. The flow
					// gets an empty JaldaNixPerson and the registration mode constant.
					Message msg = new Message();
					msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
					msg.obj = JaldaNixSGLogin.dialog_login;
					JaldaNix.LemonGameHandler.sendMessage(msg);

					JaldaNixPerson person = new JaldaNixPerson();
					JaldaNixSGMobileMain.MobileMain(context,
							lemonloginCenterListener,
							JaldaNixSGMobileMain.useRegistType, person);

				}
			});
		}

		Button fb = dialog_login.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonfacebooklogin"));
		// One button serves two providers. In "jp" it gets the Twitter background and, in the
		// click handler below, starts Twitter login; otherwise it starts Google login.
		Button googleTwitter = (Button) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"lemongooglelogin"));
		if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			googleTwitter.setBackgroundResource(StarGameRhelper
					.getDrawableResIDByName(context, "sg_twitter_selector"));
		}
		TextView findpwd = dialog_login.findViewById(StarGameRhelper
				.getIdResIDByName(context, "findpwd"));

		loginsubmit.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageLoginEnterGame(context));
		edtAccount.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageManageInputName(context));
		edtPassword.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageManageInputPwd(context));

		findpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						JaldaNixForgetPwdObject.class);
				context.startActivity(intent);
			}
		});
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress spinner starts before the provider flow takes over.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
						context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context,
						lemonloginCenterListener);
			}
		});

		googleTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
						context);
				if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
					JaldaNixSGBtnTwitter.LemonGameLemonbtntwitter(context,
							lemonloginCenterListener);
				} else {
					JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,
							lemonloginCenterListener);
				}
			}
		});

		lemonloginback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back dismisses this dialog, then picks a screen by the number of stored
				// accounts. With zero it opens the first-time login center using the shared
				// JaldaNixSGLoginCenter listener, not the one passed to this method. Otherwise it
				// re-shows the existing JaldaNixSGLoginCenterTwice dialog.
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = JaldaNixSGLogin.dialog_login;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				long accountRows = JaldaNix.db.count_lemonaccount();
				if (accountRows == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
							JaldaNixSGLoginCenter.ilemonLoginCenterListener);
				} else if (accountRows != 0) {
					Message msgTwice = new Message();
					msgTwice.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
					msgTwice.obj = JaldaNixSGLoginCenterTwice.dialog;
					JaldaNix.LemonGameHandler.sendMessage(msgTwice);
				}

			}
		});
		loginsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty and ends
				// in the "account is null" toast instead of a request.
				final String username = edtAccount.getText().toString().trim();
				final String userpwd = edtPassword.getText().toString().trim();

				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(userpwd)) {
					JaldaNixProgressDialogUtil.getInstance()
							.startProgressDialog(context);
					Bundle parameters = new Bundle();
					parameters.putString("username", username);
					parameters.putString("password", userpwd);

					StarGameDeviceUtil.getMobID(context);
					parameters.putString("mob_id",
							StarGameDeviceUtil.getMobID(context));
					parameters.putString("udid",
							StarGameDeviceUtil.getLocalDeviceId(context));
					parameters.putString("udid2", JaldaNix.LMGoogleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID",
							StarGameDeviceUtil.getLocalAndroidId(context));
					parameters.putString("mac",
							StarGameDeviceUtil.getLocalMacAddress(context));
					// The SDK version sent to the server is a fixed string, unlike the other
					// values, which come from the device or from JaldaNix globals.
					parameters.putString("SDKVersion", "Android1.2");
					parameters.putString("clientVersion",
							JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);

					// The request runs asynchronously as a POST. Exactly one callback is expected:
					// onComplete for a server reply, or one of three exception callbacks. Each
					// exception callback reports a fixed negative code (-2 for I/O, -3 for file
					// not found, -4 for a malformed URL) with empty data.
					JaldaNix.getInstance().asyncRequest(
							JaldaNixURLMessage.API_LOGIN_URL, parameters,
							"POST", new IRequestListener() {

								@Override
								public void onComplete(int code, String msg,
										String data) {
									// The spinner stops first, whatever the outcome.
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									// Code 0 is success: it records the Adjust login event,
									// dismisses the dialog and posts NOTICE_SHOW with the context.
									// Any other code leaves the dialog open and toasts the server
									// message.
									if (code == 0) {
										JaldaNixADFunction.AdjustLogin();
										Message msg2 = new Message();
										msg2.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
										msg2.obj = JaldaNixSGLogin.dialog_login;
										JaldaNix.LemonGameHandler
												.sendMessage(msg2);
										Message noticeMsg = new Message();
										noticeMsg.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
										noticeMsg.obj = context;
										JaldaNix.LemonGameHandler
												.sendMessage(noticeMsg);
									} else {
										JaldaNixMyToast
												.showMessage(context, msg);
									}
									// Parsing runs for failures too. If the data lacks "user_id"
									// or "sign", getString throws, the catch logs the error, and
									// no stored account is written or changed.
									try {
										JSONObject jsonObject = JaldaNixUtil
												.parseJson(data);
										String userid = jsonObject
												.getString("user_id");
										String token = jsonObject
												.getString("sign");
										// These static fields hold the session for later use; they
										// are set before any database write can fail.
										JaldaNix.LOGIN_AUTH_USERID = userid;
										JaldaNix.LOGIN_AUTH_TOKEN = token;
										JaldaNix.LOGIN_AUTH_DATA = data;

										// The branch follows isHaveLemonColumn(userid): true
										// inserts a row and false updates one. The username fills
										// both name arguments, together with the plain password
										// and user id.
										if (JaldaNix.db
												.isHaveLemonColumn(userid)) {
											JaldaNix.db
													.insert_lemonaccount_pwd(
															"lemon",
															username,
															username,
															userpwd, userid);
										} else if (!JaldaNix.db
												.isHaveLemonColumn(userid)) {
											JaldaNix.db
													.updateLemonData(
															"lemon",
															username,
															username,
															userpwd, userid);
										}
										// The second account table gets an insert when it has no
										// rows and an update otherwise.
										if (JaldaNix.db.count_lemonaccountTwice() == 0) {
											JaldaNix.db
													.insert_lemonaccount_pwdTwice(
															"lemon",
															username,
															username,
															userpwd, userid);
										} else {
											JaldaNix.db
													.updateLemonDataTwice(
															"lemon",
															username,
															username,
															userpwd, userid);
										}
									} catch (Exception ex) {
										// Stopping the spinner again here repeats the earlier
										// stop, so a parse failure still leaves no spinner
										// showing.
										JaldaNixProgressDialogUtil
												.getInstance()
												.stopProgressDialog();
										StarGameLog.e("Parse Json error:"
												+ ex.getMessage());
									}
									// The caller's listener is called once per server reply with
									// the raw code, message and data, whether login succeeded or
									// not, and whether or not parsing threw.
									lemonloginCenterListener
											.onComplete("login", code, msg,
													data);
								}

								@Override
								public void onIOException(IOException e) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener
											.onComplete("login",
													-2,
													e.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {

									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener
											.onComplete(
													"login",
													-3,
													e.getMessage(), "");

								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"login",
											-4,
											e.getMessage(), "");
								}
							});
				} else {
					// Reached when either trimmed field is empty; nothing is sent and the dialog
					// stays open.
					JaldaNixMyToast.showMessage(
							context,
							JaldaNixSGLanguageManage
									.LemonGameLanguageManageAccountIsNull(context));

				}
			}
		});

	}
}
