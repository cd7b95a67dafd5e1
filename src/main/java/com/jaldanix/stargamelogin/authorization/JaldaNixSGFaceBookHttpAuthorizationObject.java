/*
 * Runs a browser-based OAuth login inside a full-screen dialog and turns its result into an SDK
 * login. onCreate builds a WebView that opens the authorization URL with a random state. When the
 * WebView starts loading the configured redirect URL, the state is checked, and a worker thread
 * exchanges the returned code for an access token and then requests the user profile. The profile
 * id and token go to FaceBook_autoRegist, which registers with the SDK server, stores the account
 * locally and closes the login-center dialog. Each path ends in an onComplete call carrying the
 * channel name, a result code, a message and JSON data.
 */
package com.jaldanix.stargamelogin.authorization;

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
import android.text.TextUtils;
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
import com.common.https.StarGameHttpsUtil;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.listener.IRequestWithoutTicketListener;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/*FacebookLogin Bridge*/
@SuppressLint("SetJavaScriptEnabled")
public class JaldaNixSGFaceBookHttpAuthorizationObject extends Dialog{
	/**
	 * Host activity: the parent for the progress dialog and the context for the token POST and for
	 * registration.
	 */
	private Activity payContent;
	/**
	 * Receives the result. Failures use negative codes: -1 for a load error or a missing code,
	 * token or response; -2 for IO; -3 for file not found; -4 for a malformed URL; -5 for an
	 * unreadable profile.
	 */
	private ILoginCenterCallbackListener IfacebookLoginListener = null;

	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Set in setUpWebView before loadUrl, and compared in onPageStarted with the state the
	 * redirect returns.
	 */
	private String mOAuthState;

	/**
	 * Static so the profile callback can hand the display name to FaceBook_autoRegist, which
	 * stores it with the account. It keeps the last value across instances and is null until a
	 * profile has been read.
	 */
	private static String nick_name = null;

	/**
	 * Shared match-parent parameters, applied to the WebView inside its container.
	 */
	static final android.widget.FrameLayout.LayoutParams FILL = 
			new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);


	public JaldaNixSGFaceBookHttpAuthorizationObject(Activity context,ILoginCenterCallbackListener fb_LoginListener) {
		// Full-screen theme without a title bar, so the login page covers the activity.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		payContent = context;
		this.IfacebookLoginListener = fb_LoginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.e("TAG", "进入 facebook login.");
		// Root container for the WebView; it must exist before setUpWebView adds its child to it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * Configures the WebView and starts the authorization request. The query carries the app id,
	 * the redirect URI, the requested scope and a fresh state, and is encoded by
	 * JaldaNixUtil.encodeUrl after the fb_Token prefix.
	 */
	private void setUpWebView() {
		Context myApp = getContext();
		final LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Stays hidden until onPageFinished makes it visible, so nothing is drawn before the first
		// page has loaded.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		Bundle parameters = new Bundle();
		parameters.putString("client_id", JaldaNixAdstrack.AppId_fb);
		parameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
		parameters.putString("scope", "email,read_stream,status_update");
		mOAuthState = newOAuthState();
		parameters.putString("state", mOAuthState);
		mWebView.loadUrl(JaldaNixHttpConstant.fb_Token + JaldaNixUtil.encodeUrl(parameters));
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Hex-encodes 16 bytes from SecureRandom into 32 lowercase characters, two digits per byte
	 * with the high nibble first. The & 0xf mask drops the sign extension of >>. For byte -89
	 * (0xA7), -89 >> 4 is -6, and & 0xf gives 10, which is 'a'; -89 & 0xf gives 7, so the byte
	 * becomes "a7".
	 */
	private static String newOAuthState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Drives the dialog from WebView events: it shows and hides the progress dialog, reports load
	 * errors, cancels on certificate errors and intercepts the redirect.
	 */
	private class TYWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself, so the redirect URL reaches
			// onPageStarted, where it is caught.
			return false;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports -1 with a fixed message; the WebView's
			// own description is not passed on.
			dismiss();
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			String err_desc = "Network error.";
			IfacebookLoginListener.onComplete("facebook",-1,err_desc,"");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Started for every page. onPageFinished, or the failure paths, stop it again.
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(payContent);
			// The OAuth redirect carries the authorization code in its query
			if(url.startsWith(JaldaNixAdstrack.callbackurl_fb)){
				view.cancelLongPress();
				// Stops the redirect page from loading; the dialog is dismissed right after the
				// code is read.
				view.stopLoading();

				Uri callbackUri = Uri.parse(url);
				String returnedState = callbackUri.getQueryParameter("state");
				// The code is accepted only when the redirect returns the same state this dialog
				// sent. A missing or different state, or a denial, leaves code null: the worker
				// thread skips the token exchange and reports the failure.
				final String code = (mOAuthState != null && mOAuthState.equals(returnedState))
						? callbackUri.getQueryParameter("code") : null;
				StarGameLog.e(String.valueOf(JaldaNixHttpConstant.fb_ACCESS_TOKEN));
				dismiss();
				// The token POST is a blocking network call, so it runs off the UI thread. Each
				// branch either stops the progress dialog and reports, or hands off to a listener
				// that does.
				new Thread(){
					@Override
					public void run() {
						if(code==null){
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							IfacebookLoginListener.onComplete("facebook",-1,"Network error.","");
						}else{
							JaldaNixProgressDialogUtil.getInstance().startProgressDialog(payContent);
							Bundle parameters1 = new Bundle();
							parameters1.putString("client_id", JaldaNixAdstrack.AppId_fb);
							parameters1.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
							parameters1.putString("client_secret",JaldaNixAdstrack.APPSecret_fb);
							// The secret and the code travel in the URL query and the body is
							// empty. The code is appended as returned, after the encoded
							// parameters.
							String result = StarGameHttpsUtil.HttpsPost(payContent, JaldaNixHttpConstant.fb_ACCESS_TOKEN+
									JaldaNixUtil.encodeUrl(parameters1)+"&code="+code, "");
							if(!TextUtils.isEmpty(result)){
								StarGameLog.e("登录请求结果:"+result.length());

								// A response without access_token is reported as a failure.
								String access_token = "";
								try {
									JSONObject json = new JSONObject(result);
									access_token = json.getString("access_token");
								} catch (JSONException e1) {
									e1.printStackTrace();
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									IfacebookLoginListener.onComplete("facebook",-1,"Network error.","");
									// Returning ends the worker thread, so no profile request is
									// made.
									return;
								}
								// Final so the anonymous listener below can read the token back
								// from it.
								final Bundle parameters = new Bundle();
								parameters.putString("access_token", access_token);
								JaldaNixProgressDialogUtil.getInstance().startProgressDialog(payContent);
								// Requests the profile using only the access token. Each failure
								// kind is mapped to its own negative code.
								JaldaNix.getInstance().asyncRequestWithoutTicket(JaldaNixHttpConstant.fb_user, parameters, "GET", 
										new IRequestWithoutTicketListener() {

									@Override
									public void onMalformedURLException(MalformedURLException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook",-4,ex.getMessage(),"");
									}

									@Override
									public void onIOException(IOException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook",-2,ex.getMessage(),"");
									}

									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook",-3,ex.getMessage(),"");
									}

									@Override
									public void onComplete(String response) {
										StarGameLog.i(response);
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

										try {
											JSONObject json = new JSONObject(response);
											String id = json.getString("id");
											// The static name must be set before
											// FaceBook_autoRegist runs, because that method saves
											// nick_name with the account.
											nick_name = json.getString("name");
											String token = parameters.getString("access_token");
											StarGameLog.e("1111111111111111111");
											StarGameLog.e("token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
											// Registration reports to the same listener, so on
											// this path the final result is the server's reply.
											FaceBook_autoRegist(payContent,id, token, IfacebookLoginListener);
										} catch (Exception e) {
											e.printStackTrace();
											// Reached when id or name is absent or registration
											// throws. The progress dialog was already stopped at
											// the top of this callback.
											IfacebookLoginListener.onComplete("facebook",-5,e.getMessage(),"");
										}
									}
								});
							}else{
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								IfacebookLoginListener.onComplete("facebook",-1,"Network error.","");
							}
						}
					}
				}.start();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			// Turns automatic image loading on if it is off.
			if (!mWebView.getSettings().getLoadsImagesAutomatically())
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancels the load on any certificate error instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * Back asks for confirmation first. Only on confirmation is the dialog closed and code 1
	 * reported, and that report goes to JaldaNixSGLoginCenter's static listener, not to
	 * IfacebookLoginListener.
	 */
	@Override
	public void onBackPressed() {
		JaldaNixDialogUtil.getInstance().showDialog(getContext(), 
				JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(getContext()), 
				new JaldaNixDialogUtil.DialogCallBack() {

			@Override
			public void exectEvent() {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixSGFaceBookHttpAuthorizationObject.this.dismiss();
				JaldaNixSGLoginCenter.ilemonLoginCenterListener.onComplete("facebook",1, "cmd_OnBackPressed", "");
			}
		});
	}

	/**
	 * Registers the external id and token with the SDK server and, when ret is 0, records the
	 * login. It shows the progress dialog itself, and each callback stops it before reporting to
	 * facebook_listener.
	 */
	public static void FaceBook_autoRegist(final Context context,final String user_id, 
			final String access_token, final ILoginCenterCallbackListener facebook_listener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		Bundle parameters = new Bundle();

		parameters.putString("mob_id", user_id);
		parameters.putString("access_token",access_token);
		parameters.putString("ip",StarGameDeviceUtil.getLocalIpAddress());
		parameters.putString("expand_mark", "facebook");
		parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
		parameters.putString("udid2", JaldaNix.LMGoogleID);
		parameters.putString("product_id", JaldaNix.GAME_ID);
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		parameters.putString("game_code",JaldaNix.GAMECODE);
		parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
		parameters.putString("mac",StarGameDeviceUtil.getLocalMacAddress(context));
		parameters.putString("SDKVersion", "Android1.2");
		parameters.putString("clientVersion", JaldaNix.ClientVersion);
		parameters.putString("user_lang", JaldaNix.User_Lang);
		parameters.putString("domain", JaldaNixURLMessage.domain_P);
		// The sign is the MD5 of the external user id, the game code and KEY, concatenated in that
		// order.
		parameters.putString("sign", JaldaNixUtil.md5(user_id+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));

		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
				new IRequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -4, ex.getMessage(), "");
			}

			@Override
			public void onIOException(IOException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -2, ex.getMessage(), "");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -3, ex.getMessage(), "");
			}

			@Override
			public void onComplete(int ret, String msg, String json_data) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

				// Only ret 0 triggers the notice, the dialog dismissal, storage and tracking. Any
				// other ret goes straight to the listener with the server's msg.
				if(ret == 0){
					Message message = new Message();
					message.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
					message.obj = context;
					JaldaNix.LemonGameHandler.sendMessage(message);

					// When either login-center dialog is open, the stored account count picks
					// which one to close: 0 rows closes dialog_Main, and any other count closes
					// JaldaNixSGLoginCenterTwice.dialog.
					if(JaldaNixSGLoginCenterFirst.dialog_Main!=null||JaldaNixSGLoginCenterTwice.dialog!=null){
						long accountRows = JaldaNix.db.count_lemonaccount();
						if(accountRows == 0){
							Message msg1 = new Message();
							msg1.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
							msg1.obj = JaldaNixSGLoginCenterFirst.dialog_Main;
							JaldaNix.LemonGameHandler.sendMessage(msg1);
						}else if(accountRows != 0){
							Message msg1 = new Message();
							msg1.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
							msg1.obj = JaldaNixSGLoginCenterTwice.dialog;
							JaldaNix.LemonGameHandler.sendMessage(msg1);
						}
					}

					try {
						// The server's user_id and sign become the session's auth id and token,
						// and the whole json_data is kept as LOGIN_AUTH_DATA.
						JSONObject all_data = new JSONObject(json_data);
						String userid = all_data.getString("user_id");
						String userToken = all_data.getString("sign");

						JaldaNix.LOGIN_AUTH_USERID = userid;
						JaldaNix.LOGIN_AUTH_TOKEN = userToken;
						JaldaNix.LOGIN_AUTH_DATA = json_data;

						// isHaveLemonColumn for the server user id chooses between inserting and
						// updating the main account row; true leads to an insert.
						if(JaldaNix.db.isHaveLemonColumn(userid)){
							JaldaNix.db.insert_lemonaccount_pwd("facebook", nick_name,user_id,access_token,userid);
						}else if(!JaldaNix.db.isHaveLemonColumn(userid)){
							JaldaNix.db.updateLemonData("facebook", nick_name,user_id,access_token,userid);
						}
						// The second table gets a new row when it is empty and is updated
						// otherwise, with the same values as the main table.
						if(JaldaNix.db.count_lemonaccountTwice() == 0){
							JaldaNix.db.insert_lemonaccount_pwdTwice("facebook", nick_name,user_id,access_token,userid);	
						}else{
							JaldaNix.db.updateLemonDataTwice("facebook", nick_name,user_id,access_token,userid);
						}
					} catch (Exception e) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						e.printStackTrace();
					}

					// Login tracking runs after any ret 0, even when storing the account failed.
					JaldaNixADFunction.AdjustLogin();

				}
				// Reached for every server reply, success or not, so this callback always ends
				// with one report.
				facebook_listener.onComplete("facebook", ret, msg, json_data);
			}
		});	
	}
}
