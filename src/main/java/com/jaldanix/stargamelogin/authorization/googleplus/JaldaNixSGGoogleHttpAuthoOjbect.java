/*
 * Shows a sign-in URL in a full-screen dialog's WebView and turns the Google redirect into a login
 * result. The WebView client checks every page start. A URL beginning with
 * JaldaNixAdstrack.googleRedirectUri is stopped and parsed, and a code found there goes to
 * JaldaNixSGGoogleHttpRequest.requestForAccessToken. A missing code, a load error or a confirmed
 * back press is reported to the listener and closes the dialog. The shared progress dialog is
 * started on each page start and stopped on page finish or on any failure path.
 */
package com.jaldanix.stargamelogin.authorization.googleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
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

import com.common.log.StarGameLog;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

/**
 * Full-screen dialog hosting a WebView for the Google sign-in page. It waits for the redirect URI,
 * takes its "code" query parameter and passes it to JaldaNixSGGoogleHttpRequest for the token
 * request.
 */
@SuppressLint("SetJavaScriptEnabled")
public class JaldaNixSGGoogleHttpAuthoOjbect extends Dialog {
	private static final String TAG = "LemonGameGoogleHttpAuthorizationObject";
	private WebView mWebView;
	private FrameLayout mContent;
	private Activity mContext;
	private String url;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Static and reassigned in onCreate, so it points to the most recently created dialog and is
	 * null before any has been created; a message with what 1 dismisses that dialog.
	 */
	public static Handler handler;
	private ILoginCenterCallbackListener googlePlusLoginListener;

	public JaldaNixSGGoogleHttpAuthoOjbect(Activity context, String Url,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = Url;
		this.googlePlusLoginListener = lemonloginCenterListener;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
					break;
				}
			}

		};
	}

	private void setUpWebView() {
		Context myApp = this.getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished makes it visible, so the user does not see a half-loaded
		// page.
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
			// Returning false lets the WebView load every navigation itself, so each redirect
			// reaches onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the flow: the dialog closes, the spinner stops and the listener
			// gets code -1.
			dismiss();
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			googlePlusLoginListener.onComplete("googleplus", -1,
					"Network error.", "");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
					getContext());
			StarGameLog.e("google url :" + url);
			StarGameLog.e("JaldaNixAdstrack.googleRedirectUri:"
					+ JaldaNixAdstrack.googleRedirectUri);
			if (url.startsWith(JaldaNixAdstrack.googleRedirectUri)) {
				view.cancelLongPress();
				// Stopping here keeps the WebView from loading the redirect target itself.
				view.stopLoading();
				Uri mUri = Uri.parse(url);
				String code = mUri.getQueryParameter("code");
				if (code != null) {
					Log.i(TAG, "code received");
					// This branch does not dismiss the dialog itself.
					JaldaNixSGGoogleHttpRequest.requestForAccessToken(
							mContext, code, googlePlusLoginListener);
				} else {
					// Without a code (consent denied), the spinner started at page start is stopped
					// and the listener is told.
					JaldaNixProgressDialogUtil.getInstance()
							.stopProgressDialog();
					dismiss();
					// String.valueOf turns an absent error parameter into the text null.
					googlePlusLoginListener.onComplete("googleplus", -1,
							String.valueOf(mUri.getQueryParameter("error")), "");
				}
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, and the listener is not called from here.
			handler.cancel();
		}

	}

	@Override
	public void onBackPressed() {
		// The back key opens a confirmation dialog instead of closing; only when it is confirmed
		// is the dialog closed and the listener told.
		JaldaNixDialogUtil.getInstance().showDialog(
				getContext(),
				JaldaNixSGLanguageManage
						.LemonGameLanguageBackTitle(getContext()),
				new JaldaNixDialogUtil.DialogCallBack() {

					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance()
								.stopProgressDialog();
						JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
						// Cancellation is reported with tag google and code 1, unlike the
						// googleplus tag and -1 used for failures.
						googlePlusLoginListener.onComplete("google", 1,
								"cmd_OnBackPressed", "");
					}

				});
	}

}
