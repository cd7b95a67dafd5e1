package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.view.View;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.jaldanix.android.webview.personcenter.JaldaNixFloatWindow;
import com.jaldanix.android.webview.personcenter.JaldaNixWebviewPersonCenter;
import com.jaldanix.tw.lhsg.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Quit, unreadable requests, lifecycle forwarding and the floating button. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

	@Test
	public void quitAsksThenEndsTheGame() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config());
		AppActivity game = RunSupport.startGame().get();
		int replies = RunSupport.replies().size();
		game.sdkHandler.doSdkReq(new JSONObject().put("data", new JSONObject()));
		RunSupport.request(game, 3, new JSONObject());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.quit_game_title), shadowOf(ask).getTitle().toString());
		assertFalse(game.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(game.isFinishing());
		assertEquals("a request without a command gets no reply", replies, RunSupport.replies().size());
	}

	@Test
	public void floatingButtonHidesOnStopReturnsOnRestartAndOpensThePersonCenter() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config());
		ActivityController<AppActivity> controller = RunSupport.startGame();
		AppActivity game = controller.get();
		JaldaNixFloatWindow.getInstance().createFloatView(game, "1", "role-7", 7);
		assertTrue(JaldaNixFloatWindow.mWindowManager != null);

		controller.pause().stop();
		assertNull(JaldaNixFloatWindow.mWindowManager);
		controller.restart().resume();
		assertTrue(JaldaNixFloatWindow.mWindowManager != null);

		View button = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			button = v.getId() == 7 ? v : button;
		}
		button.performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(JaldaNixWebviewPersonCenter.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("personcenter_url").contains("rid=role-7"));
	}

}
