/*
 * Shows a two-button confirmation dialog through one lazily created shared instance. Each
 * showDialog call builds a new dialog and keeps it in a field. The positive button closes the
 * dialog and then runs the caller's callback. The negative button only closes it. Button labels
 * come from the language manager for the given context.
 */
package com.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixDialogUtil {

	private static JaldaNixDialogUtil instance = null;
	JaldaNixMaterialDialog mMaterialDialog;
	public interface DialogCallBack{
		void exectEvent();
	};
	//添加单例模式
	public static JaldaNixDialogUtil getInstance() {
		if (instance == null) {
			instance = new JaldaNixDialogUtil();
		}
		return instance;
	}
	//构造函数私有化
	private JaldaNixDialogUtil() {
		
	}
	
	public  void showDialog(Context context,String titleInfo,final DialogCallBack callBack){
		final JaldaNixMaterialDialog materialDialog = new JaldaNixMaterialDialog(context);
		// Only the most recent dialog is kept here; each call replaces the earlier reference.
		mMaterialDialog = materialDialog;
		mMaterialDialog.setTitle(titleInfo)
				
				.setPositiveButton(JaldaNixSGLanguageManage.LemonGameLanguageBackSure(context),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog is closed before the callback runs, so any dialog or
								// screen the callback opens is not stacked under this one.
								materialDialog.dismiss();
								// callBack must be non-null, or this click throws a
								// NullPointerException.
								callBack.exectEvent();
								
							}
						})
						
				.setNegativeButton(
						JaldaNixSGLanguageManage.LemonGameLanguageBackCancelSure(context),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								materialDialog.dismiss();
							}
						})
						

				.setCanceledOnTouchOutside(true)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}

				}).show();
	}
}
