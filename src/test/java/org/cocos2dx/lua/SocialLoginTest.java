package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.common.view.progressdialog.JaldaNixProgressDialog;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Facebook, Google and Twitter login through their OAuth dialogs. */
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
	public void refusedSignInsLogNobodyInAndAreReported() throws Exception {
		Dialog facebook = signIn("lemonfacebooklogin");
		String redirect = RunSupport.authorize(facebook).replaceAll("state=[0-9a-f]+", "state=forged");
		int asked = platform.requests().size();
		int before = RunSupport.replies().size();
		RunSupport.redirect(facebook, redirect);
		assertEquals(3, RunSupport.errno(before));
		assertEquals(asked, platform.requests().size());

		Dialog google = signIn("lemongooglelogin");
		before = RunSupport.replies().size();
		RunSupport.redirect(google, RunSupport.authorize(google).replaceAll("code=[^&]+", "code=used"));
		assertEquals(3, RunSupport.errno(before));
		RunSupport.waitFor(() -> !google.isShowing());
		assertEquals(asked, platform.requests().size());

		Dialog again = signIn("lemonfacebooklogin");
		before = RunSupport.replies().size();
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
		JaldaNixAdstrack.oauthConsumerKey_twitter = null; // read from the saved config
		JaldaNixAdstrack.oauthConsumerSecret_twitter = null;
		Dialog twitter = signIn("lemongooglelogin");
		int before = RunSupport.replies().size();
		String callback = RunSupport.authorize(twitter);
		RunSupport.redirect(twitter, callback);
		assertEquals(1, RunSupport.errno(before));
		assertEquals(platform.account("1000001@twitter").uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals("twitter", savedType());
		Cursor saved = JaldaNix.db.select_lemonaccountTwice();
		saved.moveToFirst();
		assertNotEquals("the access token is kept, not the request token",
				Uri.parse(callback).getQueryParameter("oauth_token"), saved.getString(saved.getColumnIndex("pwd")));
		assertEquals("fb-app", JaldaNixAdstrack.AppId_fb);
	}

	@Test
	public void withoutTheSavedConfigEachButtonStopsWithAMessage() throws Exception {
		JaldaNix.db.getWritableDatabase().delete("TABLE_NAME_UNIONCONFIG", null, null);
		JaldaNixAdstrack.AppId_fb = null;
		JaldaNixAdstrack.googleClientId = null;
		JaldaNixAdstrack.oauthConsumerKey_twitter = null;
		RunSupport.request(game, 1, new JSONObject());
		Dialog first = RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
		String[][] buttons = { { "zh-tw", "lemonfacebooklogin" }, { "zh-tw", "lemongooglelogin" },
				{ "jp", "lemongooglelogin" } }; // the Google button is Twitter's under "jp"
		for (String[] langAndButton : buttons) {
			JaldaNix.LANG = langAndButton[0];
			String button = langAndButton[1];
			String lang = langAndButton[0];
			int toasts = ShadowToast.shownToastCount();
			RunSupport.view(first, button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button + " " + lang, toasts + 1, ShadowToast.shownToastCount());
			assertTrue(ShadowDialog.getShownDialogs().stream()
					.noneMatch(d -> d instanceof JaldaNixProgressDialog && d.isShowing()));
		}
	}
}
