/*
 * Asks the server to verify a Google Play purchase. The item id, package name and token are posted
 * without a ticket to the Google_Verify URL, with the game id appended as a path segment and a
 * trailing "?". The server's reply is only logged, and all three exception callbacks do nothing,
 * so the caller never learns the outcome.
 */
package com.jaldanix.android.iap.googleinapp.googleverify;

import android.os.Bundle;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.listener.IRequestWithoutTicketListener;
import com.jaldanix.android.JaldaNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class JaldaNixGooglePurchaseVerify {
	
	public static void LemonGameGooglePurchaseVerify(String itemId,String package_name,String token) {
		Bundle bundle = new Bundle();
		bundle.putString("item", itemId);
		bundle.putString("package_name", package_name);
		bundle.putString("token", token);
		JaldaNix.getInstance().asyncRequestWithoutTicket(
				JaldaNixURLMessage.Google_Verify + "/" + JaldaNix.GAME_ID + "?", bundle, "POST",
				new IRequestWithoutTicketListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {
							
					}

					@Override
					public void onIOException(IOException ex) {
							
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException ex) {
						
					}

					@Override
					public void onComplete(String response) {
						StarGameLog.i(response);
					}
				});
	}
}
