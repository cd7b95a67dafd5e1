/*
 * Shows a full-screen web page whose address comes from the "personcenter_url" intent extra,
 * keeping it hidden until its first load finishes. onCreate stores the extra in a static field,
 * and setUpWebView then loads it into a WebView inside a LinearLayout inside a FrameLayout content
 * view. TYWebViewClient starts a progress dialog when a page starts loading and stops it when the
 * page finishes, which also reveals the view. Page script can call doClose or doFinish through the
 * "_script_2_java_" bridge to finish the activity and report a code to
 * JaldaNix.web_Person_CenterListener. Back press asks for confirmation first, and onDestroy
 * destroys the WebView and clears the static references.
 */
package com.jaldanix.android.webview.personcenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixWebviewPersonCenter extends Activity {
	/**
	 * Static so TYWebViewClient can hand it to the progress dialog; set in onCreate and cleared in
	 * onDestroy.
	 */
	static Context context;
	/**
	 * Public static reference to the current WebView; it is null after onDestroy, so any reader
	 * must expect null.
	 */
	public static WebView mWebView;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;

	/**
	 * URL read in onCreate; setUpWebView reads it, so it has to be assigned before setUpWebView
	 * runs.
	 */
	static String value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 获取Person_Center的Url
		value = this.getIntent().getStringExtra("personcenter_url");
		// requestWindowFeature has to run before content is added, which is why addContentView
		// comes after setUpWebView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 开启一个FrameLayout
		mContent = new FrameLayout(this);
		setUpWebView();
		this.addContentView(
				mContent,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		// loadUrl only queues the load, so the client, bridge and settings set later in this
		// method are in place before any page callback runs.
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 提供原生接口让js调用
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Stays hidden until onPageFinished makes it visible, so a half-loaded page is never
		// shown.
		mWebView.setVisibility(View.INVISIBLE);
		// 不保存密码
		mWebView.getSettings().setSavePassword(false);
		// 可以播放插件 默认关闭
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// From API 19 images load at once; below that, image loading stays off until
		// onPageFinished turns it on, so the text renders first.
		if (Build.VERSION.SDK_INT >= 19) {
			// 支持加载图片
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// 获取焦点
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		// Back press does not finish directly; the activity finishes only if the user confirms in
		// the dialog callback.
		JaldaNixDialogUtil.getInstance().showDialog(this,
				JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(this),
				new JaldaNixDialogUtil.DialogCallBack() {

					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance()
								.stopProgressDialog();
						JaldaNixWebviewPersonCenter.this.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// Destroying the WebView and nulling both statics keeps the finished activity from being
		// held through them.
		mWebView.destroy();
		mWebView = null;
		context = null;
	}

	/**
	 * Its methods are called by page script on a WebView background thread, not the UI thread.
	 */
	final class JavaScriptInterface {

		@JavascriptInterface
		public void doClose() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPersonCenter.this.finish();
			// doClose reports 3 with "cmd_close", while doFinish reports 4 with "cmd_finish".
			JaldaNix.web_Person_CenterListener
					.oncomplete(3, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPersonCenter.this.finish();
			JaldaNix.web_Person_CenterListener.oncomplete(
					4, "cmd_finish");
		}

	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself.
			return false;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			JaldaNixProgressDialogUtil.getInstance()
					.startProgressDialog(context);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			// Turns on the image loading that was deferred on devices below API 19.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			// Colour 0 is fully transparent.
			mContent.setBackgroundColor(0);
			mWebView.setVisibility(View.VISIBLE);
		}

		// 证书错误时取消加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A certificate error cancels the load, so the page never reaches onPageFinished and
			// stays hidden.
			handler.cancel();
		}

	}
}
