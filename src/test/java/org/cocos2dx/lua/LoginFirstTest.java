package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The first login center, account login, the notice, the forgotten password page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFirstTest {

	private PlatformServer platform;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		platform = RunSupport.platform();
		platform.setConfig(RunSupport.config());
		platform.setNotice(null, null);
		game = RunSupport.startGame().get();
	}

	private Dialog firstCenter() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		return RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
	}

	private String lastReply() throws Exception {
		int before = RunSupport.replies().size();
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
		return RunSupport.replies().get(RunSupport.replies().size() - 1);
	}

	@Test
	public void fastLoginMakesAGuestSavesItRepliesAndShowsTheNotice() throws Exception {
		platform.setNotice("公告", "今晚維護");
		Dialog center = firstCenter();
		int before = RunSupport.replies().size();
		RunSupport.view(center, "lemonfastlogin").performClick();
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
		JSONObject reply = new JSONObject(RunSupport.replies().get(before).substring(2));
		JSONObject answer = new JSONObject(reply.getString("data"));
		assertEquals(1, answer.getInt("errno"));
		String uid = new JSONObject(answer.getString("data")).getString("user_id");
		assertEquals(uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals(1, JaldaNix.db.select_lemonaccount().getCount());
		assertEquals(1, JaldaNix.db.select_lemonaccountTwice().getCount());
		RunSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "今晚維護".contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertFalse(center.isShowing());
	}

	@Test
	public void accountLoginChecksFieldsAndPassword() throws Exception {
		platform.addAccount("player1", "secret1");
		RunSupport.view(firstCenter(), "lemonlogin").performClick();
		Dialog login = RunSupport.shown(() -> ShadowDialog.getLatestDialog());
		EditText name = RunSupport.view(login, "lemonloginaccount");
		EditText password = RunSupport.view(login, "lemonloginpassword");

		int asked = platform.requests().size();
		name.setText("player1");
		RunSupport.view(login, "lemonloginsubmit").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("帳號或密碼不能為空", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, platform.requests().size());

		password.setText("wrong");
		RunSupport.view(login, "lemonloginsubmit").performClick();
		String reply = lastReply();
		assertEquals(3, new JSONObject(new JSONObject(reply.substring(2)).getString("data")).getInt("errno"));
		assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());

		password.setText("secret1");
		RunSupport.view(login, "lemonloginsubmit").performClick();
		reply = lastReply();
		assertEquals(1, new JSONObject(new JSONObject(reply.substring(2)).getString("data")).getInt("errno"));
		assertEquals(platform.account("player1").uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals(1, JaldaNix.db.select_lemonaccount().getCount());
	}

	@Test
	public void forgotPasswordOpensThePageAndItsCallsWork() throws Exception {
		RunSupport.view(firstCenter(), "findpwd").performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(JaldaNixForgetPwdObject.class.getName(), open.getComponent().getClassName());
		JaldaNixForgetPwdObject page = Robolectric.buildActivity(JaldaNixForgetPwdObject.class, open).setup().get();
		WebView web = RunSupport.webView(page.getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://p.gamesdk.example/user/findpwd"));

		Object js = shadowOf(web).getJavascriptInterface("_script_2_java_");
		Method alert = js.getClass().getMethod("doPhoneFindPwdAlert", String.class);
		alert.setAccessible(true);
		alert.invoke(js, "0800000000");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0800000000", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0800000000"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());

		Method close = js.getClass().getMethod("doClose");
		close.setAccessible(true);
		close.invoke(js);
		assertTrue(page.isFinishing());
	}
}
