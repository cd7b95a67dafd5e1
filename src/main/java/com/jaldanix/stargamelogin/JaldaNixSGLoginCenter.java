/*
 * Chooses the first-time or the returning login center based on whether the local account query
 * returns rows. lemonLoginCenter stores the listener statically and reads the cursor count: zero
 * goes to JaldaNixSGLoginCenterFirst, and any other count goes to JaldaNixSGLoginCenterTwice.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;

import com.common.log.StarGameLog;
import com.listener.ILoginCenterCallbackListener;
import com.jaldanix.android.JaldaNix;

public class JaldaNixSGLoginCenter {

	/** iLoginCenter的回調 */
	public static ILoginCenterCallbackListener ilemonLoginCenterListener;

	/**
	 * Set on each call, then closed and reset to null in the finally block.
	 */
	public static Cursor c = null;

	/**
	 * 判斷是第幾次登陸，以便進入lemonLoginCenterFirst或StarGameSGLoginCenterTwice登陸中心
	 * 
	 * @param activity
	 * @param lemonloginCenterListener
	 *            iLoginCenter的回調
	 */
	public static void lemonLoginCenter(Context activity,
			ILoginCenterCallbackListener lemonloginCenterListener) {
		ilemonLoginCenterListener = lemonloginCenterListener;
		try {
			c = JaldaNix.db.select_lemonaccount();
			StarGameLog.e("c.getCount():" + c.getCount());
			if (c.getCount() == 0)
				JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(activity,
						lemonloginCenterListener);
			else if (c.getCount() != 0)
				JaldaNixSGLoginCenterTwice.lemonLoginCenter(activity,
						lemonloginCenterListener);

		} catch (Exception e) {
			// Any failure, including a failure in the chosen center, is only printed, so the
			// listener is not called.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

}
