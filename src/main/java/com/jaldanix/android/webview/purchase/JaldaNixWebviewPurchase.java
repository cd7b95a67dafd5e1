/*
 * Hosts a purchase web page from the "purchase_url" intent extra and lets page script start Google
 * in-app or BluePay payments. The WebView setup matches the person-center screen: the page stays
 * hidden and a progress dialog runs from page start until page finish. Through the
 * "_script_2_java_" bridge, doClose and doFinish finish the activity and report to
 * JaldaNix.PURCHASE_LISTENER, while doGoogle and doBluePay hand the page's order data to the
 * matching payment code. Payment results come back through onActivityResult, which offers them to
 * JaldaNix.mHelper, and through onNewIntent, which queries a BluePay transaction and shows its
 * outcome in a dialog. Links starting with "sms" are sent to a messaging app instead of the
 * WebView.
 */
package com.jaldanix.android.webview.purchase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.IPayCallback;
import com.common.log.StarGameLog;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.bluepay.JaldaNixBluePay;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixWebviewPurchase extends Activity {

	private static final String TAG = JaldaNixWebviewPurchase.class
			.getSimpleName();

	private WebView mWebView;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;
	/**
	 * Static URL, set in onCreate before setUpWebView reads it.
	 */
	static String value;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		value = this.getIntent().getStringExtra("purchase_url");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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
		// The load is only queued here, so the client and settings applied below are active before
		// its callbacks fire.
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished reveals it.
		mWebView.setVisibility(View.INVISIBLE);

		// 不保存密碼
		mWebView.getSettings().setSavePassword(false);
		// 可以播放 Plugin 默認關閉
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		// Below API 19 images stay off until the first page finishes, then onPageFinished enables
		// them.
		if (Build.VERSION.SDK_INT >= 19) {
			// 支持加载图片
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = this.getIntent().getData();
		if (uri!=null) {
			// Only a URI whose scheme string equals this BluePay value triggers a query; a missing
			// URI or any other scheme does nothing.
			if (uri.getScheme().equals("bluepay://best.bluepay.asia.line")) {
				// The billing ID kept by JaldaNixBluePay names the transaction to query; "line"
				// and 4 are passed through unchanged.
				String t_id = JaldaNixBluePay.billingID;
				BluePay.getInstance().queryTrans(
						JaldaNixWebviewPurchase.this,
						new IPayCallback() {

							@Override
							public void onFinished(BlueMessage data) {
								AlertDialog.Builder mDialog = new AlertDialog.Builder(
										JaldaNixWebviewPurchase.this);
								AlertDialog mAD = mDialog.create();
								String title;
								// Code 200 gives the title Success and any other code Fail; the
								// message reads "Code:<code> price:<price>", for example "Code:200
								// price:100".
								if (data.getCode() == 200) {
									title = "Success";
								} else {
									title = "Fail";
								}
								String msg = "Code:" + data.getCode()
										+ " price:" + data.getPrice();
								mAD.setTitle(title);
								mAD.setMessage(msg);
								mAD.show();
							}
						}, t_id,
						"line",
						4);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is stopped before super.onDestroy so it does not outlive the
		// activity.
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishing happens only after the user confirms in the dialog.
		JaldaNixDialogUtil.getInstance().showDialog(this,
				JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(this),
				new JaldaNixDialogUtil.DialogCallBack() {

					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance()
								.stopProgressDialog();
						JaldaNixWebviewPurchase.this.finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is offered to the Google billing helper only when it exists; if the helper
		// handles it, only a debug line is logged.
		if (!(JaldaNix.mHelper == null)) {
			if (!JaldaNix.mHelper.handleActivityResult(
					requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

	}

	final class JavaScriptInterface {

		@JavascriptInterface
		public void doClose() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPurchase.this.finish();
			// doClose reports 1 with "cmd_close"; doFinish reports 0 with "cmd_finish" and does
			// not use its string argument.
			JaldaNix.PURCHASE_LISTENER.onComplete(
					1,
					"cmd_close");
		}

		@JavascriptInterface
		public void doFinish(String string) {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPurchase.this.finish();
			JaldaNix.PURCHASE_LISTENER.onComplete(
					0,
					"cmd_finish");
		}

		@JavascriptInterface
		public void doGoogle(String item, String sid, String pay_ext) {
			StarGameLog.e("Google IAB begin");
			// Passes the page's item, sid and pay_ext to the Google purchase flow with this
			// activity as host, whose onActivityResult then forwards the result to the helper.
			JaldaNix.getInstance().googleInAppPurchasev3(
					JaldaNixWebviewPurchase.this, item, sid, 	pay_ext);

			StarGameLog.i("item:" + item);
			StarGameLog.i("sid:" + sid);
			
			StarGameLog.i("pay_ext:" + pay_ext);
		}

		@JavascriptInterface
		public void doBluePay(String orderId, String money, String GoodsName) {
			StarGameLog.e("BluePay IAB begin");
			// Starts a BluePay payment with the order id, amount and goods name supplied by the
			// page.
			JaldaNixBluePay.getInstance().BluePay(
					JaldaNixWebviewPurchase.this, orderId, money, GoodsName);
		}
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// An sms URL is opened by a messaging app through ACTION_VIEW, and returning true
			// stops the WebView from loading it; every other URL returns false and loads normally.
			if (url.startsWith("sms")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.setData(Uri.parse(url));
				view.getContext().startActivity(sendIntent);
				ret = true;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			JaldaNixProgressDialogUtil.getInstance()
					.startProgressDialog(JaldaNixWebviewPurchase.this);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			// Enables the image loading that was deferred below API 19.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			mContent.setBackgroundColor(0);
			mWebView.setVisibility(View.VISIBLE);
		}

		// 證書錯誤時取消載入
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so the page stays hidden.
			handler.cancel();
		}
	}
}
