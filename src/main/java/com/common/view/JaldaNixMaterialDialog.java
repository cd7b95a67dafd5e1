package com.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question with two buttons whose clicks go to View listeners (which dismiss it themselves).
 */
public class JaldaNixMaterialDialog {

	private final AlertDialog.Builder builder;
	private View.OnClickListener positive;
	private View.OnClickListener negative;
	private boolean cancelOnTouchOutside;
	private AlertDialog dialog;

	public JaldaNixMaterialDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public JaldaNixMaterialDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public JaldaNixMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, null);
		positive = listener;
		return this;
	}

	public JaldaNixMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, null);
		negative = listener;
		return this;
	}

	public JaldaNixMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		cancelOnTouchOutside = cancel;
		return this;
	}

	public JaldaNixMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		builder.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positive);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negative);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
