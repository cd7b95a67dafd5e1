/*
 * Handles the server reply to a QQ Weibo login and passes every outcome to the login-center
 * callback, tagged "qqweibo". A zero code queues a dismiss of the static login dialog and a notice
 * on the JaldaNix handler. It then reads user_id and sign from the JSON and saves the person nick,
 * name and password from JaldaNixSGLoginCenterTwice into two account tables. The Adjust login
 * event follows. Other codes show msg as a toast, and I/O, file and URL exceptions report -2, -3
 * and -4.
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

class QqWeiboLoginListener implements IRequestListener {

    private final Context context;
    private final ILoginCenterCallbackListener lemonloginCenterListener;

    QqWeiboLoginListener(LoginButtonClickListener onClickListener, Context context, ILoginCenterCallbackListener lemonloginCenterListener) {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onComplete(int code, String msg, String data) {
        // Stopped before branching so that the progress dialog closes whatever the code is.
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        if (code != 0) {
            JaldaNixMyToast.showMessage(context, msg);
        }
        if (code == 0) {
            // Queued ahead of parsing, so both messages go out even when the data turns out to be
            // invalid.
            Message msg_dialog = new Message();
            msg_dialog.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
            msg_dialog.obj = JaldaNixSGLoginCenterTwice.dialog;
            JaldaNix.LemonGameHandler.sendMessage(msg_dialog);
            Message msg_hint = new Message();
            msg_hint.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
            msg_hint.obj = context;
            JaldaNix.LemonGameHandler.sendMessage(msg_hint);
            try {
                // A malformed string or a missing user_id or sign throws here and skips every
                // write below.
                JSONObject json_data = new JSONObject(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                // The user id, token and auth data become global before the table writes.
                JaldaNix.LOGIN_AUTH_USERID = userid;
                JaldaNix.LOGIN_AUTH_TOKEN = token;
                JaldaNix.LOGIN_AUTH_DATA = data;
                // A true result from isHaveLemonColumn inserts a row and a false result updates
                // one; the else-if test always holds when reached.
                if (JaldaNix.db.isHaveLemonColumn(userid)) {
                    JaldaNix.db.insert_lemonaccount_pwd("qqweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }else if(!JaldaNix.db.isHaveLemonColumn(userid)){
                    JaldaNix.db.updateLemonData("qqweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userid);
                }
                // The second table is selected by count alone: zero rows means insert, otherwise
                // update.
                if (JaldaNix.db.count_lemonaccountTwice() == 0) {
                    JaldaNix.db.insert_lemonaccount_pwdTwice("qqweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                } else {
                    JaldaNix.db.updateLemonDataTwice("qqweibo", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }
            } catch (Exception e) {
                // Parse and database errors are printed and swallowed, so Adjust and the callback
                // still run.
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                e.printStackTrace();
            }
            //Adjust
            JaldaNixADFunction.AdjustLogin();
        }

        // The server's own code, msg and data reach the callback on every onComplete path.
        lemonloginCenterListener.onComplete("qqweibo", code, msg, data);
    }

    @Override
    public void onIOException(IOException ioe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // Exceptions are reported without a toast, using the exception message and empty data.
        lemonloginCenterListener.onComplete("qqweibo", -2, ioe.getMessage(), "");
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fnfe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("qqweibo", -3, fnfe.getMessage(), "");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("qqweibo", -4, e.getMessage(), "");
    }
}
