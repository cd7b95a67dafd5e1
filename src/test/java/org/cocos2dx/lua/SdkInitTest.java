package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.common.parameter.JaldaNixUnionConfig;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's init from the game and the version update prompt. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	private static List<String> logs() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StarGame")) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void initFetchesTheConfigStoresItAndStartsTheAdSdks() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config());
		AppActivity game = RunSupport.startGame().get();
		RunSupport.waitFor(() -> logs().contains("adjust onCreate"));

		assertEquals("fb-app", JaldaNixAdstrack.AppId_fb);
		assertEquals("852", JaldaNixAdstrack.phoneAreaCodeArr.get(1));
		HashMap<?, ?> facebook = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment,
				JaldaNixUnionConfig.facebook_channel);
		assertEquals("fb-app", facebook.get("number1"));
		assertEquals("fb-secret", facebook.get("number2"));
		assertEquals("http://localhost/fb-callback", facebook.get("number3"));
		JaldaNixDBHelper.getStringFromMap(JaldaNixUnionConfig.segment, "no-such-channel", null, null, null);
		assertTrue(logs().containsAll(List.of("appsflyer onCreate", "chartboost onCreate")));
		assertNull("no update offered for the same version", ShadowDialog.getLatestDialog());
		assertTrue(game.sdkHandler.isSdkInit);
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config().put("latest_version", "1.2.0"));
		RunSupport.startGame();
		RunSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("1.2.0"));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://localhost/apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getDataString());
	}

	@Test
	public void withoutCpsIdOrProductIdInitStopsWithAToast() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).get();
		JaldaNix.getInstance().init(game, "zh-tw", "", "code", (code, msg) -> {
			throw new AssertionError("no init expected");
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请检查初始化传进来的参数是否为空.", ShadowToast.getTextOfLatestToast());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("StarGameCpsId");
		int asked = RunSupport.platform().requests().size();
		JaldaNix.getInstance().init(game, "zh-tw", "320008", "code", (code, msg) -> {
			throw new AssertionError("no init expected");
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请检查AndroidManifest.xml是否配置了StarGameCpsId", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(asked, RunSupport.platform().requests().size());
		assertFalse(game.sdkHandler.isSdkInit);
	}
}
