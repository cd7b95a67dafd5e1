/*
 * Hosts the Google Play purchase flow in a title-less activity. onCreate reads productId, pay_ext
 * and serverId from the launching intent, shows a progress dialog and hands itself to
 * JaldaNixGoogleInAppPurchaseV3 with the shared googleplayv3Listener. Billing results come back
 * through onActivityResult and go to that class's static mHelper. The back key, a tap on the
 * layout, or an exception while handling a result finishes the activity, and onDestroy stops the
 * progress dialog.
 */
package com.jaldanix.android.iap.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.common.log.StarGameLog;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;

public class JaldaNixGooglePlayV3Activity extends Activity {
	static JaldaNixGooglePlayV3Activity ctx;
	static boolean bCreated = false;
	
	LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bCreated is static and is reset to false at the end of this block, so it only guards
		// against re-entry while the block itself runs.
		if (!bCreated)
		{
			bCreated = true;
			ctx = this;
			
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(this);
			
			// requestWindowFeature has to come before setContentView, otherwise Android throws
			// when the feature is requested.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			setContentView(layout);
			
			Intent intent = getIntent();
			final String productId = intent.getStringExtra("productId");
			final String pay_ext = intent.getStringExtra("pay_ext");
			final String serverId = intent.getStringExtra("serverId");
			JaldaNixGoogleInAppPurchaseV3.googleInAppPurchasev3(this,productId, pay_ext, serverId,
					JaldaNix.googleplayv3Listener);
	
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JaldaNixGooglePlayV3Activity.this.finish();
				}
			});
			bCreated = false;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandler = false;
		// Only the first back-key event finishes the activity; repeats from a held key fall
		// through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() ==0) {
			this.finish();
			bHandler = true;
		}else {
			bHandler = super.onKeyDown(keyCode, event);
		}
	    return bHandler;
	    
	}

    @Override
    protected void onDestroy() {
    	JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StarGameLog.i("执行onActivityResult方法");
        try
        {
        	super.onActivityResult(requestCode, resultCode, data);
	        // While the static mHelper is null, the result reaches only the super call above.
	        if (JaldaNixGoogleInAppPurchaseV3.mHelper!= null)
	        {
	            if (!JaldaNixGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	                // not handled by the billing helper
	            	super.onActivityResult(requestCode, resultCode, data);
	            	StarGameLog.i("onActivityResult1");
	            }else
	            {
	            	StarGameLog.i("onActivityResult2");
	            }
	        }
        }catch(Exception e)
        {
        	// Any exception while handling the result closes the activity once ctx has been set in
        	// onCreate.
        	if (ctx != null)
        	{
	            finish();
        	}
        	StarGameLog.i("onActivityResult3");
        	e.printStackTrace();
        }
    }
}
