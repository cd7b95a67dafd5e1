package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.webview.personcenter.JaldaNixWebviewPersonCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The person center and e-mail feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	private static List<String> listenerHeard() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("info")) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void personCenterOpensOnTheTokenLoginPageAndItsCallsReachTheListener() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config());
		AppActivity game = RunSupport.startGame().get();
		RunSupport.request(game, 36, new JSONObject());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		RunSupport.request(game, 1, new JSONObject());
		int before = RunSupport.replies().size();
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonfastlogin").performClick();
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
		RunSupport.request(game, 36, new JSONObject());
		Intent open = shadowOf(game).getNextStartedActivity();
		String url = open.getStringExtra("personcenter_url");
		assertTrue(url.startsWith("https://p.gamesdk.example/user/tokenLogin?") && url.contains("token=" + JaldaNix.LOGIN_AUTH_TOKEN));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("會員中心"));

		JaldaNixWebviewPersonCenter center = Robolectric.buildActivity(JaldaNixWebviewPersonCenter.class, open).setup().get();
		center.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(center.isFinishing());

		Object js = shadowOf(RunSupport.webView(center.getWindow().getDecorView())).getJavascriptInterface("_script_2_java_");
		java.lang.reflect.Method finish = js.getClass().getMethod("doFinish");
		finish.setAccessible(true);
		finish.invoke(js);
		assertTrue(center.isFinishing());
		assertTrue(listenerHeard().containsAll(List.of("code:4", "str:cmd_finish")));
		java.lang.reflect.Method close = js.getClass().getMethod("doClose");
		close.setAccessible(true);
		close.invoke(js);
		assertTrue(listenerHeard().containsAll(List.of("code:3", "str:cmd_close")));
	}

	@Test
	public void emailFeedbackOpensTheMailChooserOrSaysThereIsNone() throws Exception {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).get();
		JaldaNix.getInstance().openEmail(game);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("意見回饋", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		JaldaNix.getInstance().openEmail(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("找不到可寄送郵件的程式", ShadowToast.getTextOfLatestToast());
	}
}
