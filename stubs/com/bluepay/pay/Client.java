/*
 * Stand-in for the BluePay billing SDK, a payment service that is not rebuilt here: the called
 * members only. It takes no money: every payment and query answers unpaid.
 */
package com.bluepay.pay;

import android.app.Activity;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {

	public static void init(Activity activity, final BlueInitCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.initComplete("200", "init success");
			}
		});
	}
}
