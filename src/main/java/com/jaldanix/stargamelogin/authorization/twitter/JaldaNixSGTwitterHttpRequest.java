/*
 * Builds and signs the first two steps of a Twitter OAuth 1.0 login using HMAC-SHA1.
 * twitterRequestForToken signs a GET to the request-token URL with the consumer secret alone and
 * sends it through JaldaNix's async request. It then converts the form-encoded reply into a
 * JSONObject to read the token and its secret. That secret is stored in the shared static
 * oauthSecretForRequestToken and passed to twitterAuthorizeRequest, which signs the authorize URL
 * with both secrets and posts the finished URL to JaldaNix.LemonGameHandler instead of requesting
 * it. Every path of the first request closes the progress dialog opened at its start.
 */
package com.jaldanix.stargamelogin.authorization.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestWithoutTicketListener;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixSGTwitterHttpRequest {

	public static final String TAG = "LemonGameTwitterHttpRequest";
	public static final int TWITTERAUTHORIZE = 1;
	public static final int TWITTERSHAREPIC = 2;
	public static final int TWITTERSHARESTATUS = 3;
	
	/**
	 * Written from the request-token reply before the authorize step runs; being public static, it
	 * holds the secret of the most recent request and starts empty.
	 */
	public static String oauthSecretForRequestToken = "";
	
	
	/**
	 * Signs and sends the request-token GET. On success the response is parsed and `index` is
	 * passed on to twitterAuthorizeRequest. The listener is called when the request fails or the
	 * response cannot be parsed.
	 */
	public static void twitterRequestForToken(final Context context, final int index, final ILoginCenterCallbackListener lemonLoginListner){
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		// A fresh 32-character nonce and a Unix timestamp in seconds (milliseconds divided by
		// 1000) make each signed request distinct, and both must be sent with exactly the values
		// that were signed.
		String oauthNonce = StarGameDeviceUtil.RandomString(32);
		String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
		
		// Parameters must be listed in ascending name order, with each name and value
		// percent-encoded, because the signature covers this exact string; a parameter added out
		// of order changes the base string and the server's signature check fails.
		String baseParams = URLEncoder.encode("oauth_consumer_key")+"="+URLEncoder.encode(JaldaNixAdstrack.oauthConsumerKey_twitter)+"&"+
				URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonce)+"&"+
				URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthSignatureMethod)+"&"+
				URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestamp)+"&"+
				URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthVersion);
		
		// The base string is method, URL and parameter string, each encoded and joined by &; the
		// parameter string is encoded a second time here, so its = becomes %3D and its & becomes
		// %26.
		String baseString = URLEncoder.encode("GET")+"&"+
				URLEncoder.encode(JaldaNixHttpConstant.twitterRequestForTokenUrl)+"&"+
				URLEncoder.encode(baseParams);

		Log.i(TAG, "twitter request_token baseString = " + baseString);
		
		// The key is the consumer secret followed by & and an empty token secret, since no token
		// exists yet at this step.
		final String signKey = JaldaNixAdstrack.oauthConsumerSecret_twitter+"&";
		String sign = null;
		try {
			sign = JaldaNixHMACSHA1.computeHmac(baseString, signKey);
			Log.i(TAG, "twitter request_token sign = " + sign);
			// The bundle carries the same values that were signed plus the signature; the order of
			// the sent parameters does not matter, only the base string's order does.
			final Bundle parameters = new Bundle();
			parameters.putString("oauth_consumer_key", JaldaNixAdstrack.oauthConsumerKey_twitter);
			parameters.putString("oauth_nonce", oauthNonce);
			parameters.putString("oauth_signature", sign);
			parameters.putString("oauth_signature_method", JaldaNixUnionConfig.oauthSignatureMethod);
			parameters.putString("oauth_timestamp", oauthTimestamp);
			parameters.putString("oauth_version", JaldaNixUnionConfig.oauthVersion);
	    	JaldaNix.getInstance().asyncRequestWithoutTicket(JaldaNixHttpConstant.twitterRequestForTokenUrl, parameters, "GET", new IRequestWithoutTicketListener() {
	    		
				
				// Each transport failure closes the progress dialog and reports its own negative
				// code to the listener: -4 for a bad URL, -2 for I/O errors, -3 for file not
				// found.
				@Override
				public void onMalformedURLException(MalformedURLException e) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					e.printStackTrace();
					lemonLoginListner.onComplete("twitter", -4, e.getMessage(), "");
				}
				
				@Override
				public void onIOException(IOException e) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					e.printStackTrace();
					lemonLoginListner.onComplete("twitter", -2, e.getMessage(), "");
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					e.printStackTrace();
					lemonLoginListner.onComplete("twitter", -3, e.getMessage(), "");
				}

				
				
				@Override
				public void onComplete(String response) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					// Turn the form-encoded response (key=value&key=value) into JSON-like text
					String strResult = "{\""+response+"}";
					// Example: oauth_token=abc&oauth_token_secret=def becomes
					// {"oauth_token=abc&oauth_token_secret=def}, then
					// {"oauth_token":abc,"oauth_token_secret":def}, which org.json's lenient
					// parser reads with unquoted string values.
					strResult = strResult.replaceAll("=", "\":").replaceAll("&", ",\"");
					
					try {
						JSONObject jsonObject = new JSONObject(strResult);
						String oauthToken = jsonObject.getString("oauth_token");
						String oauthTokenSecret = jsonObject.getString("oauth_token_secret");
						
						// Saved before the authorize step so the secret stays available after this
						// callback returns.
						oauthSecretForRequestToken = oauthTokenSecret;
						
						twitterAuthorizeRequest(oauthToken, oauthTokenSecret, index);

					} catch (JSONException e){ 
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						e.printStackTrace();	
						lemonLoginListner.onComplete("twitter", -1, "Network error", "");
					}
				
					
				}
	    	});
		} catch (Exception e1) {
			e1.printStackTrace();
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		}
    	
    	
	}
    

	/**
	 * Second step. The signed set now includes oauth_token, again in alphabetical order. The URL
	 * is handed to JaldaNix.LemonGameHandler as message 6.
	 */
	private static void twitterAuthorizeRequest(String oauthToken, String oauthTokenSecret, int index) {
		
		 try {
			 	// A new nonce and timestamp are generated rather than reusing the first request's,
			 	// because each signed request needs its own.
			 	String oauthNonce = StarGameDeviceUtil.RandomString(32);
			 	String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
			 	// Same ascending order as the first step, with oauth_token placed between
			 	// oauth_timestamp and oauth_version.
			 	String baseParamsAuthorize = URLEncoder.encode("oauth_consumer_key")+"="+URLEncoder.encode(JaldaNixAdstrack.oauthConsumerKey_twitter)+"&"+
						URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonce)+"&"+
						URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthSignatureMethod)+"&"+
						URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestamp)+"&"+
						URLEncoder.encode("oauth_token")+"="+URLEncoder.encode(oauthToken)+"&"+
						URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(JaldaNixUnionConfig.oauthVersion);
			 	
			 	String baseString = URLEncoder.encode("GET")+"&"+
			 			URLEncoder.encode(JaldaNixHttpConstant.twitterAuthorizeUrl)+"&"+
						URLEncoder.encode(baseParamsAuthorize);
			 	
			 	// The key now ends with the token secret from the first step, so both secrets go
			 	// into the signature.
			 	String signKey = JaldaNixAdstrack.oauthConsumerSecret_twitter+"&"+oauthTokenSecret;
			 	
			 	Log.i(TAG, "authorize baseparamsAuthorize:"+baseParamsAuthorize);
			 	String sign = JaldaNixHMACSHA1.computeHmac(baseString, signKey);
			 	
			 	Log.i(TAG, "authorize sign="+sign);
			 	
			 	
                final Bundle parameters = new Bundle();
                parameters.putString("oauth_consumer_key", JaldaNixAdstrack.oauthConsumerKey_twitter);
                parameters.putString("oauth_nonce", oauthNonce);
                parameters.putString("oauth_signature_method", JaldaNixUnionConfig.oauthSignatureMethod);
                parameters.putString("oauth_timestamp", oauthTimestamp);
                parameters.putString("oauth_token", oauthToken);
                parameters.putString("oauth_version", JaldaNixUnionConfig.oauthVersion);
                parameters.putString("oauth_signature", sign);
                
                
                // The signed parameters become the query string of the authorize URL; no request
                // is made here, and the URL itself is the result.
                String url = JaldaNixHttpConstant.twitterAuthorizeUrl+"?"+JaldaNixUtil.encodeUrl(parameters);
                
                // The URL reaches the handler as msg.obj with what set to
                // TWITTER_OAUTH_DIALOG_SHOW, so whatever opens the page runs on that handler's
                // thread.
                Message msg = new Message();
                msg.what = JaldaNixHandlerMessageNum.TWITTER_OAUTH_DIALOG_SHOW;
                msg.obj = url;
                JaldaNix.LemonGameHandler.sendMessage(msg);
                
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
	}

}
