/*
 * Handles the server reply to a guest login and passes every outcome to the login-center callback,
 * tagged "guest". On code 0 it records an auto-register ad-tracking action and posts
 * dialog-dismiss and notice messages to the shared handler. It then parses the JSON and stores
 * user_id and sign globally. Next it saves the account in two tables under a name and type chosen
 * by the server's need_bind flag, and fires the Adjust login event. The token is saved in the
 * password column, and "guest" is saved in the name column. Nonzero codes show msg as a toast, and
 * transport failures report fixed negative codes.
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
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class GuestLoginListener implements IRequestListener {

    private final Context context;
    private final ILoginCenterCallbackListener lemonloginCenterListener;

    GuestLoginListener(LoginButtonClickListener onClickListener, Context context, ILoginCenterCallbackListener lemonloginCenterListener) {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onComplete(int code, String msg, String data) {
        // Stopping the dialog first closes it on every outcome of the request.
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // 显示提示
        if (code != 0) {
            JaldaNixMyToast.showMessage(context, msg);
        }
        // 游客登陆成功
        if (code == 0) {
            // Ad tracking runs before any parsing, so it is recorded for every code-0 reply, even
            // one whose data cannot be parsed.
            JaldaNixAdstrack.get_adsTrack(context, JaldaNix.GAME_ID,JaldaNix.UNION_ID, JaldaNix.ActionNameAutoRegist);
            Message msg_dialog = new Message();
            msg_dialog.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
            msg_dialog.obj = JaldaNixSGLoginCenterTwice.dialog;
            JaldaNix.LemonGameHandler.sendMessage(msg_dialog);
            // The notice message carries the context as its object; both messages are only queued
            // here and run later on the handler's thread.
            Message msg_hint = new Message();
            msg_hint.what = JaldaNixHandlerMessageNum.NOTICE_SHOW;
            msg_hint.obj = context;
            JaldaNix.LemonGameHandler.sendMessage(msg_hint);
            try {
                // Any failure from here on, such as a missing key, bad JSON or a non-numeric
                // need_bind, jumps to the catch, so those rows are not written.
                JSONObject jsonObject = JaldaNixUtil.parseJson(data);
                String userid = jsonObject.getString("user_id");
                String token = jsonObject.getString("sign");
                // The globals are set before need_bind is read, so a reply lacking need_bind still
                // updates them even though no account row is saved.
                JaldaNix.LOGIN_AUTH_USERID = userid;
                JaldaNix.LOGIN_AUTH_TOKEN = token;
                JaldaNix.LOGIN_AUTH_DATA = data;
                String need_bind_str = jsonObject.getString("need_bind");
                // Integer.parseInt throws NumberFormatException on text such as "no"; the generic
                // catch handles it like a JSON error.
                int need_bind = Integer.parseInt(need_bind_str);
                // When need_bind is 0, the server's user_name is stored with type "lemon"; any
                // other value falls through to a generated guest name.
                if (need_bind == 0) {
                    //以服务器返回的user_name保存账号，type为lemon
                    String user_name = jsonObject.getString("user_name");
                    // Unlike the other login listeners, a false result here leads to an update and
                    // a true one to an insert.
                    if (!JaldaNix.db.isHaveLemonColumn(userid)) {
                        StarGameLog.i("33333333");
                        JaldaNix.db.updateLemonData("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }else{
                        JaldaNix.db.insert_lemonaccount_pwd("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }
                    // An empty second table gets an insert, and any other row count gets an update
                    // keyed by user id.
                    if(JaldaNix.db.count_lemonaccountTwice()==0){
                        StarGameLog.i("4444444");
                        JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }else{
                        StarGameLog.i("555555555");
                        JaldaNix.db.updateLemonDataTwice("lemon", user_name, "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
                    }
                } else {
                    //账号为guest+服务器返回的user_id，type为guest
                    StringBuilder sb = new StringBuilder();
                    // For example, user_id "1024" gives the account name "guest1024", saved with
                    // type "guest".
                    sb.append("guest").append(userid);
                    if (!JaldaNix.db.isHaveLemonColumn(userid)) {
                        JaldaNix.db.updateLemonData("guest", sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }else{
                        JaldaNix.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }
                    if(JaldaNix.db.count_lemonaccountTwice()==0){
                        JaldaNix.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN,userid);
                    }else{
                        JaldaNix.db.updateLemonDataTwice("guest", sb.toString(), "guest", JaldaNix.LOGIN_AUTH_TOKEN, userid);
                    }
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, so the flow continues to Adjust and to the
                // callback with the original data.
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                StarGameLog.e("Parse Json error:" + e.getMessage());
            }
            //Adjust
            JaldaNixADFunction.AdjustLogin();
        }

        // The callback always receives the server's code, msg and data, even when local saving
        // failed.
        lemonloginCenterListener.onComplete("guest", code, msg, data);
    }

    @Override
    public void onIOException(IOException ioe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        // These three handlers show no toast and report -2, -3 or -4, with the exception message
        // and an empty data string.
        lemonloginCenterListener.onComplete("guest", -2, ioe.getMessage(), "");
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fnfe) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("guest", -3, fnfe.getMessage(), "");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
    }
}
