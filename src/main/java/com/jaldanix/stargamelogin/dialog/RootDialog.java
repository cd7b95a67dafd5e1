/*
 * Builds the root login screen: it inflates a layout found by name, binds its buttons by resource
 * name, and sets localized labels and click handlers. The constructor also creates a separate
 * Dialog with a translucent no-title style that cannot be cancelled, and the account-login and
 * register handlers dismiss that Dialog. The social login buttons only start a progress dialog,
 * the fast-login button does nothing, and find-password opens JaldaNixForgetPwdObject.
 */
package com.jaldanix.stargamelogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.StarGameLog;
import com.common.resource.StarGameRhelper;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.Locale;

public class RootDialog extends BaseDialog{

	private Button btnFacebookLogin,btnGoogleTwitter,btnUserLogin,btnUserRegister;
	private Button findpwd;
	private ImageView btnFastLogin;
	private TextView fastloginText;
	/**
	 * Created in the constructor and dismissed only by the account-login and register handlers
	 * below.
	 */
	private Dialog dialog;
	public RootDialog(Context context) {
		super(context);
		
		if(dialog==null){
			// The style is resolved by name at runtime; if Translucent_NoTitle is missing,
			// getIdentifier returns 0 and Dialog then uses its default theme.
			dialog = new Dialog(context,context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		// The back key cannot close it, so the handlers below are the only way this code dismisses
		// it.
		dialog.setCancelable(false);
		
		
	}
	
	@Override
	protected int getDialogLayoutId() {
		return StarGameRhelper.getLayoutResIDByName(context, "sg_skinlayout_root");
	}

	@Override
	protected View getView() {
		StarGameLog.d("getView()");
		// Inflated with a null parent, so the root's layout params are not applied until the
		// caller attaches the view.
		View view = LayoutInflater.from(context).inflate(StarGameRhelper.getLayoutResIDByName(context, "sg_skinlayout_root"), null);
		btnFacebookLogin = view.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
		// One button serves Google or, for Japanese, Twitter; only its background changes.
		btnGoogleTwitter = view.findViewById(StarGameRhelper.getIdResIDByName(context, "lemongooglelogin"));
		// Lowercased with Locale.US so the check does not depend on the device locale's case
		// rules; any other language keeps the layout's default background.
		if(JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")){
			btnGoogleTwitter.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_selector"));
		}
		//找回密码
		findpwd = view.findViewById(StarGameRhelper.getIdResIDByName(context, "findpwd"));
		
		
		btnFastLogin = view.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfastlogin"));
		fastloginText = view.findViewById(StarGameRhelper.getIdResIDByName(context, "fastloginText"));
		btnUserLogin = view.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = view.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonregist"));
		
		
		// These labels come from the language manager and replace any text set in the layout.
		fastloginText.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageFastLogin(context));
		btnUserLogin.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageJaldaNixAccountLogin(context));
		btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
		

		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler only opens the progress dialog; nothing in this class closes it.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
			
			}
		});
		btnGoogleTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
			}
		});
		
		findpwd.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,JaldaNixForgetPwdObject.class);
				context.startActivity(intent);	
			}
		});
		
		
		// Fast login has a click listener, but tapping it does nothing.
		btnFastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		btnUserLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Dialog is dismissed before the account login opens, and the login center's
				// shared listener is passed on.
				dialog.dismiss();
				JaldaNixSGLogin.LemonGameLemonlogin(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener);
			}
		});
		
		btnUserRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Register only dismisses the Dialog; no registration screen is opened here.
				dialog.dismiss();
			}
		});
		
		return view;
	}

}
