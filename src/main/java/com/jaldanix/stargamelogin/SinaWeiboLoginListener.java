/*
 * Handles the server reply to a Sina Weibo login and passes every outcome to the login-center
 * callback, tagged "sinaweibo". On a zero code it fires the Adjust login event first and then
 * queues dialog-dismiss and notice messages on the shared handler. It parses user_id and sign into
 * the global login fields and saves the person fields held in JaldaNixSGLoginCenterTwice into two
 * account tables. A nonzero code shows msg as a toast, and the three exception handlers report -2,
 * -3 and -4 with empty data.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class SinaWeiboLoginListener implements IRequestListener {

    private final Context context;
    private final ILoginCenterCallbackListener lemonloginCenterListener;

    SinaWeiboLoginListener(LoginButtonClickListener onClickListener, Context context, ILoginCenterCallbackListener lemonloginCenterListener) {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onComplete(int code, String msg, String data) {
        // Closed up front so the spinner disappears on every outcome of the request.
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        if (code != 0) {
            JaldaNixMyToast.showMessage(context, msg);
        }
        // Here Adjust runs before the messages and parsing, so the event is sent even when the
        // JSON is bad.
        if (code == 0) {
            //Adjust
            JaldaNixADFunction.AdjustLogin();
            Message msg_dialog = new Message();
            msg_dialog.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
            msg_dialog.obj = JaldaNixSGLoginCenterTwice.dialog;
            JaldaNix.LemonGameHandler.sendMessage(msg_dialog);
            Message msg_hint = new Message();
            msg_hint.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
            msg_hint.obj = context;
            JaldaNix.LemonGameHandler.sendMessage(msg_hint);
            try {
                // getString throws when user_id or sign is missing, and the catch then skips both
                // tables.
                JSONObject json_data = new JSONObject(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                // The user id, token and auth data become global before the table writes.
                JaldaNix.LOGIN_AUTH_USERID = userid;
                JaldaNix.LOGIN_AUTH_TOKEN = token;
                JaldaNix.LOGIN_AUTH_DATA = data;
                // A true result from isHaveLemonColumn inserts a row for this user id; false
                // updates one, using a plain else.
                if (JaldaNix.db.isHaveLemonColumn(userid)) {
                    JaldaNix.db.insert_lemonaccount_pwd("sinaweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                } else {
                    JaldaNix.db.updateLemonData("sinaweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }
                // The second table is handled by row count: zero means insert, anything else means
                // update.
                if (JaldaNix.db.count_lemonaccountTwice() == 0) {
                    JaldaNix.db.insert_lemonaccount_pwdTwice("sinaweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                } else {
                    JaldaNix.db.updateLemonDataTwice("sinaweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }
            } catch (Exception e) {
                // Parse and database errors are printed and swallowed so that the callback below
                // still runs.
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                e.printStackTrace();
            }
        }
        // Reached on every onComplete path with the server's code, msg and data passed through
        // unchanged.
        lemonloginCenterListener.onComplete("sinaweibo", code, msg, data);
    }

    @Override
    public void onIOException(IOException ioe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // Transport errors show no toast and report the exception message with empty data.
        lemonloginCenterListener.onComplete("sinaweibo", -2, ioe.getMessage(), "");
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fnfe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("sinaweibo", -3, fnfe.getMessage(), "");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("sinaweibo", -4, e.getMessage(), "");
    }
}
