/*
 * Handles the server reply to a Google Plus login request and passes every outcome to the
 * login-center callback, tagged "googleplus". On code 0 it posts a dialog-dismiss message and a
 * notice message to the shared JaldaNix handler. It then copies user_id and sign from the JSON
 * data into the global login fields and writes the person fields held statically in
 * JaldaNixSGLoginCenterTwice into two account tables. Finally it fires the Adjust login event. A
 * nonzero code shows msg as a toast instead, and transport failures skip parsing and report fixed
 * negative codes.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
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

class GooglePlusLoginListener implements IRequestListener {

    /**
     * Serves both as the toast's context and as the payload of the NOTICE_SHOW message.
     */
    private final Context context;
    private final ILoginCenterCallbackListener lemonloginCenterListener;

    GooglePlusLoginListener(LoginButtonClickListener onClickListener, Context context, ILoginCenterCallbackListener lemonloginCenterListener) {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onComplete(int code, String msg, String data) {
        StarGameLog.i("code:" + code);
        StarGameLog.i("msg:" + msg);
        // The progress dialog is stopped before branching, so it closes on success and on failure
        // alike.
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        //显示提示
        if (code != 0) {
            JaldaNixMyToast.showMessage(context, msg);
        }
        if (code == 0) {
            // Both messages are queued before the JSON is parsed, so the dialog is dismissed and
            // the notice shown even if parsing or the database writes fail.
            Message msg_dialog = new Message();
            msg_dialog.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
            msg_dialog.obj = JaldaNixSGLoginCenterTwice.dialog;
            JaldaNix.LemonGameHandler.sendMessage(msg_dialog);
            Message msg_hint = new Message();
            msg_hint.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
            msg_hint.obj = context;
            JaldaNix.LemonGameHandler.sendMessage(msg_hint);
            try {
                // getString throws if user_id or sign is absent; the catch then skips the globals
                // and both table writes, but Adjust and the callback still run.
                JSONObject json_data = new JSONObject(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                JaldaNix.LOGIN_AUTH_USERID = userid;
                JaldaNix.LOGIN_AUTH_TOKEN = token;
                JaldaNix.LOGIN_AUTH_DATA = data;
                // In the first table a true result from isHaveLemonColumn leads to an insert and a
                // false one to an update, both keyed by this user id.
                if (JaldaNix.db.isHaveLemonColumn(userid)) {
                    JaldaNix.db.insert_lemonaccount_pwd("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }else if(!JaldaNix.db.isHaveLemonColumn(userid)){
                    JaldaNix.db.updateLemonData("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userid);
                }
                // The second table is chosen by row count alone: an empty table gets an insert,
                // and any other count gets an update.
                if (JaldaNix.db.count_lemonaccountTwice() == 0) {
                    JaldaNix.db.insert_lemonaccount_pwdTwice("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                } else {
                    JaldaNix.db.updateLemonDataTwice("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }
            } catch (Exception e) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                e.printStackTrace();
            }
            //Adjust
            JaldaNixADFunction.AdjustLogin();
        }
        // Runs after success, failure and parse errors alike, and passes the server's code, msg
        // and data through unchanged.
        lemonloginCenterListener.onComplete("googleplus", code, msg, data);
    }

    @Override
    public void onIOException(IOException ioe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // Transport errors give no toast; IOException reports -2, and the two handlers below
        // report -3 and -4, each with the exception message and empty data.
        lemonloginCenterListener.onComplete("googleplus", -2, ioe.getMessage(), "");
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fnfe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("googleplus", -3, fnfe.getMessage(), "");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("googleplus", -4, e.getMessage(), "");
    }
}
