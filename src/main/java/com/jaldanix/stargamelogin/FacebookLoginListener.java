package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Callback for a third-party login. Unlike the other login callbacks, it shows no toast on
 * failure, so a failure reaches the user only through the listener.
 */
class FacebookLoginListener implements IRequestListener {

    private final Context context;
    private final ILoginCenterCallbackListener lemonloginCenterListener;

    FacebookLoginListener(LoginButtonClickListener onClickListener, Context context, ILoginCenterCallbackListener lemonloginCenterListener) {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onComplete(int code, String msg, String data) {
        // The code and message are logged before the dialog is closed, for every outcome.
        StarGameLog.i("code:" + code);
        StarGameLog.i("msg:" + msg);
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        if (code == 0) {
            // The handler messages precede parsing, so they are sent even if the body cannot be
            // read.
            Message msg_dialog = new Message();
            msg_dialog.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
            msg_dialog.obj = JaldaNixSGLoginCenterTwice.dialog;
            JaldaNix.LemonGameHandler.sendMessage(msg_dialog);
            Message msg_hint = new Message();
            msg_hint.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
            msg_hint.obj = context;
            JaldaNix.LemonGameHandler.sendMessage(msg_hint);
            try {
                JSONObject json_data = new JSONObject(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                JaldaNix.LOGIN_AUTH_USERID = userid;
                JaldaNix.LOGIN_AUTH_TOKEN = token;
                // The full response is kept in LOGIN_AUTH_DATA alongside the id and token.
                JaldaNix.LOGIN_AUTH_DATA = data;
                // The row is inserted when isHaveLemonColumn(userid) is true and updated when it
                // is false.
                if (JaldaNix.db.isHaveLemonColumn(userid)) {
                    JaldaNix.db.insert_lemonaccount_pwd("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }else if(!JaldaNix.db.isHaveLemonColumn(userid)){
                    JaldaNix.db.updateLemonData("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userid);
                }
                // The second table gets an insert only when it is empty; otherwise it is updated.
                if (JaldaNix.db.count_lemonaccountTwice() == 0) {
                    JaldaNix.db.insert_lemonaccount_pwdTwice("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                } else {
                    JaldaNix.db.updateLemonDataTwice("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd,userid);
                }
            } catch (Exception e) {
                // After a parse failure, AdjustLogin still runs and the listener still sees code
                // 0.
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                e.printStackTrace();
            }
            //Adjust
            JaldaNixADFunction.AdjustLogin();
        }
        lemonloginCenterListener.onComplete("facebook", code, msg, data);
    }

    @Override
    public void onIOException(IOException ioe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // I/O failures report -2, a missing file -3 and a bad URL -4, and every case passes empty
        // data.
        lemonloginCenterListener.onComplete("facebook", -2, ioe.getMessage(), "");
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fnfe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("facebook", -3, fnfe.getMessage(), "");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("facebook", -4, e.getMessage(), "");
    }
}
