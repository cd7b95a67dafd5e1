package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/** J8: Facebook, Google and Twitter login through their OAuth dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

	private PlatformServer platform;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		platform = RunSupport.platform();
		platform.setConfig(RunSupport.config());
		game = RunSupport.startGame().get();
	}

	@After
	public void tearDown() {
		JaldaNix.LANG = "zh-tw";
	}

	/** Taps the button of the first center and returns the sign-in dialog it opens. */
	private Dialog signIn(String button) throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		Dialog first = RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
		RunSupport.view(first, button).performClick();
		return RunSupport.webDialog(first);
	}

	private static String savedType() {
		Cursor saved = JaldaNix.db.select_lemonaccountTwice();
		saved.moveToFirst();
		return saved.getString(saved.getColumnIndex("type"));
	}

	@Test
	public void facebookLogsInAndTheReturningCenterLogsItInAgain() throws Exception {
		Dialog facebook = signIn("lemonfacebooklogin");
		String redirect = RunSupport.authorize(facebook);
		int before = RunSupport.replies().size();
		RunSupport.redirect(facebook, redirect);
		assertEquals(1, RunSupport.errno(before));
		String uid = platform.account("1000001@facebook").uid;
		assertEquals(uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals("facebook", savedType());

		JaldaNix.LOGIN_AUTH_USERID = "";
		RunSupport.request(game, 1, new JSONObject());
		Dialog center = RunSupport.shown(() -> JaldaNixSGLoginCenterTwice.dialog);
		before = RunSupport.replies().size();
		RunSupport.view(center, "lemonlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(uid, JaldaNix.LOGIN_AUTH_USERID);
	}

	@Test
	public void facebookRedirectWithAnotherStateLogsNobodyInAndBackReports() throws Exception {
		Dialog facebook = signIn("lemonfacebooklogin");
		String redirect = RunSupport.authorize(facebook).replaceAll("state=[0-9a-f]+", "state=forged");
		int asked = platform.requests().size();
		int before = RunSupport.replies().size();
		RunSupport.redirect(facebook, redirect);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, platform.requests().size());
		assertEquals(before, RunSupport.replies().size());

		Dialog again = signIn("lemonfacebooklogin");
		again.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(3, RunSupport.errno(before));
		assertTrue(!again.isShowing());
	}

	@Test
	public void googleLogsInAndAgainFromTheReturningCenter() throws Exception {
		Dialog google = signIn("lemongooglelogin");
		int before = RunSupport.replies().size();
		RunSupport.redirect(google, RunSupport.authorize(google));
		assertEquals(1, RunSupport.errno(before));
		String uid = JaldaNix.LOGIN_AUTH_USERID;
		assertEquals("googleplus", savedType());

		RunSupport.request(game, 1, new JSONObject());
		Dialog center = RunSupport.shown(() -> JaldaNixSGLoginCenterTwice.dialog);
		before = RunSupport.replies().size();
		RunSupport.view(center, "lemonlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals("the same account again", uid, JaldaNix.LOGIN_AUTH_USERID);
	}

	@Test
	public void twitterLogsInWhereTheLanguageIsJapanese() throws Exception {
		JaldaNix.LANG = "jp";
		Dialog twitter = signIn("lemongooglelogin");
		int before = RunSupport.replies().size();
		RunSupport.redirect(twitter, RunSupport.authorize(twitter));
		assertEquals(1, RunSupport.errno(before));
		assertEquals(platform.account("1000001@twitter").uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals("twitter", savedType());
	}
}
