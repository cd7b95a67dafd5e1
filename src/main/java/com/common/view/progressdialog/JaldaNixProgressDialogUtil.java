package com.common.view.progressdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one waiting spinner: started and stopped from any thread, shown on the main thread.
 */
public class JaldaNixProgressDialogUtil {

	private static final JaldaNixProgressDialogUtil INSTANCE = new JaldaNixProgressDialogUtil();
	private final Handler main = new Handler(Looper.getMainLooper());
	private JaldaNixProgressDialog progressDialog;

	public static JaldaNixProgressDialogUtil getInstance() {
		return INSTANCE;
	}

	public void startProgressDialog(final Context context) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
					progressDialog = JaldaNixProgressDialog.createDialog(context);
					progressDialog.setMessage("");
					progressDialog.show();
				}
			}
		});
	}

	public void stopProgressDialog() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
