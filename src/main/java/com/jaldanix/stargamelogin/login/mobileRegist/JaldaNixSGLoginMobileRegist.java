/*
 * Drives a phone-number dialog that either registers a new account or binds a phone number to the
 * account already in use, depending on useType. loginMobileRegist builds the dialog through
 * initViews, shows it via the shared handler, and wires its buttons. The resend button starts a
 * 60-second countdown and requests an SMS code. Submit checks the form, then posts one
 * registration request or two chained bind requests, saves the returned account locally and
 * reports the result to the caller's listener. All views and the dialog are static fields shared
 * by these methods, so only one such dialog is live at a time.
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class JaldaNixSGLoginMobileRegist {

	/**
	 * Static view fields that initViews rebinds on every call; they are only valid after initViews
	 * has run for the current dialog.
	 */
	private static Button sgregistsubmit, sgregistback, fb, google, countdownBtn;
	static EditText phoneNumberCode, phoneNumberPassword, re_phoneNumberPassword;
	/**
	 * Reused across calls while it belongs to the same Activity; initViews replaces it when the
	 * owner changes.
	 */
	static Dialog dialog_Mobileregist;


	/**
	 * Builds and shows the dialog, then installs listeners that capture this call's area code,
	 * phone number, useType and person. The listeners are set again on every call, so the latest
	 * arguments win.
	 */
	public static void loginMobileRegist(final Context context, final String area_code,
			final String phone_number,
			final ILoginCenterCallbackListener lemonloginCenterListener,
			final int useType, final JaldaNixPerson person) {
		// Must run before the listeners are attached below, because it assigns the button fields
		// those listeners are set on.
		initViews(context, useType);
		// The dialog is shown by posting a DIALOG_SHOW message to the shared handler rather than
		// by calling show() here; dismissal elsewhere uses DIALOG_DISMISS the same way.
		Message msg = new Message();
		msg.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
		msg.obj = dialog_Mobileregist;
		JaldaNix.LemonGameHandler.sendMessage(msg);

		sgregistback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_Mobileregist;
				JaldaNix.LemonGameHandler.sendMessage(msg);

				// Chooses which login screen to return to by the number of saved accounts: none
				// opens the first-time screen, any other count opens the returning-user screen.
				Cursor c = JaldaNix.db.select_lemonaccount();
				StarGameLog.i("c.getCount():" + c.getCount());
				if (c.getCount() == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
							lemonloginCenterListener);
				} else if (c.getCount() != 0) {
					JaldaNixSGLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
				}
				// Closes the cursor after both branches so it is released whichever screen opened.
				c.close();

			}
		});
		countdownBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Greys the button first; the timer below disables it on each tick and restores
				// its colour on finish.
				countdownBtn.setBackgroundResource(StarGameRhelper.getColorResIDByName(context, "grey"));
				getSMSVCode(context);
				// The code request is sent on every click, in parallel with the countdown; the
				// server's reply only produces a toast.
				getPhoneCode(context, area_code, phone_number, useType);
			}
		});
		fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a progress dialog before handing the login off to the social sign-in
				// helper.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context, lemonloginCenterListener);
			}
		});
		google.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context, lemonloginCenterListener);
			}
		});
		sgregistsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty code, then an empty
				// password field, then mismatched passwords. Each failure only shows a toast and
				// sends no request.
				String mCode = phoneNumberCode.getText().toString();
				final String pwd = phoneNumberPassword.getText().toString();
				final String re_pwd = re_phoneNumberPassword.getText()
						.toString();
				if (TextUtils.isEmpty(mCode)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_code_is_null")));
				} else {
					if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(re_pwd)) {
						JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_pwd_is_null")));
					} else {
						if (!pwd.equals(re_pwd)) {
							JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_pwd_is_not_equal")));
						} else {
							//注册
							JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
							// Registration path: one POST with the phone number as username and
							// the confirmed password, plus device and game identifiers.
							if (useType == JaldaNixSGMobileMain.useRegistType) {
								String url = JaldaNixURLMessage.API_REGIST_URL;
								Bundle parameters = new Bundle();
								parameters.putString("username", phone_number);
								// re_pwd equals pwd here because the mismatch case was rejected
								// above.
								parameters.putString("password", re_pwd);
								StarGameDeviceUtil.getMobID(context);
								parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
								parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
								parameters.putString("udid2", JaldaNix.LMGoogleID);
								parameters.putString("cpsid", JaldaNix.UNION_ID);
								parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
								parameters.putString("product_id", JaldaNix.GAME_ID);
								parameters.putString("game_code", JaldaNix.GAMECODE);
								parameters.putString("type", "mobile");
								parameters.putString("m_code", mCode);
								parameters.putString("area_code", area_code);
								parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
								parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
								parameters.putString("SDKVersion", "Android1.2");
								parameters.putString("clientVersion", JaldaNix.ClientVersion);
								parameters.putString("user_lang", JaldaNix.User_Lang);
								parameters.putString("domain", JaldaNixURLMessage.domain_P);
								// Transport failures map to fixed codes reported to the listener
								// with action "regist": -2 for I/O errors, -3 for file-not-found,
								// -4 for a malformed URL.
								JaldaNix.getInstance().asyncRequest(url, parameters, "POST", new IRequestListener() {
									@Override
									public void onMalformedURLException(MalformedURLException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("regist", -4, ex.getMessage(), "");
									}

									@Override
									public void onIOException(IOException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("regist", -2, ex.getMessage(), "");
									}

									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("regist", -3, ex.getMessage(), "");
									}

									@Override
									public void onComplete(int code, String message, String data) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										// A non-zero server code only shows the server message;
										// the dialog stays open and the listener is not called, so
										// the user can correct and resubmit.
										if (code != 0) {
											JaldaNixMyToast.showMessage(context, message);
										} else {
											// On success the dialog is dismissed and the
											// registration tracking calls fire before the response
											// body is parsed.
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
											msg.obj = dialog_Mobileregist;
											JaldaNix.LemonGameHandler.sendMessage(msg);
											JaldaNixADFunction.AdjustRegist();
											JaldaNixAdstrack.get_adsTrack(context, JaldaNix.GAME_ID, JaldaNix.UNION_ID, JaldaNix.ActionNameRegist);
											try {
												// 解析注册成功后返回的json数据
												JSONObject jsonObject = JaldaNixUtil.parseJson(data);
												String userid = jsonObject.getString("user_id");
												String token = jsonObject.getString("sign");
												String userName = jsonObject.getString("user_name");
												JaldaNix.LOGIN_AUTH_USERID = userid;
												JaldaNix.LOGIN_AUTH_TOKEN = token;
												JaldaNix.LOGIN_AUTH_DATA = data;
												// Writes the account to the main account table,
												// choosing insert or update from isHaveLemonColumn,
												// then to the second account table, inserting when
												// it is empty and updating otherwise.
												if (JaldaNix.db.isHaveLemonColumn(userid)) {
													JaldaNix.db.insert_lemonaccount_pwd("lemon", userName, phone_number, pwd, userid);
												} else if (!JaldaNix.db.isHaveLemonColumn(userid)) {
													JaldaNix.db.updateLemonData("lemon", userName, phone_number, pwd, userid);
												}
												if (JaldaNix.db.count_lemonaccountTwice() == 0) {
													JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", userName, phone_number, pwd, userid);
												} else {
													JaldaNix.db.updateLemonDataTwice("lemon", userName, phone_number, pwd, userid);
												}
											} catch (Exception ex) {
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
											}
											// Called for every success code, even when parsing
											// failed above, with the raw data so the caller can
											// read it.
											lemonloginCenterListener.onComplete("regist", code, message, data);
										}
									}
								});

							} else if (useType == JaldaNixSGMobileMain.useBindType) {
								// Bind path: a first POST identifies the current account, and its
								// user_id and sign feed a second POST that attaches the phone
								// number.
								String url = JaldaNixURLMessage.API_FREGIST_URL;
								Bundle parameters = new Bundle();

								parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
								parameters.putString("udid2", JaldaNix.LMGoogleID);
								parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
								parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
								parameters.putString("SDKVersion", "Android1.2");
								parameters.putString("clientVersion", JaldaNix.ClientVersion);
								parameters.putString("product_id", JaldaNix.GAME_ID);
								parameters.putString("cpsid", JaldaNix.UNION_ID);
								parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
								parameters.putString("game_code", JaldaNix.GAMECODE);
								parameters.putString("domain", JaldaNixURLMessage.domain_P);
								parameters.putString("user_lang", JaldaNix.User_Lang);
								// How the first request identifies the account depends on person's
								// type. A guest uses the device mob id, signed as md5 of mob id,
								// game code and the key constant. Facebook and googleplus use the
								// stored open id as mob_id with the person's password field as
								// access_token, signed the same way. Any other type sends no
								// mob_id or sign.
								if (person.getType().equals("guest")) {
									final String mobId = StarGameDeviceUtil.getMobID(context);
									parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
									parameters.putString("sign", JaldaNixUtil.md5(mobId + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
								} else if (person.getType().equals("facebook")) {
									parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
									parameters.putString("expand_mark", "facebook");
									parameters.putString("access_token", person.getPwd());
									parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
								} else if (person.getType().equals("googleplus")) {
									parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
									parameters.putString("expand_mark", "googleplus");
									parameters.putString("access_token", person.getPwd());
									parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
								}


								// Transport failures here report action "login" with the same -2,
								// -3, -4 codes as registration.
								JaldaNix.getInstance().asyncRequest(url, parameters, "POST", new IRequestListener() {
									@Override
									public void onIOException(IOException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -2, ex.getMessage(), "");
									}

									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -3, ex.getMessage(), "");
									}

									@Override
									public void onComplete(int code, String message, String data) {
										// The first response's code is not checked directly. Any
										// parse failure, missing user_id or sign, or non-numeric
										// user_id throws and lands in the catch below, which shows
										// the message and reports the original code to the
										// listener.
										try {
											JSONObject jsonObject = JaldaNixUtil.parseJson(data);

											String userid = jsonObject.getString("user_id");
											String token = jsonObject.getString("sign");

											// Builds the second request, which carries the phone
											// number, area code, confirmed password and SMS code
											// entered in the form.
											Bundle parameters = new Bundle();
											parameters.putString("username", phone_number);
											parameters.putString("area_code", area_code);
											parameters.putString("password", re_pwd);
											parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
											// mob_id gets a provider suffix for social accounts,
											// for example open id 123 becomes "123@facebook" or
											// "123@google"; guests and any other type send the
											// device mob id.
											if (person.getType().equals("facebook")) {
												parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId + "@facebook");
											} else if (person.getType().equals("googleplus")) {
												parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId + "@google");
											} else {
												StarGameDeviceUtil.getMobID(context);
												parameters.putString("mob_id", StarGameDeviceUtil.getMobID(context));
											}
											parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
											parameters.putString("user_lang", JaldaNix.User_Lang);
											// The sign returned by the first request is sent both
											// as access_token and as sign.
											parameters.putString("access_token", token);
											// user_id travels as an int, so a value such as "42"
											// is parsed to 42; a non-numeric id throws before the
											// second request is sent.
											parameters.putInt("user_id", Integer.parseInt(userid));
											parameters.putString("udid2", JaldaNix.LMGoogleID);

											parameters.putString("sign", token);
											parameters.putString("product_id", JaldaNix.GAME_ID);
											parameters.putString("cpsid", JaldaNix.UNION_ID);
											parameters.putString("type", "mobile");
											parameters.putString("m_code", mCode);
											parameters.putString("game_code", JaldaNix.GAMECODE);
											parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
											parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
											parameters.putString("SDKVersion", "Android1.2");
											parameters.putString("clientVersion", JaldaNix.ClientVersion);
											parameters.putString("user_lang", JaldaNix.User_Lang);
											parameters.putString("domain", JaldaNixURLMessage.domain_P);
											// This nested listener owns stopping the progress
											// dialog and reporting on every outcome of the bind
											// request.
											JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.BIND_ACCOUNT_FastLogin, parameters, "POST", new IRequestListener() {

												@Override
												public void onComplete(int code,
																	   String message, String data) {

													JaldaNixProgressDialogUtil
															.getInstance()
															.stopProgressDialog();
													// Success dismisses the form and posts NOTICE_SHOW
													// with the context to the handler; any other code
													// only shows the server message.
													if (code == 0) {
														JaldaNixADFunction.AdjustLogin();
														Message msg = new Message();
														msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
														msg.obj = dialog_Mobileregist;
														JaldaNix.LemonGameHandler
																.sendMessage(msg);
														Message m = new Message();
														m.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
														m.obj = context;
														JaldaNix.LemonGameHandler
																.sendMessage(m);
													} else {
														JaldaNixMyToast
																.showMessage(
																		context,
																		message);
													}

													// Parsing and saving run whatever the code was; on a
													// failure response a missing user_id makes getString
													// throw, which is logged and skips the saves.
													try {

														// 解析json数据
														JSONObject jsonObject = JaldaNixUtil.parseJson(data);
														// 获取user_id和sign
														String userid = jsonObject.getString("user_id");
														String token = jsonObject.getString("sign");
														// Sets the global user id and token only; unlike
														// registration, the raw response data is not stored
														// globally here.
														JaldaNix.LOGIN_AUTH_USERID = userid;
														JaldaNix.LOGIN_AUTH_TOKEN = token;
														String userName = jsonObject.getString("user_name");
														if (JaldaNix.db.isHaveLemonColumn(userid)) {
															JaldaNix.db.insert_lemonaccount_pwd("lemon", userName, phone_number, pwd, userid);
														} else if (!JaldaNix.db.isHaveLemonColumn(userid)) {
															JaldaNix.db.updateLemonData("lemon", userName, phone_number, pwd, userid);
														}
														if (JaldaNix.db.count_lemonaccountTwice() == 0) {
															JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", userName, phone_number, pwd, userid);
														} else {
															JaldaNix.db.updateLemonDataTwice("lemon", userName, phone_number, pwd, userid);
														}
													} catch (Exception ex) {
														JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
														StarGameLog.e("Parse Json error:" + ex.getMessage());
													}
													// The listener always hears about the bind result
													// with action "login", success or not.
													lemonloginCenterListener
															.onComplete("login",
																	code, message,
																	data);
												}

												@Override
												public void onIOException(
														IOException ex) {
													JaldaNixProgressDialogUtil
															.getInstance()
															.stopProgressDialog();
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-2,
																	ex.getMessage(),
																	"");
												}

												@Override
												public void onFileNotFoundException(
														FileNotFoundException ex) {
													JaldaNixProgressDialogUtil
															.getInstance()
															.stopProgressDialog();
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-3,
																	ex.getMessage(),
																	"");
												}

												@Override
												public void onMalformedURLException(
														MalformedURLException ex) {
													JaldaNixProgressDialogUtil
															.getInstance()
															.stopProgressDialog();
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-4,
																	ex.getMessage(),
																	"");
												}

											});
										} catch (Exception e) {
											// Reached when the first response cannot be parsed;
											// the dialog stays open so the user can retry.
											e.printStackTrace();
											JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
											JaldaNixMyToast.showMessage(context, message);
											lemonloginCenterListener.onComplete("login", code, message, data);
										}
									}

									@Override
									public void onMalformedURLException(MalformedURLException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -4, ex.getMessage(), "");
									}
								});
							}
						}

					}
				}
			}
		});

	}

	/**
	 * Runs a 60-second countdown on the resend button with one tick per second and returns at
	 * once; each call creates a separate timer.
	 */
	private static void getSMSVCode(final Context context) {

		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabling on every tick keeps the button locked for the whole countdown, so a
				// second timer cannot be started by clicking while one runs.
				countdownBtn.setEnabled(false);
				countdownBtn.setTextColor(Color.WHITE);
				// Shows whole seconds left by integer division, for example 45500 ms remaining
				// shows "45秒".
				countdownBtn.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// Re-enables the button and swaps its text and colour to the resend resources once
				// the 60 seconds have elapsed.
				countdownBtn.setEnabled(true);
				countdownBtn.setTextColor(context.getResources().getColor(StarGameRhelper.getColorResIDByName(context, "countdown_re_send")));
				countdownBtn.setText(context.getString(StarGameRhelper.getStringResIDByName(context, "mobile_re_set")));
			}
		}.start();

	}

	// 获取验证码方法
	private static void getPhoneCode(final Context context, String area_code, final String phone_number, int useType) {
		// Requests an SMS verification code. The type number follows useType, 15 for registration
		// and 12 for binding; any other useType sends no type.
		Bundle parameters = new Bundle();
		if (useType == JaldaNixSGMobileMain.useRegistType) {
			parameters.putInt("type", 15);
		} else if (useType == JaldaNixSGMobileMain.useBindType) {
			parameters.putInt("type", 12);
		}
		parameters.putString("mobile", phone_number);
		parameters.putString("area_code", area_code);
		parameters.putString("user_lang", JaldaNix.User_Lang);
		// The timestamp is in whole seconds, for example 5999 ms becomes 5; the same value is sent
		// and signed, so both must come from this one reading.
		long time = System.currentTimeMillis() / 1000;
		parameters.putString("timestamp", String.valueOf(time));
		// The signature is md5 of the phone number, the seconds timestamp and the key constant
		// concatenated in that order.
		String sign = JaldaNixUtil.md5(phone_number + String.valueOf(time) + JaldaNixURLMessage.KEY);
		parameters.putString("sign", sign);

		// Transport failures are routed into onComplete with codes -2, -3 and -4, so every outcome
		// ends in the same place.
		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.SendCode, parameters, "POST", new IRequestListener() {

			@Override
			public void onIOException(IOException ex) {
				onComplete(-2, ex.getMessage(), "");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				onComplete(-3, ex.getMessage(), "");
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				onComplete(-4, ex.getMessage(), "");
			}

			@Override
			public void onComplete(int code, String message, String data) {
				// Stops any progress dialog and shows the server or exception message as a toast;
				// nothing else reacts to the result.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixMyToast.showMessage(context, message);
			}
		});
	}


	/**
	 * Prepares the shared dialog and rebinds every view field from its freshly set layout, then
	 * applies language-specific text and sizes.
	 */
	private static void initViews(Context context, int useType) {
		// A new Dialog is made only when none exists or it belongs to a different Activity; the
		// theme is looked up by name at runtime.
		if(dialog_Mobileregist == null || dialog_Mobileregist.getOwnerActivity() != context){
			dialog_Mobileregist = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
			// Casts context to Activity, so callers must pass an Activity; any other Context
			// throws a ClassCastException here.
			dialog_Mobileregist.setOwnerActivity((Activity) context);
		}
		dialog_Mobileregist.setCancelable(false);
		// Setting the content view on each call gives a reused dialog fresh views, so stale
		// listeners from an earlier call are not kept.
		dialog_Mobileregist.setContentView(StarGameRhelper.getLayoutResIDByName(context, "sg_layout_register_mobile"));
		sgregistback = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "sgregistback"));
		countdownBtn = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "countdownBtn"));
		sgregistsubmit = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "sgregistsubmit"));
		fb = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
		google = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "lemongooglelogin"));
		phoneNumberCode = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "phoneNumberCode"));
		phoneNumberPassword = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "phoneNumberPassword"));
		re_phoneNumberPassword = dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context, "re_phoneNumberPassword"));
		// The sans-serif typeface is set on both password fields to give them the same font as the
		// other inputs.
		phoneNumberPassword.setTypeface(Typeface.SANS_SERIF);
		re_phoneNumberPassword.setTypeface(Typeface.SANS_SERIF);
		// For Japanese, all three input fields shrink to 14sp.
		if(JaldaNix.User_Lang.equals("jp")){
			phoneNumberCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			phoneNumberPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			re_phoneNumberPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// The submit button's label comes from the bind or the register string depending on
		// useType.
		if(useType == JaldaNixSGMobileMain.useBindType){
			JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context,sgregistsubmit);
		}else{
			JaldaNixSGLanguageManage.LemonGameLanguageMobileRegistBtn(context,sgregistsubmit);
		}

		countdownBtn.setText(JaldaNixSGLanguageManage.LemonGameLanguageMobileCodeReSend(context));
		// The resend button uses 14sp for zh-cn, zh-tw and th, and 10sp for every other language.
		if(JaldaNix.User_Lang.equals("zh-cn") || JaldaNix.User_Lang.equals("zh-tw") ||
				JaldaNix.User_Lang.equals("th")){
			countdownBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else{
			countdownBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		phoneNumberCode.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileCode(context));
		phoneNumberPassword.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobilePwd(context));
		re_phoneNumberPassword.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileRePwd(context));
	}
}
