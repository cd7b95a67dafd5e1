/*
 * Shows a full-screen, title-less password-recovery web page and lets that page talk back to the
 * activity. onCreate builds a Handler first; setUpWebView then loads the page with the user's
 * language as a query parameter and keeps the view hidden until a page finishes. The page's script
 * calls JavaScriptInterface to close the screen or request an alert, and TYWebViewClient sends
 * tel: links to the dialer. Alerts and dial failures post numbered messages to the shared handler,
 * so their dialogs and toasts run on the main thread. A progress dialog starts on each page start
 * and is stopped on finish, error, close, back confirmation and destroy.
 */
package com.jaldanix.android.webview.findpwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.net.URLEncoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class JaldaNixForgetPwdObject extends Activity {

	private FrameLayout mContent;
	private WebView mWebView;
	/**
	 * Shared layout params that make the WebView fill its container in both directions.
	 */
	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private Handler handler = null;
	static String value;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before setUpWebView, because the bridge and the URL client post to it. Message 1
		// shows a toast after dialing fails. Message 2 shows a non-cancelable alert with the "str"
		// entry of the HashMap in obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						Toast.makeText(
								JaldaNixForgetPwdObject.this,
								"对不起，您的设备不支持通话功能!",
								1).show();
						break;
					case 2:
						@SuppressWarnings("unchecked")
						HashMap<String, String> data = (HashMap<String, String>) msg.obj;
						String str = data.get("str");
						AlertDialog.Builder alert = new AlertDialog.Builder(JaldaNixForgetPwdObject.this);
						alert.setCancelable(false);
						alert.setMessage(str).setPositiveButton("OK", null).show();
						break;
				}
			}
		};
		// Must run before any content view is added, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		// The language is URL-encoded so spaces or symbols in it cannot break the query string.
		mWebView.loadUrl(JaldaNixURLMessage.API_FIND_PW_URL + "?user_lang="
				+ URLEncoder.encode(JaldaNix.User_Lang));
		StarGameLog.d("forget pwd:" + JaldaNixURLMessage.API_FIND_PW_URL
				+ "?user_lang=" + URLEncoder.encode(JaldaNix.User_Lang));
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the methods below through this name, for example
		// _script_2_java_.doClose().
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Kept invisible until onPageFinished shows it, so a partly loaded page is never
		// displayed.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // On API 19 and above, images load with the page. Below that, image loading is deferred
        // until onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= 19) {
        	mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
        	mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it only closes after the user confirms in the
		// dialog callback.
		JaldaNixDialogUtil.getInstance().showDialog(
				this,JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(this),
				new JaldaNixDialogUtil.DialogCallBack()
				{
					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						JaldaNixForgetPwdObject.this.finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
	}

	final class JavaScriptInterface {

		@JavascriptInterface
		public void doClose() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixForgetPwdObject.this.finish();
		}
		
		@JavascriptInterface
		public void doPhoneFindPwdAlert(final String str) {
			Message msg = new Message();
			msg.what = 2;
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("str", str);
			msg.obj = data;
			JaldaNixForgetPwdObject.this.handler.sendMessage(msg);
		}
		
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if (url != null && url.startsWith("tel:")) {
				result = true;
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					JaldaNixForgetPwdObject.this.startActivity(intent);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					JaldaNixForgetPwdObject.this.handler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixForgetPwdObject.this.finish();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(JaldaNixForgetPwdObject.this);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
	        // Re-enables image loading that was deferred below API 19, so later pages load images
	        // immediately; on newer devices the setting is already true.
	        if(!mWebView.getSettings().getLoadsImagesAutomatically()){
	        	mWebView.getSettings().setLoadsImagesAutomatically(true);
	        }
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
		
		// Certificate errors abort the load instead of proceeding.
		 @Override    
        public void onReceivedSslError(WebView view,   
                 SslErrorHandler handler, SslError error) {       
			handler.cancel();       
        }   
		
	}

}
