/*
 * Stand-in for the BluePay billing SDK, a payment service that is not rebuilt here: the called
 * members only. It takes no money: every payment and query answers unpaid.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {

	private static final BluePay INSTANCE = new BluePay();

	public static BluePay getInstance() {
		return INSTANCE;
	}

	public static void setLandscape(boolean landscape) {
	}

	public static void setShowCardLoading(boolean show) {
	}

	public void payByWallet(Activity activity, String customerId, String transactionId, String currency, String price,
			String propsName, String publisher, String scheme, boolean showLoading, final IPayCallback callback) {
		answer(activity, callback, new BlueMessage(propsName, price, publisher));
	}

	public void queryTrans(Activity activity, IPayCallback callback, String transactionId, String publisher, int type) {
		answer(activity, callback, new BlueMessage("", "0", publisher));
	}

	private static void answer(Activity activity, final IPayCallback callback, final BlueMessage message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(message);
			}
		});
	}
}
