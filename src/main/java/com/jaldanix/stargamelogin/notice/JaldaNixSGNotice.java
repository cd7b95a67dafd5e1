package com.jaldanix.stargamelogin.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.jaldanix.android.JaldaNix;
import com.listener.IRequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * The platform's notice, asked for after each login and shown when there is one.
 */
public class JaldaNixSGNotice {

	public static void lemonGameNotice(final Context context) {
		Bundle parameters = new Bundle();
		parameters.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
		parameters.putString("product_id", JaldaNix.GAME_ID);
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		parameters.putString("game_code", JaldaNix.GAMECODE);
		parameters.putString("user_lang", JaldaNix.User_Lang);
		parameters.putString("domain", JaldaNixURLMessage.domain_P);
		JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.REQUEST_NOTICE_MSG, parameters, "POST",
				new IRequestListener() {

					@Override
					public void onComplete(int code, String msg, String data) {
						if (code != 0 || TextUtils.isEmpty(data)) {
							return;
						}
						try {
							JSONObject notice = new JSONObject(data);
							final String title = notice.optString("title");
							final String content = notice.optString("content");
							if (!TextUtils.isEmpty(content) && context instanceof Activity) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(context).setTitle(title).setMessage(content)
												.setPositiveButton(android.R.string.ok, null).show();
									}
								});
							}
						} catch (Exception e) {
							StarGameLog.e("notice: " + e.getMessage());
						}
					}

					@Override
					public void onIOException(IOException e) {
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
					}
				});
	}
}
