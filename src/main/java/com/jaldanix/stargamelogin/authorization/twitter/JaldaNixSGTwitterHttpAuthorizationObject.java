/*
 * Shows a full-screen dialog whose WebView loads an authorization URL and watches for a redirect
 * to the configured callback prefix. On that redirect it reads oauth_token and oauth_verifier,
 * signs an access-token GET with HMAC-SHA1 and sends it. The form-encoded reply is parsed, and its
 * user id and token go to twitterAutoRegister. That method posts device and game fields to the
 * registration API, records the account in the local database and reports to the listener. The
 * static fields uri, oauthToken, oauthVerifier and nick_name carry values from one callback to the
 * next. Failures and back-press report a code through the same listener.
 */
package com.jaldanix.stargamelogin.authorization.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.IInitCallbackListener;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.listener.IRequestWithoutTicketListener;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class JaldaNixSGTwitterHttpAuthorizationObject extends Dialog {
	/**
	 * Layout params that make the WebView fill its parent in both directions.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private static final String TAG = "LemonGameTwitterHttpAuthorizationObject";

	private ILoginCenterCallbackListener iTwitterLoginListener;
	private WebView mWebView;
	private String url;
	private FrameLayout mContent;
	/**
	 * Static, so shared by all instances. It is set from screen_name in the access-token reply and
	 * later read by twitterAutoRegister's callback to store the account and set show_name.
	 */
	static String nick_name;

	private Activity mContext;

	/**
	 * The listener receives every reported outcome, each tagged "twitter".
	 */
	public JaldaNixSGTwitterHttpAuthorizationObject(Activity context, String url,
			ILoginCenterCallbackListener twitterloginListener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		mContext = context;
		this.url = url;
		this.iTwitterLoginListener = twitterloginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mContent must exist before setUpWebView, because that method adds the WebView container
		// to it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void setUpWebView() {
		Context myApp = getContext();

		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);

		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Kept hidden until onPageFinished, which makes it visible and clears the content
		// background.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();

		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);

	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load each navigation itself, so a redirect to the
			// callback URL reaches onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Any load error closes the dialog, stops the spinner and reports code -1.
			dismiss();
			JaldaNixProgressDialogUtil.getInstance()
			.stopProgressDialog();
			iTwitterLoginListener.onComplete("twitter", -1, "Network error.",
					"");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url+"开始加载界面。。。。。");

			JaldaNixProgressDialogUtil.getInstance()
			.startProgressDialog(JaldaNixSGTwitterHttpAuthorizationObject.this.getContext());

			String urlCallBack = JaldaNixAdstrack.oauthCallback_twitter;
			// Detection is by prefix only, so the callback URL can carry any query string.
			if (url.startsWith(urlCallBack)) {
				view.cancelLongPress();
				// Stopping here keeps the WebView from fetching the callback URL; only its query
				// parameters are used.
				view.stopLoading();
				uri = Uri.parse(url);
				if (uri != null) {

					oauthToken = uri.getQueryParameter("oauth_token");
					oauthVerifier = uri.getQueryParameter("oauth_verifier");


					Log.i(TAG, "oauthVerifier:" + oauthVerifier);
					// Signing goes ahead when at least one of the two parameters is present.
					// Otherwise the dialog simply closes without a listener call.
					if (oauthToken!=null || oauthVerifier!=null) {
						String oauthNonce = StarGameDeviceUtil.RandomString(32);
						// Seconds since the epoch, by integer division. For example, 1234567890123
						// ms gives "1234567890".
						String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);

						// Pairs are written by hand in alphabetical key order, because the base
						// string needs that order: consumer_key, nonce, signature_method,
						// timestamp, token, verifier, version.
						String baseParams = URLEncoder.encode("oauth_consumer_key") + "=" +  URLEncoder.encode(JaldaNixAdstrack.oauthConsumerKey_twitter)+"&"+ 
								URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonce)+"&"+
								URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthSignatureMethod)+"&"+
								URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestamp)+"&"+
								URLEncoder.encode("oauth_token")+"="+URLEncoder.encode(oauthToken)+"&"+
								URLEncoder.encode("oauth_verifier")+"="+URLEncoder.encode(oauthVerifier)+"&"+
								URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthVersion);

						String baseString = URLEncoder.encode("GET") + "&" + URLEncoder.encode(JaldaNixHttpConstant.twitterAccessTokenUrl)+"&"+URLEncoder.encode(baseParams);

						Log.i(TAG, "twitter access_token baseString = " + baseString );

						// The key is the consumer secret, then "&", then the request-token secret.
						// The request-token step must therefore have filled
						// oauthSecretForRequestToken before this runs.
						String signKey = JaldaNixAdstrack.oauthConsumerSecret_twitter +"&"+JaldaNixSGTwitterHttpRequest.oauthSecretForRequestToken;

						try {
							String sign = JaldaNixHMACSHA1.computeHmac(baseString, signKey);
							Log.i(TAG, "authorize sign="+sign);

							// Sends the same values that were signed, plus oauth_signature. A
							// change to any value here must also be made in baseParams, or the
							// signature will not match.
							Bundle parameters = new Bundle();
							parameters.putString("oauth_consumer_key", JaldaNixAdstrack.oauthConsumerKey_twitter);
							parameters.putString("oauth_nonce", oauthNonce);
							parameters.putString("oauth_signature_method", JaldaNixUnionConfig.oauthSignatureMethod);
							parameters.putString("oauth_timestamp", oauthTimestamp);
							parameters.putString("oauth_token", oauthToken);
							parameters.putString("oauth_version", JaldaNixUnionConfig.oauthVersion);
							parameters.putString("oauth_signature", sign);
							parameters.putString("oauth_verifier", oauthVerifier);

							JaldaNix.getInstance().asyncRequestWithoutTicket(JaldaNixHttpConstant.twitterAccessTokenUrl, parameters,
									"GET", new IRequestWithoutTicketListener() {

										@Override
										public void onMalformedURLException(
												MalformedURLException ex) {
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
												dismiss();
												// Codes reported from this request are -4 for a
												// malformed URL, -2 for an I/O error and -3 for file
												// not found.
												iTwitterLoginListener.onComplete("twitter", -4, ex.getMessage(), "");
											}

										@Override
										public void onIOException(IOException ex) {
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
												dismiss();
												iTwitterLoginListener.onComplete("twitter", -2, ex.getMessage(), "");
											}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException ex) {
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
												dismiss();
												iTwitterLoginListener.onComplete("twitter", -3, ex.getMessage(), "");
											}

										@Override
										public void onComplete(String response) {


											Log.i(TAG, "access_token response=" + response);
											dismiss();
											// Turns the form-encoded response into a JSON object string
											String strResult = "{\""  + response + "}";
											// Trace: "oauth_token=ab&user_id=42" becomes
											// {"oauth_token=ab&user_id=42}, then
											// {"oauth_token":ab,"user_id":42}. Any "=" or "&"
											// inside a value would break this mapping.
											strResult = strResult.replaceAll("=", "\":").replaceAll("&", ",\"");

											Log.i(TAG, "strResult=" + strResult);

											try {
												JSONObject jsonObject = new JSONObject(strResult);

												// getString throws JSONException when a key is
												// missing, and the catch below reports it as code
												// -1.
												String oauthToken = jsonObject.getString("oauth_token");
												String oauthUserId = jsonObject.getString("user_id");
												String oauthTokenSecret = jsonObject.getString("oauth_token_secret");

												// Set before twitterAutoRegister runs, so the
												// registration callback can store the screen name.
												nick_name = jsonObject.getString("screen_name");

												Log.i(TAG, "accessTokenUrl oauthToken:" + oauthToken);
												Log.i(TAG, "accessTokenUrl oauthUserId:" + oauthUserId);
												Log.i(TAG, "accessTokenUrl oauthTokenSecret length:" + oauthTokenSecret.length());

												twitterAutoRegister(mContext, oauthUserId, oauthToken, JaldaNixSGTwitterHttpAuthorizationObject.this.iTwitterLoginListener);

											} catch (JSONException e) {
												JaldaNixProgressDialogUtil
												.getInstance().stopProgressDialog();  
												dismiss();
												e.printStackTrace();
												iTwitterLoginListener.onComplete("twitter", -1, "Network error", "");
											}


										}
									});
						} catch (InvalidKeyException e) {

							// The crypto and encoding failures only close the dialog and print a
							// trace. No code is reported to the listener.
							dismiss();
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							dismiss();
							e.printStackTrace();
						} catch (IllegalStateException e) {
							dismiss();
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							dismiss();
							e.printStackTrace();
						}
					}				
					else {

						// Callback reached with neither token nor verifier: the spinner stops and
						// the dialog closes.
						JaldaNixProgressDialogUtil
						.getInstance().stopProgressDialog();
						dismiss();

					}
				}else {

					JaldaNixProgressDialogUtil
					.getInstance().stopProgressDialog();
					dismiss();

				}

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url+"加载界面结束。。。。。");
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil
			.getInstance().stopProgressDialog();
			JaldaNixSGTwitterHttpAuthorizationObject.this.mContent.setBackgroundColor(Color.TRANSPARENT);
			JaldaNixSGTwitterHttpAuthorizationObject.this.mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancels on any certificate error, so the page load fails instead of going on.
			handler.cancel();
		}


	}
	/**
	 * Static, shared across instances; each callback redirect overwrites these values.
	 */
	static Uri uri;
	static String oauthToken, oauthVerifier;


	/**
	 * Static, so it can be called without a dialog instance. Every response stops the progress
	 * spinner. Each path calls twitterLoginListener once, either with the server's code or with
	 * -2, -3 or -4 on transport errors.
	 */
	public static void twitterAutoRegister(final Context context,final String uid,final String access_token, final ILoginCenterCallbackListener twitterLoginListener) {

		Bundle parameters = new Bundle();

		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
		parameters.putString("expand_mark", "twitter");


		parameters.putString("udid",  StarGameDeviceUtil.getLocalDeviceId(context));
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

		// MD5 of uid, game code and key joined in that order; changing the order changes the hash.
		parameters.putString("sign", JaldaNixUtil.md5(uid+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));
		// Sends the JVM's http.agent property as the device model.
		parameters.putString("device_model", System.getProperties().getProperty("http.agent"));

		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
				new IRequestListener() {
			@Override
			public void onComplete(int code, String message, final String data) {
				JaldaNixProgressDialogUtil
				.getInstance().stopProgressDialog();

				// Code 0 is the success path. Any other code skips local storage but still reaches
				// the listener below.
				if (code == 0) {

					Message noticeMsg = new Message();
					noticeMsg.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
					noticeMsg.obj = context;
					JaldaNix.LemonGameHandler.sendMessage(noticeMsg);

					JaldaNixAdstrack.show_name = nick_name;
					JaldaNixAdstrack.initGet_adsTrack(context, JaldaNix.GAME_ID, JaldaNix.UNION_ID, JaldaNix.ActionNameAutoRegist,
							new IInitCallbackListener() {

						@Override
						public void onComplete(int code, String msg) {
							StarGameLog.i(TAG, "twitter注册unionconfig：code="+code+";msg:"+msg);
						}
					});


					// Runs only when one of the login-center dialogs is open. With zero stored
					// accounts it dismisses the first-login dialog_Main, otherwise the
					// second-stage dialog. Both are dismissed through LemonGameHandler messages.
					if (JaldaNixSGLoginCenterFirst.dialog_Main != null || JaldaNixSGLoginCenterTwice.dialog != null) {

						long accountRows = JaldaNix.db.count_lemonaccount();
						if (accountRows == 0) {

							Message msg = new Message();
							msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
							msg.obj = JaldaNixSGLoginCenterFirst.dialog_Main;
							JaldaNix.LemonGameHandler.sendMessage(msg);

						} 
						else if (accountRows != 0) {
							Message msg = new Message();
							msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
							msg.obj = JaldaNixSGLoginCenterTwice.dialog;
							JaldaNix.LemonGameHandler.sendMessage(msg);
						}
					}

					try {
						JSONObject json_data = new JSONObject(data);

						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");

						// The server's user_id and sign, plus the raw data, are kept in the static
						// JaldaNix fields for later use.
						JaldaNix.LOGIN_AUTH_USERID = userid;
						JaldaNix.LOGIN_AUTH_TOKEN = token;
						JaldaNix.LOGIN_AUTH_DATA = data;

						// Chooses insert or update from what isHaveLemonColumn returns for this
						// server user id.
						if (JaldaNix.db.isHaveLemonColumn(userid)) {
							JaldaNix.db.insert_lemonaccount_pwd(
									"twitter", nick_name, uid,
									access_token, userid);
						} else if (!JaldaNix.db.isHaveLemonColumn(userid)) {
							JaldaNix.db.updateLemonData("twitter", nick_name, uid,
									access_token, userid);

						}
						// The second table gets an insert only while it has no rows; after that
						// the same call updates it.
						if (JaldaNix.db.count_lemonaccountTwice() == 0) {
							JaldaNix.db.insert_lemonaccount_pwdTwice(
									"twitter", nick_name, uid,
									access_token, userid);
						} else {
							JaldaNix.db.updateLemonDataTwice("twitter", nick_name, uid,
									access_token, userid);
						}

					} catch (Exception e) {
						JaldaNixProgressDialogUtil
						.getInstance().stopProgressDialog();
						e.printStackTrace();
					}

					JaldaNixADFunction.AdjustLogin();
				}
				// Reports every server response, success or not, with the server's code, message
				// and data.
				twitterLoginListener.onComplete("twitter", code, message, data);

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				JaldaNixProgressDialogUtil
				.getInstance().stopProgressDialog();

				twitterLoginListener.onComplete("twitter", -3, ex.getMessage(), "");

			}

			@Override
			public void onIOException(IOException ex) {
				JaldaNixProgressDialogUtil
				.getInstance().stopProgressDialog();
				twitterLoginListener.onComplete("twitter", -2, ex.getMessage(), "");

			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				JaldaNixProgressDialogUtil
				.getInstance().stopProgressDialog();
				twitterLoginListener.onComplete("twitter", -4, ex.getMessage(), "");

			}

		});

	}


	@Override
	public void onBackPressed() {

		JaldaNixDialogUtil.getInstance().showDialog(
				getContext(),
				JaldaNixSGLanguageManage
				.LemonGameLanguageBackTitle(getContext()),
				new JaldaNixDialogUtil.DialogCallBack() {

					@Override
					public void exectEvent() {

						JaldaNixProgressDialogUtil
						.getInstance().stopProgressDialog();
						dismiss();
						JaldaNixSGTwitterHttpAuthorizationObject.this.iTwitterLoginListener.onComplete("twitter", 1,
								"cmd_OnBackPressed", "");

					}
				});

	}

}
