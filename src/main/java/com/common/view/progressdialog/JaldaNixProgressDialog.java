/*
 * Builds a centered, fully opaque progress dialog whose style, layout and view ids are looked up
 * by name at run time through StarGameRhelper. createDialog must be called first, because it
 * stores the context and the new dialog in static fields. onWindowFocusChanged and setMessage read
 * those fields, so they act on the most recently created dialog whichever instance they are called
 * on. When the window's focus changes, the spinner image's background animation is started.
 */
package com.common.view.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

public class JaldaNixProgressDialog extends Dialog {

	private static JaldaNixProgressDialog customProgressDialog = null;
	private static Context mContext = null;

	public JaldaNixProgressDialog(final Context context) {
		super(context);
	}

	public JaldaNixProgressDialog(final Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Both static fields are overwritten on every call, so only the latest dialog is reachable
	 * through them.
	 */
	public static JaldaNixProgressDialog createDialog(Context context) {
		mContext = context;
		customProgressDialog = new JaldaNixProgressDialog(context, StarGameRhelper.getStyleableResIDByName(context, "Custom_Progress"));
		customProgressDialog.setContentView(StarGameRhelper.getLayoutResIDByName(context, "sg_progress_custom"));
		// Gravity is set on the live attributes object, and the attributes are then applied again
		// at the end so the window picks up both gravity and alpha.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		// An alpha of 1.0 makes the window fully opaque.
		lp.alpha = 1.0f;
		customProgressDialog.getWindow().setAttributes(lp);

		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Without this guard, a focus change before createDialog would fail when the static
		// context and dialog are still null.
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = customProgressDialog.findViewById(StarGameRhelper.getIdResIDByName(mContext, "spinnerImageView"));
		// The cast requires the spinnerImageView background in the layout to be an
		// AnimationDrawable; any other drawable throws a ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	public JaldaNixProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public JaldaNixProgressDialog setMessage(String strMessage) {

		// A null or empty message hides the message view; for example, setMessage("") sets it to
		// GONE. Any other text is shown only if the view is found.
		if ((strMessage == null) || (strMessage.length() == 0)) {
			customProgressDialog.findViewById(StarGameRhelper.getIdResIDByName(mContext, "message")).setVisibility(View.GONE);
		} else {
			TextView tvMsg = customProgressDialog.findViewById(StarGameRhelper.getIdResIDByName(mContext, "message"));
			if (tvMsg != null) {
				tvMsg.setText(strMessage);
			}
		}

		return customProgressDialog;
	}

}
