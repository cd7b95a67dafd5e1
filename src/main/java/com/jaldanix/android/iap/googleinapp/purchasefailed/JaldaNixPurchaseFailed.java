/*
 * Reports a failed Google Play purchase to the GOOGLEPLAYV3_CALLBACK_URL endpoint. The static
 * LemonGamepurchasefailed builds the same parameters as the pay-mark report, without pay_amount
 * and pay_currency. It sends them through asyncRequest rather than asyncRequestWithoutTicket. The
 * reply's code and body are only logged and errors are printed. The singleton accessor and
 * constructor hold no state, and the static method uses neither.
 */
package com.jaldanix.android.iap.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.common.parameter.JaldaNixURLMessage;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * @desc 用来上报IAP支付失败信息
 */

public class JaldaNixPurchaseFailed {
	private static final String TAG = "LemonGamePurchaseFailed";

	/**
	 * Creates the single instance under the class lock on first call; the constructor ignores its
	 * context, so which caller comes first makes no difference.
	 */
	public static JaldaNixPurchaseFailed getInstance(Context context) {
		synchronized (JaldaNixPurchaseFailed.class) {
			
			if (null == purchaseFailedInstance) {
				purchaseFailedInstance = new JaldaNixPurchaseFailed(context);
			}
		}
		return purchaseFailedInstance;
	}

	public static JaldaNixPurchaseFailed purchaseFailedInstance;

	public JaldaNixPurchaseFailed(Context context) {
	}
	
	/**
	 * purchase must not be null, since its getters run before the try block; pay_ext and serverId
	 * are sent exactly as given.
	 */
	public static void LemonGamepurchasefailed(String pay_ext,String serverId,Purchase purchase,IabResult purchase_result) {
		Bundle parameters = new Bundle();
		parameters.putString("uid",JaldaNix.LOGIN_AUTH_USERID);
		parameters.putString("udid2",JaldaNix.LMGoogleID);
		parameters.putString("product_id", JaldaNix.GAME_ID);
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		parameters.putString("game_code", JaldaNix.GAMECODE);
		parameters.putString("v", "Android1.2");
		parameters.putString("sign",JaldaNix.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("cid", "13");
		parameters.putString("server_id",serverId);
		parameters.putString("item",purchase.getSku());
		parameters.putString("package_name",purchase.getPackageName());
		parameters.putString("orderId",purchase.getOrderId());
		parameters.putString("token",purchase.getToken());

		try {
			JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.GOOGLEPLAYV3_CALLBACK_URL, parameters, "POST", new IRequestListener() {

				@Override
				public void onMalformedURLException(MalformedURLException ex) {
					ex.printStackTrace();
				}

				@Override
				public void onIOException(IOException ex) {
					ex.printStackTrace();
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {
					ex.printStackTrace();
				}
				@Override
				public void onComplete(int code,String response ,String itemList) {
					try 
					{
						Log.d(TAG, "code:" + code);
						Log.d(TAG, "msg:" + response);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
