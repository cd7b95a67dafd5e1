package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

/** The returning login center. */
@RunWith(RobolectricTestRunner.class)
public class LoginTwiceTest {

	private PlatformServer platform;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		platform = RunSupport.platform();
		platform.setConfig(RunSupport.config());
		game = RunSupport.startGame().get();
	}

	private void accountLogin(Dialog login, String name, String password) throws Exception {
		((EditText) RunSupport.view(login, "lemonloginaccount")).setText(name);
		((EditText) RunSupport.view(login, "lemonloginpassword")).setText(password);
		int before = RunSupport.replies().size();
		RunSupport.view(login, "lemonloginsubmit").performClick();
		assertEquals(1, RunSupport.errno(before));
	}

	private Dialog twice() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		return RunSupport.shown(() -> JaldaNixSGLoginCenterTwice.dialog);
	}

	private static View row(int position, String id) {
		ListView list = (ListView) JaldaNixSGLoginCenterTwice.selectPopupWindow.getContentView()
				.findViewById(id("list"));
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list).findViewById(id(id));
	}

	private static int id(String name) {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	@Test
	public void showsTheLastAccountListsChoosesLogsInAndDeletes() throws Exception {
		platform.addAccount("player1", "secret1");
		platform.addAccount("player2", "secret2");
		RunSupport.request(game, 1, new JSONObject());
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonlogin").performClick();
		accountLogin(RunSupport.shown(() -> ShadowDialog.getLatestDialog()), "player1", "secret1");

		Dialog center = twice();
		TextView shownAccount = RunSupport.view(center, "lemonTwiceEditTextInput");
		RunSupport.waitFor(() -> "player1".contentEquals(shownAccount.getText()));
		RunSupport.view(center, "lemonbtnpull").performClick();
		assertTrue(JaldaNixSGLoginCenterTwice.selectPopupWindow.isShowing());
		row(1, "item_text").performClick(); // other account
		accountLogin(RunSupport.shown(() -> ShadowDialog.getLatestDialog()), "player2", "secret2");

		center = twice();
		TextView shown = RunSupport.view(center, "lemonTwiceEditTextInput");
		RunSupport.waitFor(() -> "player2".contentEquals(shown.getText()));
		RunSupport.view(center, "parent").performClick();
		assertEquals(3, ((ListView) JaldaNixSGLoginCenterTwice.selectPopupWindow.getContentView()
				.findViewById(id("list"))).getAdapter().getCount());
		row(0, "item_text").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("player1", shown.getText().toString());

		int before = RunSupport.replies().size();
		RunSupport.view(center, "lemonlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(platform.account("player1").uid, JaldaNix.LOGIN_AUTH_USERID);

		// the account shown is the one the center acts for (bind), whatever row the list ends with
		center = twice();
		TextView shownAgain = RunSupport.view(center, "lemonTwiceEditTextInput");
		RunSupport.waitFor(() -> "player1".contentEquals(shownAgain.getText()));
		assertEquals("player1", JaldaNixSGLoginCenterTwice.db_openId);
		RunSupport.view(center, "lemonbtnpull").performClick();
		View firstDelete = row(0, "delImage");
		firstDelete.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		assertEquals("a press alone shows no delete button", View.GONE, firstDelete.getVisibility());
		row(1, "delImage").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, JaldaNix.db.select_lemonaccount().getCount());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, JaldaNix.db.select_lemonaccount().getCount());
		assertEquals(2, ((ListView) JaldaNixSGLoginCenterTwice.selectPopupWindow.getContentView()
				.findViewById(id("list"))).getAdapter().getCount());
	}

	@Test
	public void aSavedWeiboAccountLogsInAndTheLoginIsCountedOnce() throws Exception {
		JaldaNixAdstrack.AdjustEventToken = "login-event";
		JaldaNix.db.insert_lemonaccount_pwd("qqweibo", "小魚", "qq-openid", "qq-token", "20001");
		JaldaNix.db.insert_lemonaccount_pwdTwice("qqweibo", "小魚", "qq-openid", "qq-token", "20001");
		Dialog center = twice();
		int before = RunSupport.replies().size();
		RunSupport.view(center, "lemonlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(1, ShadowLog.getLogsForTag("StarGame").stream()
				.filter(item -> "Adjust Login Function".equals(item.msg)).count());
	}

	@Test
	public void aSavedGuestLogsInByItsDevice() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		int before = RunSupport.replies().size();
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonfastlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		String guest = JaldaNix.LOGIN_AUTH_USERID;
		JaldaNix.LOGIN_AUTH_USERID = "";

		Dialog center = twice();
		before = RunSupport.replies().size();
		RunSupport.view(center, "lemonlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(guest, JaldaNix.LOGIN_AUTH_USERID);
	}
}
