/*
 * Runs a Google sign-in in four chained steps: it builds the consent-page URL, posts the returned
 * code to the token endpoint on a worker thread, fetches the user profile with the access token,
 * and registers that profile with the game server. Each step starts the next one from its success
 * callback, and each failure ends the chain by calling the login listener with a negative code (-2
 * I/O, -3 not found or empty reply, -4 bad URL, -5 profile parse). The static nick_name is written
 * by the profile step and read by the register step, so those two must run in that order.
 */
package com.jaldanix.stargamelogin.authorization.googleplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.listener.IRequestWithoutTicketListener;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixSGGoogleHttpRequest {
	private static final String TAG = "LemonGameGoogleHttpRequest";
	/**
	 * Display name from the last profile response; it stays null or stale if
	 * googlePlusAutoRegister is called without a prior successful requestForUserInfo.
	 */
	static String nick_name;

	/**
	 * Only builds and returns the authorization URL; no request is sent here, so the caller must
	 * open the URL and later pass the returned code to requestForAccessToken.
	 */
	public static String requestForCode(Context context, ILoginCenterCallbackListener googlePlusLoginListener) {

		Bundle params = new Bundle();
		params.putString("response_type", "code");
		params.putString("client_id", JaldaNixAdstrack.googleClientId);
		params.putString("redirect_uri", JaldaNixAdstrack.googleRedirectUri);
		params.putString("scope", JaldaNixHttpConstant.googleScope);
		params.putString("state", "profile");
		// Forces the consent screen every time, so the user is asked to approve even when a grant
		// already exists.
		params.putString("approval_prompt", "force");

		// For example, with params response_type=code and state=profile, the result is
		// requestForTokenUrl followed by "?" and the encoded pairs.
		String url = JaldaNixHttpConstant.requestForTokenUrl + "?" + JaldaNixUtil.encodeUrl(params);

		return url;
	}

	/**
	 * Exchanges the authorization code for tokens; on success it hands the access token to
	 * requestForUserInfo, which keeps the progress dialog and chain going.
	 */
	public static void requestForAccessToken(final Context context, String code,
			final ILoginCenterCallbackListener googlePlusLoginListener) {
		Bundle params = new Bundle();
		params.putString("code", code);
		params.putString("client_id", JaldaNixAdstrack.googleClientId);
		params.putString("client_secret", JaldaNixAdstrack.googleApiKey);
		params.putString("redirect_uri", JaldaNixAdstrack.googleRedirectUri);
		params.putString("grant_type", "authorization_code");
		String data = JaldaNixUtil.encodeUrl(params);
		Log.i(TAG, "requestForAccessToken");
		final String accessTokenUrl = JaldaNixHttpConstant.requestForAccessToken;
		// The dialog opened here is closed in onComplete, on the worker thread that
		// asyncRequestGooglePlus starts.
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		asyncRequestGooglePlus(accessTokenUrl, data, new IRequestUploadListener() {

			@Override
			public void onComplete(int code, String message) {
				Log.i(TAG, "code=" + code);
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				// Code 0 only comes from an HTTP 200 with a non-empty body; every other outcome
				// takes the else branch.
				if (code == 0) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						// getString throws if any of the three keys is absent, so a reply without
						// id_token ends with code -1 even though only access_token is passed on.
						String access_token = jsonObject.getString("access_token");
						String expires_in = jsonObject.getString("expires_in");
						String id_token = jsonObject.getString("id_token");
						requestForUserInfo(context, access_token, googlePlusLoginListener);
					} catch (JSONException e) {
						googlePlusLoginListener.onComplete("google", -1, e.getMessage(), "");
						e.printStackTrace();
					}

				} else {
					googlePlusLoginListener.onComplete("google", code, message, "");
					// Message what=1 goes to the handler of JaldaNixSGGoogleHttpAuthoOjbect after
					// the listener has already been told of the failure.
					Message msg = new Message();
					msg.what = 1;
					JaldaNixSGGoogleHttpAuthoOjbect.handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Loads the profile as JSON, keeps its id and name, and passes the id as uid to
	 * googlePlusAutoRegister.
	 */
	public static void requestForUserInfo(final Context context, final String accessToken,
			final ILoginCenterCallbackListener googlePlusLoginListener) {
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		Bundle parameters = new Bundle();
		parameters.putString("alt", "json");
		parameters.putString("access_token", accessToken);
		JaldaNix.getInstance().asyncRequestWithoutTicket(JaldaNixHttpConstant.requestForUserInfo, parameters, "GET",
				new IRequestWithoutTicketListener() {

					@Override
					public void onIOException(IOException ex) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						googlePlusLoginListener.onComplete("google", -2, ex.getMessage(), "");
						ex.printStackTrace();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						googlePlusLoginListener.onComplete("google", -3, ex.getMessage(), "");
						ex.printStackTrace();
					}

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						googlePlusLoginListener.onComplete("google", -4, ex.getMessage(), "");
						ex.printStackTrace();
					}

					@Override
					public void onComplete(String response) {
						Log.i(TAG, "userinfo response:" + response);
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							String id = jsonObject.getString("id");
							// Set before googlePlusAutoRegister so that method can store the name
							// with the account rows.
							nick_name = jsonObject.getString("name");
							googlePlusAutoRegister(context, id, accessToken, googlePlusLoginListener);
						} catch (JSONException e) {
							googlePlusLoginListener.onComplete("google", -5, e.getMessage(), "");
							e.printStackTrace();
						}
						// Sent after both a parsed profile and a parse failure, since it sits
						// outside the try.
						Message msg = new Message();
						msg.what = 1;
						JaldaNixSGGoogleHttpAuthoOjbect.handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Registers or logs in the account on the game server, then saves the returned user id and
	 * sign in static fields and the local account tables.
	 */
	public static void googlePlusAutoRegister(final Context context, final String uid, final String access_token, final ILoginCenterCallbackListener googlePlusLoginListener) {

		Bundle parameters = new Bundle();
		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", StarGameDeviceUtil.getLocalIpAddress());
		parameters.putString("expand_mark", "googleplus"); // the mark the returning center logs it in again with
		parameters.putString("udid", StarGameDeviceUtil.getLocalDeviceId(context));
		parameters.putString("udid2", JaldaNix.LMGoogleID);
		parameters.putString("product_id", JaldaNix.GAME_ID);
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		parameters.putString("game_code", JaldaNix.GAMECODE);
		parameters.putString("androidID", StarGameDeviceUtil.getLocalAndroidId(context));
		parameters.putString("mac", StarGameDeviceUtil.getLocalMacAddress(context));
		parameters.putString("SDKVersion", "Android1.2");
		parameters.putString("clientVersion", JaldaNix.ClientVersion);
		parameters.putString("user_lang", JaldaNix.User_Lang);
		parameters.putString("domain", JaldaNixURLMessage.domain_P);
		// The signature is the MD5 of uid, GAMECODE and KEY joined in that order; for uid "123"
		// and game code "abc", the hash input is "123abc" followed by KEY.
		parameters.putString("sign", JaldaNixUtil.md5(uid + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		// On success the listener is called only after the dialog messages are sent and the
		// account is saved.
		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new IRequestListener() {

			@Override
			public void onIOException(IOException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -2, ex.getMessage(), "");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -3, ex.getMessage(), "");
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -4, ex.getMessage(), "");
			}

			@Override
			public void onComplete(int code, String message, String data) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				if (code == 0) {
					// The first-login dialog is dismissed when the account table is empty and the
					// returning-user dialog otherwise; nothing is dismissed when both references
					// are null.
					if (JaldaNixSGLoginCenterFirst.dialog_Main != null || JaldaNixSGLoginCenterTwice.dialog != null) {
						long accountRows = JaldaNix.db.count_lemonaccount();
						if (accountRows == 0) {
							Message msg = new Message();
							msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
							msg.obj = JaldaNixSGLoginCenterFirst.dialog_Main;
							JaldaNix.LemonGameHandler.sendMessage(msg);
						} else {
							if (accountRows != 0) {
								Message msg = new Message();
								msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								msg.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(msg);
							}
						}
					}
					// The notice message carries the caller's Context as its payload.
					Message noticeMsg = new Message();
					noticeMsg.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
					noticeMsg.obj = context;
					JaldaNix.LemonGameHandler.sendMessage(noticeMsg);
					try {
						JSONObject json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						// These three static fields hold the session for later calls: the server
						// user id, its sign and the raw JSON reply.
						JaldaNix.LOGIN_AUTH_USERID = userid;
						JaldaNix.LOGIN_AUTH_TOKEN = token;
						JaldaNix.LOGIN_AUTH_DATA = data;

						// The result of isHaveLemonColumn for the returned user id decides between
						// inserting a new row and updating the existing one, so one user id gets
						// one row.
						if (JaldaNix.db.isHaveLemonColumn(userid)) {
							JaldaNix.db.insert_lemonaccount_pwd("googleplus", nick_name, uid, access_token, userid);
						} else {
							JaldaNix.db.updateLemonData("googleplus", nick_name, uid, access_token, userid);
						}
						// The second table is filled the same way, inserting only while it has no
						// rows and updating afterwards.
						if (JaldaNix.db.count_lemonaccountTwice() == 0) {
							JaldaNix.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, uid, access_token, userid);
						} else {
							JaldaNix.db.updateLemonDataTwice("googleplus", nick_name, uid, access_token, userid);
						}
					} catch (Exception e) {
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						e.printStackTrace();
					}
					
					JaldaNixADFunction.AdjustLogin();
				}
				// Reached for every server code, so failures also pass through with the server's
				// own code and message.
				googlePlusLoginListener.onComplete("googleplus", code, message, data);
			}

		});

	}

	/**
	 * Runs postGooglePlusAuth on a new thread and turns its thrown exceptions into listener codes:
	 * -3 for FileNotFoundException, -4 for MalformedURLException, -2 for any other IOException.
	 */
	public static void asyncRequestGooglePlus(final String requestUrl, final String data,
			final IRequestUploadListener requestListener) {
		// An empty URL returns at once without calling the listener.
		if (TextUtils.isEmpty(requestUrl)) {
			StarGameLog.e("Async request url is empty.");
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					postGooglePlusAuth(requestUrl, data,requestListener);
				} catch (FileNotFoundException ex) {
					StarGameLog.e("onFileNotFoundException:" + ex.getMessage());
					requestListener.onComplete(-3, ex.getMessage());
				} catch (MalformedURLException ex) {
					StarGameLog.e("MalformedURLException:" + ex.getMessage());
					requestListener.onComplete(-4, ex.getMessage());
				} catch (IOException ex) {
					StarGameLog.e("IOException:" + ex.getMessage());
					requestListener.onComplete(-2, ex.getMessage());
				}
			}
		}.start();

	}

	/**
	 * Posts form data and returns the body, reporting the code it derives to the listener before
	 * returning. For example, a 400 with an error body gives code -1 and that body, and a 200 with
	 * an empty body gives code -3 and "Network error".
	 */
	public static String postGooglePlusAuth(String url, String data,final IRequestUploadListener requestUploadListener) throws MalformedURLException,
			IOException {
		StarGameLog.i("POST URL: " + url);
		String response = "";
		int code = -1;
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		// getBytes uses the platform default charset, which is UTF-8 on Android and matches the
		// Content-Type header; Content-Length is the byte count, not the character count.
		byte[] entity = data.getBytes();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
		os.write(entity);
		os.flush();

		try {
			// getResponseCode may throw on error statuses, so the catches below also read the
			// error stream to recover the server's message.
			int responseCode = conn.getResponseCode();
			Log.e(TAG, "response code:" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 成功
				response = read(conn.getInputStream());
				code = 0;
			}
			else
			{
				// The error body, such as a JSON error object, becomes the message passed on with
				// code -1.
				response = read(conn.getErrorStream());
				code = -1;

			}
		} catch (FileNotFoundException e) {
			Log.i("LemonGameGoogleHttpRequest", "FileNotFoundException connection responseMessage=" + conn.getResponseMessage());

			response = read(conn.getErrorStream());
			code = -1;

		} catch (IOException e) {
			Log.i("LemonGameGoogleHttpRequest", "IOException connection responseMessage=" + conn.getResponseMessage());
			response = read(conn.getErrorStream());
			code = -2;
		}

		// An empty body from any branch, including a null error stream that read turns into "", is
		// replaced by code -3 and a fixed text.
		if ((response.equals("")) || (response == null)) {
			code = -3;
			response = "Network error";
		}
		StarGameLog.i("Response code:" + code);
		// The listener is called here, on the calling thread, so callers of asyncRequestGooglePlus
		// receive it on the worker thread.
		requestUploadListener.onComplete(code, response);
		return response;
	}

	/**
	 * Joins lines without their line breaks, so multi-line JSON arrives as a single line; a null
	 * stream gives "".
	 */
	private static String read(InputStream in) throws IOException {
		if (in != null) {
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
			in.close();
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Receives a status code (0 for success, negative on failure) and the response text or error
	 * message.
	 */
	public static interface IRequestUploadListener {
		public void onComplete(int code, String message);
	}
}
