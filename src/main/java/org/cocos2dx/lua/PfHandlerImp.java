/*
 * Connects the game's SDK requests to the JaldaNix platform SDK. init starts the SDK and records
 * the outcome in isSdkInit. doSdkReq parses a JSON request with parseReq and sends it on mSdkCmd
 * to the login, purchase, quit or personal-center handler, and login and purchase results go back
 * through setRet. Every handler and lifecycle forward passes curActivity, which init sets, so init
 * is expected to run before them.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.common.log.StarGameLog;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.JaldaNixMyToast;
import com.listener.IInitCallbackListener;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IPurchaseListener;
import com.listener.IWebPersonCenterListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.webview.personcenter.JaldaNixFloatWindow;
import com.jaldanix.tw.lhsg.R;
import com.solririo.utils.GlobalConst;

import org.json.JSONException;
import org.json.JSONObject;

public class PfHandlerImp extends AsynSdkReq {

    /**
     * Game code passed to the SDK's init together with the product id and the zh-tw locale.
     */
    private final String gameCode = "JaldaNix_TW_LHSG";
    private final String serverID = "1";
    private final String roleID = "";

    @Override
    public void init(final Activity activity) {
        curActivity = activity;
        // Initialization finishes in a callback, so isSdkInit keeps its earlier value until the
        // SDK reports back.
        JaldaNix.getInstance().init(curActivity, "zh-tw", GlobalConst.JALDANIX_PRODUCT_ID, gameCode, new IInitCallbackListener() {
            @Override
            public void onComplete(int code, String msg) {
                Log.i("Main", "JaldaNix SDK init message = " + msg);
                // Only code 0 counts as success; any other code clears isSdkInit.
                if (code == 0) {
                    StarGameLog.i("Star Game Init Success.");
                    StarGameLog.i("Thread：" + Thread.currentThread().getName());
                    isSdkInit = true;
                } else {
                    isSdkInit = false;
                    StarGameLog.i("初始化失败");
                }
            }
        });
    }

    @Override
    public void doSdkReq(JSONObject jReq) {
        JSONObject jData = parseReq(jReq);
        // When parseReq yields null the request is dropped and setRet is never called for it.
        if (jData == null)
            return;

        // Commands other than 1, 2, 3 and 36 match no case and get no reply.
        switch (mSdkCmd) {
            case 1:
                doSdkLogin(jData);
                break;
            case 2:
                doSdkPay(jData);
                break;
            case 3:
                doSdkQuit(jData);
                break;
            case 36:
                doOpenCenter(jData);
                break;
        }
    }

    private void doSdkLogin(final JSONObject jData) {
        JaldaNix.getInstance().jaldanixLoginSystem(curActivity, new ILoginCenterCallbackListener() {
            @Override
            public void onComplete(String cip, int ecode, String msg, String uid) {
                StarGameLog.i(cip);
                StarGameLog.i(ecode);
                StarGameLog.i(msg);
                StarGameLog.i(uid);
                JSONObject jRet = new JSONObject();

                try {
                    // Login success (ecode 0) is reported as errno 1 with the uid as data; any
                    // other ecode becomes errno 3 with no data.
                    if (ecode == 0) {
                        jRet.put("errno", 1);
                        jRet.put("data", uid);
                    } else {
                        jRet.put("errno", 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The last setRet argument is 1 here and 2 for purchases, matching the command
                // number that was sent.
                setRet(1, 2, 0, jRet.toString(), 1);
            }
        });
    }

    private void doSdkPay(final JSONObject jData) {
        // Missing fields default to empty strings; orderId is passed to webPurchase as its first
        // argument.
        String servID = jData.optString("zoneId", "");
        String payId = jData.optString("itemId", "");
        final String pay_ext = jData.optString("orderId", "");
        if (JaldaNix.getInstance().isLogin()) {
            JaldaNix.getInstance().webPurchase(curActivity, pay_ext, payId, servID, new IPurchaseListener() {
                @Override
                public void onComplete(int code, String msg) {
                    JSONObject jRet = new JSONObject();

                    try {
                        // For example, code 1 with "cmd_close" becomes errno 12. Any code and
                        // message pair not listed leaves jRet empty, so setRet receives "{}".
                        if (code == 0 && "cmd_finish".equals(msg)) {
                            jRet.put("errno", 11);
                        } else if (code == 1 && "cmd_OnBackPressed".equals(msg)) {
                            jRet.put("errno", 13);
                        } else if (code == 1 && "cmd_close".equals(msg)) {
                            jRet.put("errno", 12);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setRet(1, 2, 0, jRet.toString(), 2);
                }
            });
        } else {
            // Without a login no purchase starts; the caller gets -1 and null data.
            JaldaNixMyToast.showMessage(curActivity, "請先登錄");
            setRet(1, 2, -1, null, 2);
        }
    }

    private void doSdkQuit(JSONObject jData) {
        // The activity finishes only from the dialog's confirm callback; quit never calls setRet.
        JaldaNixDialogUtil.getInstance().showDialog(curActivity, curActivity.getString(R.string.quit_game_title),
                new JaldaNixDialogUtil.DialogCallBack() {
                    @Override
                    public void exectEvent() {
                        curActivity.finish();
                    }
                });
    }

    private void doOpenCenter(JSONObject jData) {
        if (JaldaNix.getInstance().isLogin()) {
            // Results from the personal center are only logged, so command 36 never sends a reply.
            JaldaNix.getInstance().webPersonCenter(curActivity, "1", "", new IWebPersonCenterListener() {
                @Override
                public void oncomplete(int code, String str) {
                    Log.i("info", "code:" + code);
                    Log.i("info", "str:" + str);
                }
            });
        } else {
            // Without a login only a toast is shown and no reply is sent.
            JaldaNixMyToast.showMessage(curActivity, "请先登录");
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle override runs the base class handling first, then forwards the same event
        // to the SDK.
        super.onStart();
        JaldaNix.getInstance().StarGameonStart(curActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JaldaNix.getInstance().StarGameonRestart(curActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JaldaNix.getInstance().StarGameonPause(curActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaldaNix.getInstance().StarGameonResume(curActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JaldaNix.getInstance().StarGameonStop(curActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The floating window is dismissed before the SDK's destroy hook runs.
        JaldaNixFloatWindow.getInstance().dismissFloatView();
        JaldaNix.getInstance().StarGameonDestory(curActivity);
    }
}
