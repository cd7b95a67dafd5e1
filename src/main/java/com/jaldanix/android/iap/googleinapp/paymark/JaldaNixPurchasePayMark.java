/*
 * Reports a completed Google Play purchase to the server's PAY_MARK endpoint. The one static
 * method fills a Bundle with the logged-in user's ids and token from JaldaNix, the caller's
 * payment details and the Purchase's SKU, package name, order id and token. It then posts the
 * Bundle asynchronously without a ticket. The JSON reply's code decides only which log line is
 * written: 0 means success, anything else failure. Errors are printed, not passed on, so callers
 * get no result.
 */
package com.jaldanix.android.iap.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.common.parameter.JaldaNixURLMessage;
import com.listener.IRequestWithoutTicketListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.iap.googleinapp.util.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class JaldaNixPurchasePayMark {

	private static String TAG = "LemonGamePurchasePayMark";

	/**
	 * purchase must not be null, because its getters run before the try block and an exception
	 * there reaches the caller.
	 */
	public static void lemongamePurchasePayMark(String pay_ext,String pay_amount,
			String pay_currency,String serverId,Purchase purchase) {
		Log.d(TAG, "LemonGamePurchasePayMark begin.");

		Bundle parameters = new Bundle();
		parameters.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
		parameters.putString("udid2", JaldaNix.LMGoogleID);
		parameters.putString("product_id", JaldaNix.GAME_ID);
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		parameters.putString("game_code", JaldaNix.GAMECODE);
		parameters.putString("v", "Android1.2");
		parameters.putString("sign", JaldaNix.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		// cid "13" and v "Android1.2" are fixed and match the values sent by
		// JaldaNixPurchaseFailed.
		parameters.putString("cid", "13");
		parameters.putString("pay_amount", pay_amount);
		parameters.putString("pay_currency", pay_currency);
		parameters.putString("server_id", serverId);
		parameters.putString("item", purchase.getSku());
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());

		try {
			JaldaNix.getInstance().asyncRequestWithoutTicket(
					JaldaNixURLMessage.PAY_MARK, parameters, "POST",
					new IRequestWithoutTicketListener() {

						@Override
						public void onComplete(String response) {
							Log.d(TAG,
									"PayMark Response msg ==========================>>"
											+ response);
							try {
								// A reply that isn't JSON, lacks code or message, or has a
								// non-numeric code throws into the catch below, so it is logged as
								// neither success nor failure.
								JSONObject json_obj = new JSONObject(response);
								String code_str = json_obj.getString("code");
								String msg = json_obj.getString("message");
								Log.d(TAG, "code:" + code_str);
								Log.d(TAG, "msg:" + msg);
								int code = Integer.parseInt(code_str);
								if(code==0){
									Log.d(TAG, "LemonGamePurchasePayMark successful.");
								}else{
									Log.d(TAG, "LemonGamePurchasePayMark fail.");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onIOException(IOException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException ex) {
							ex.printStackTrace();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
