/*
 * Dialog that runs a Facebook OAuth login in a WebView, then posts a text message for the user and
 * reports the result to a listener. onCreate builds the WebView and loads the authorisation page,
 * and the inner client watches each page start. When the redirect address appears, it closes the
 * dialog and reads the code parameter. On a background thread it trades the code for an access
 * token and posts the message through JaldaNix. The listener receives 0 with a success message or
 * 1 with a failure message.
 */
package com.torletor.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.common.https.StarGameHttpsUtil;
import com.common.log.StarGameLog;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.IRequestWithoutTicketListener;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixFaceBookHttpShareObject extends Dialog {

	/**
	 * Message text posted to Facebook once an access token is obtained.
	 */
	private String text_share;
	
	private Activity payContent;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Receives the final result; the token-failure call runs on the background thread, not the UI
	 * thread.
	 */
	private IFacebookShareListener IfacebookshareListener;

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	public JaldaNixFaceBookHttpShareObject(Activity context,String text, IFacebookShareListener fb_shareListener) {
		super(context);
		payContent = context;
		text_share = text;
		IfacebookshareListener = fb_shareListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(getContext());
		// Android requires window features to be requested before content is added, so this
		// precedes addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mSpinner = new ProgressDialog(getContext());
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
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setLayoutParams(FILL);

		// Hidden until onPageFinished, so a half-loaded login page is never shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		Bundle parameters = new Bundle();
		parameters.putString("client_id", JaldaNixAdstrack.AppId_fb);
		parameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
		// Query for the authorisation page: app id, redirect address and requested permissions;
		// the later redirect to redirect_uri is what onPageStarted intercepts.
		parameters.putString("scope", "email,read_stream,status_update");

		mWebView.loadUrl(JaldaNixHttpConstant.fb_Token
				+ JaldaNixUtil.encodeUrl(parameters));
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);

		mContent.addView(webViewContainer);
	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView itself load every navigation, including the
			// redirect, so onPageStarted sees it.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog without calling the listener.
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", "" + url + "开始加载界面。。。。。");
			mSpinner.show();

			// Matching by prefix catches the redirect whatever query it carries; loading is
			// stopped so the redirect page is never displayed.
			if (url.startsWith(JaldaNixAdstrack.callbackurl_fb)) {
				view.cancelLongPress();
				view.stopLoading();

				Uri uri = Uri.parse(url);
				// If the redirect has no code parameter, code is null, the thread below does
				// nothing and the listener is never called.
				final String code = uri.getQueryParameter("code");

				// The dialog closes before the network work starts; the thread keeps using the
				// captured code and the object's fields.
				dismiss();
				
				// 用授权码换取 access_token 后发布分享内容
				new Thread() {
					@Override
					public void run() {
						if (code != null) {
							// The code is traded as the login dialog trades it: with the app's id,
							// secret and redirect address; the answer is JSON.
							Bundle tokenParameters = new Bundle();
							tokenParameters.putString("client_id", JaldaNixAdstrack.AppId_fb);
							tokenParameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
							tokenParameters.putString("client_secret", JaldaNixAdstrack.APPSecret_fb);
							// The token URL gets the encoded parameters with the code appended
							// after &code=, and it is posted with an empty body.
							String rs = StarGameHttpsUtil.HttpsPost(payContent,
									JaldaNixHttpConstant.fb_ACCESS_TOKEN + JaldaNixUtil.encodeUrl(tokenParameters) + "&code=" + code, "");
							String accessToken = "";
							try {
								// A response that is not JSON or lacks access_token reports
								// failure 1 and stops before the share request.
								accessToken = new JSONObject(rs).getString("access_token");
							} catch (JSONException e) {
								e.printStackTrace();
								IfacebookshareListener.onComplete(1,"fb分享失败");
								return;
							}

							Bundle parameters = new Bundle();

							parameters.putString("access_token", accessToken);
							parameters.putString("message", text_share);
							// Posts the message with the token as a POST request; every exception
							// callback maps to failure code 1.
							JaldaNix.getInstance().asyncRequestWithoutTicket(
									JaldaNixHttpConstant.fb_share, parameters,
									"POST",
									new IRequestWithoutTicketListener() {

										public void onMalformedURLException(
												MalformedURLException e) {
											IfacebookshareListener.onComplete(1,"fb分享失败");
										}

										public void onIOException(IOException e) {
											IfacebookshareListener.onComplete(1,"fb分享失败");
										}

										public void onFileNotFoundException(
												FileNotFoundException e) {
											IfacebookshareListener.onComplete(1,"fb分享失败");
										}

										public void onComplete(String response) {
											StarGameLog.i("LemonGamefbHttpShareObject", response);
											try {
												JSONObject json_1 = new JSONObject(response);
												// Any "error" key, or a response that fails to parse,
												// reports 1 as failure, otherwise 0 as success.
												if (json_1.has("error")) {
													IfacebookshareListener.onComplete(
																	1,"fb分享失败");
												} else {
													IfacebookshareListener.onComplete(
																	0,"fb分享成功");
												}
											} catch (Exception e) {
												e.printStackTrace();
												IfacebookshareListener.onComplete(1,"fb分享失败");
											}
										}
									});

						}

					}
				}.start();

			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Each finished page hides the spinner shown in onPageStarted and reveals the WebView.
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Certificate errors cancel the load rather than proceed; this method neither closes
			// the dialog nor calls the listener.
			handler.cancel();
		}

	}
}
