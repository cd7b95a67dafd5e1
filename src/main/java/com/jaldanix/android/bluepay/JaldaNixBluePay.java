/*
 * Wraps the BluePay SDK as a lazily created singleton. initBluePay must run first: it stores the
 * BluePay instance, builds a blocking progress dialog and starts Client.init, and the BluePay
 * method later pays through that stored instance. Init results other than 200 and 404 are appended
 * to the shared stateString buffer. Each payment records its order id in the static billingID
 * before the wallet flow starts. The context given to both entry points is cast to Activity, so it
 * must be one.
 */
package com.jaldanix.android.bluepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.jaldanix.android.JaldaNix;

public class JaldaNixBluePay {
    
    protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;
    private ProgressDialog mProgressDialog;
    private static String TAG = "JaldaNixBluePay";
    private BluePay mBluePay;
    static StringBuilder stateString = new StringBuilder();
    public static String billingID = "";

    /**
     * Holder idiom: the JVM creates sInstance only when getInstance first touches this class, and
     * class initialization makes that creation happen once.
     */
    private static class JaldaNixBluePayHolder {
        private static final JaldaNixBluePay sInstance = new JaldaNixBluePay();
    }
    
    public static JaldaNixBluePay getInstance() {
    	return JaldaNixBluePayHolder.sInstance;
    }
    
    //先初始化Sdk
    public void initBluePay(Context context) {
    	mBluePay = BluePay.getInstance();
    	initView(context);
    	initBlueSDK(context);
    }
    
    private void initView(Context context) {
    	// The dialog is bound to the given context and the user can't dismiss it by touch or back
    	// key, so only initComplete closes it.
    	mProgressDialog = new ProgressDialog(context);
    	mProgressDialog.setCanceledOnTouchOutside(false);
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.setIndeterminate(true);

    }
    //初始化Sdk操作
    private void initBlueSDK(Context context) {
    	// Shown before Client.init so the screen stays blocked until the SDK reports back;
    	// initView must already have built the dialog.
    	mProgressDialog.show();
    	Client.init((Activity)context, new BlueInitCallback() {
			
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				mProgressDialog.dismiss();
				try {
                    Log.i("BluePay", resultDesc);
                    // On 200 the SDK is set to portrait with card loading shown; a code such as
                    // 500 instead appends "Fail! The code is:500 desc is:..." to stateString,
                    // which keeps growing across calls.
                    if(loginResult.equals("200"))
                    {
                        BluePay.setLandscape(false);
                        BluePay.setShowCardLoading(true);
                    }
                    else if(loginResult.equals("404"))
                    {
                    }
                    else
                    {
                        StringBuilder sbStr = new StringBuilder();
                        sbStr.append("Fail! The code is:").append(loginResult).append(" desc is:").append(resultDesc);
                        stateString.append(sbStr.toString());
                    }
                }catch (Exception e){
                	e.getMessage();
                }
			}
		});
    }

    public void BluePay(Context context, String orderId, String money, String goodsName) {
    	// Set before the asynchronous wallet flow begins, and each later call overwrites it.
    	billingID = orderId;
    	// Needs initBluePay first, or mBluePay is still null here; charges the logged-in user id
    	// in THB with the caller's amount and goods name.
    	mBluePay.payByWallet((Activity)context, JaldaNix.LOGIN_AUTH_USERID, orderId, "THB", money, goodsName, 
    	"line", "bluepay://best.bluepay.asia.line", true, new IPayCallback() {
			
			@Override
			public void onFinished(BlueMessage msg) {
				Log.i(TAG," message:"+msg.getDesc()+" code :"+msg.getCode()+" prop's name:"+msg.getPropsName());
                String message ="result code:"+msg.getCode()+" message:"+msg.getDesc()+" code :"+msg.getCode()+"   price:"+msg.getPrice()+
                        " Payment channel:"+msg.getPublisher();
                // The offline payment code is added only when non-empty, telling the user which
                // publisher to finish the payment at.
                if(!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
                    message += (", "+msg.getOfflinePaymentCode()+". please go to "+msg.getPublisher()+" to finish this payment");
                }
                if(msg.getCode() == 200||msg.getCode() == 201||msg.getCode() == 603){
                }
			}
		});
    }
}
