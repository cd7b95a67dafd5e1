package com.jaldanix.android.webview.personcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;

/**
 * The floating person-center button over the game: tapped, it opens the person center for the
 * server and role it was made for.
 */
public class JaldaNixFloatWindow {

	private static final JaldaNixFloatWindow INSTANCE = new JaldaNixFloatWindow();

	/** The window manager holding the button, null while none is shown. */
	public static WindowManager mWindowManager;
	private View floatView;

	public static JaldaNixFloatWindow getInstance() {
		return INSTANCE;
	}

	public void createFloatView(final Activity activity, final String serverId, final String rid, int floatid) {
		dismissFloatView();
		JaldaNix.floatViewServerId = serverId;
		JaldaNix.floatViewrId = rid;
		JaldaNix.floatid = floatid;
		TextView button = new TextView(activity);
		button.setId(floatid);
		button.setText(StarGameRhelper.getStringResIDByName(activity, "sg_float_person_center"));
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(activity, "sg_float_button"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JaldaNix.getInstance().webPersonCenter(activity, serverId, rid, JaldaNix.web_Person_CenterListener);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
		params.token = activity.getWindow().getDecorView().getWindowToken();
		mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(button, params);
		floatView = button;
	}

	public void dismissFloatView() {
		if (mWindowManager != null && floatView != null) {
			mWindowManager.removeView(floatView);
		}
		mWindowManager = null;
		floatView = null;
	}
}
