/*
 * Callback reporting a Google in-app purchase result as a code and message.
 */
package com.listener;

public interface IGoogleInAppPurchaseV3Listener {
	void onComplete(int resultCode,String msg);
}
