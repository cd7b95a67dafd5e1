/*
 * Receives the outcome of the login request sent from the second login screen. Every path stops
 * the progress dialog and reports to the stored listener with the tag "login", and exceptions are
 * mapped to codes -2, -3 and -4 with empty data. When result is 0, it dismisses the login dialog,
 * asks for the notice and parses data for "user_id" and "sign" into JaldaNix's static login
 * fields. It then saves the credentials held in JaldaNixSGLoginCenterTwice's statics into both
 * account tables and reports the login through JaldaNixADFunction.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Message;
import android.view.View.OnClickListener;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class LoginRequestListener implements IRequestListener{
	/**
	 * <p>
	 * 描述：第二次登录界面，登录请求回调
	 * </p>
	 */
	private final Context context;
	/**
	 * Receives every outcome, both success and each exception kind.
	 */
	private final ILoginCenterCallbackListener lemonloginCenterListener;

	LoginRequestListener(final OnClickListener onClickListener,
			final Context context,
			final ILoginCenterCallbackListener listener) {
		this.context = context;
		lemonloginCenterListener = listener;
	}
	
	@Override
	public void onComplete(int result, String info, String data) {
		JaldaNixProgressDialogUtil.getInstance()
				.stopProgressDialog();
		// Only a nonzero result shows info as a toast, and the listener is still called below.
		if (result != 0) {
			JaldaNixMyToast.showMessage(context, info);
		}
		if (result == 0) {

			Message msg = new Message();
			msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
			msg.obj = JaldaNixSGLoginCenterTwice.dialog;
			JaldaNix.LemonGameHandler.sendMessage(msg);
			
			Message noticeMsg = new Message();
			noticeMsg.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
			noticeMsg.obj = context;
			JaldaNix.LemonGameHandler.sendMessage(noticeMsg);
			
			// A JSON or database failure is caught and logged, and the listener still gets the
			// original result and data.
			try {
				JSONObject jsonObject = JaldaNixUtil.parseJson(data);
				String userid = jsonObject.getString("user_id");
				String token = jsonObject.getString("sign");
				JaldaNix.LOGIN_AUTH_USERID = userid;
				JaldaNix.LOGIN_AUTH_TOKEN = token;
				JaldaNix.LOGIN_AUTH_DATA = data;
				// A known user id updates the row when the name is not yet stored and inserts a
				// row when it is. An unknown user id also updates.
				if (JaldaNix.db
						.isHaveLemonColumn(userid)) {
					if (!JaldaNix.db.isHaveLemonColumnName(JaldaNixSGLoginCenterTwice.person_name)) {
						JaldaNix.db.updateLemonData("lemon", JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_pwd,
								userid);
					} else {
						JaldaNix.db.insert_lemonaccount_pwd(
								"lemon",
								JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_pwd, userid);
					}
					
				} else if (!JaldaNix.db
						.isHaveLemonColumn(userid)) {
					JaldaNix.db.updateLemonData("lemon",
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, userid);
				}
				// In the second table a row is inserted only when the table is empty, and updated
				// otherwise.
				if (JaldaNix.db.count_lemonaccountTwice() == 0) {
					JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", 
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, userid);
				} else {
					JaldaNix.db.updateLemonDataTwice("lemon",
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, userid);
				}
			} catch (Exception e) {
				JaldaNixProgressDialogUtil
						.getInstance().stopProgressDialog();
				StarGameLog.e("Parse Json error:"
						+ e.getMessage());
			}
			// This sits outside the try, so it runs on every zero result, even if parsing failed.
			JaldaNixADFunction.AdjustLogin();
		}
		// Runs for every result, so the caller sees both failures and successes.
		lemonloginCenterListener.onComplete("login", result, info, data);
	}
	@Override
	public void onIOException(final IOException e) {
		JaldaNixProgressDialogUtil.getInstance()
				.stopProgressDialog();
		lemonloginCenterListener.onComplete("login",
				-2, e.getMessage(), "");
	}
	@Override
	public void onFileNotFoundException(final FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance()
				.stopProgressDialog();
		lemonloginCenterListener.onComplete("login",
				-3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(final MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance()
				.stopProgressDialog();
		lemonloginCenterListener.onComplete("login",
				-4, e.getMessage(), "");
	}
}
