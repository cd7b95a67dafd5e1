package com.jaldanix.stargamelogin.dialog;

import android.content.Context;
import android.view.View;

/**
 * A login dialog's content: its layout and the view built from it.
 */
public abstract class BaseDialog {

	protected Context context;

	public BaseDialog(Context context) {
		this.context = context;
	}

	protected abstract int getDialogLayoutId();

	protected abstract View getView();
}
