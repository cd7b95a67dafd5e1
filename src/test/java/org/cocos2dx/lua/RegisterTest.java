package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.tw.lhsg.R;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.login.emailRegist.JaldaNixSGEmailMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformServer;

/** Registration by mobile number and by e-mail, and binding a guest. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private PlatformServer platform;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		platform = RunSupport.platform();
		platform.setConfig(RunSupport.config());
		game = RunSupport.startGame().get();
	}

	private static Dialog newDialog(Dialog old) throws Exception {
		return RunSupport.shown(() -> ShadowDialog.getLatestDialog() != old ? ShadowDialog.getLatestDialog() : null);
	}

	private static void type(Dialog dialog, String id, String text) {
		((EditText) RunSupport.view(dialog, id)).setText(text);
	}

	/** From the mobile page: the number and Next, then the code page. */
	private Dialog codePage(Dialog mobile, String phone) throws Exception {
		type(mobile, "mobile_phone_number", phone);
		RunSupport.view(mobile, "phone_number_register_next").performClick();
		RunSupport.waitFor(() -> platform.smsCode("886" + phone) != null);
		return RunSupport.shown(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != mobile && RunSupport.view(latest, "phoneNumberCode") != null ? latest : null;
		});
	}

	@Test
	public void registerByMobileNumber() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		Dialog first = RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
		RunSupport.view(first, "lemonregist").performClick();
		Dialog code = codePage(newDialog(first), "912345678");
		Button again = RunSupport.view(code, "countdownBtn");
		again.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // then it may be asked again
		assertTrue(again.isEnabled());
		assertEquals(code.getContext().getColor(R.color.countdown_re_send), again.getCurrentTextColor());
		type(code, "phoneNumberPassword", "pw123456");
		type(code, "re_phoneNumberPassword", "pw123456");

		type(code, "phoneNumberCode", "000000".equals(platform.smsCode("886912345678")) ? "111111" : "000000");
		RunSupport.view(code, "sgregistsubmit").performClick();
		RunSupport.waitFor(() -> "驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));

		type(code, "phoneNumberCode", platform.smsCode("886912345678"));
		int before = RunSupport.replies().size();
		RunSupport.view(code, "sgregistsubmit").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(platform.account("912345678").uid, JaldaNix.LOGIN_AUTH_USERID);
		assertEquals(1, JaldaNix.db.select_lemonaccount().getCount());
	}

	@Test
	public void theMobileScreensOpenInANewActivityAndWithoutAreaCodes() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonregist").performClick();
		codePage(RunSupport.shown(() -> JaldaNixSGMobileMain.dialog_phone_regist), "911111111");
		game.finish();

		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		JaldaNixAdstrack.areaCodeArr.clear();
		JaldaNixSGMobileMain.MobileMain(next, JaldaNixSGLoginCenter.ilemonLoginCenterListener,
				JaldaNixSGMobileMain.useRegistType, new JaldaNixPerson());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog mobile = JaldaNixSGMobileMain.dialog_phone_regist;
		assertSame(next, mobile.getOwnerActivity());
		assertTrue(mobile.isShowing());
		Dialog codeDialog = codePage(mobile, "922222222");
		assertSame(next, codeDialog.getOwnerActivity());
	}

	@Test
	public void registerByEmailChecksTheAddressAndPasswords() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		Dialog first = RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
		RunSupport.view(first, "lemonregist").performClick();
		RunSupport.view(newDialog(first), "email_regist_tv").performClick();
		Dialog email = RunSupport.shown(() -> JaldaNixSGEmailMain.dialog_email_regist);
		int asked = platform.requests().size();

		type(email, "email", "not-an-address");
		type(email, "Password", "pw1");
		type(email, "re_Password", "pw1");
		RunSupport.view(email, "sgregistsubmit").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("電子郵件格式不正確", ShadowToast.getTextOfLatestToast());

		type(email, "email", "hero@mail.example");
		type(email, "re_Password", "pw2");
		RunSupport.view(email, "sgregistsubmit").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("兩次輸入的密碼不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, platform.requests().size());

		type(email, "re_Password", "pw1");
		int before = RunSupport.replies().size();
		RunSupport.view(email, "sgregistsubmit").performClick();
		assertEquals(1, RunSupport.errno(before));
		assertEquals(platform.account("hero@mail.example").uid, JaldaNix.LOGIN_AUTH_USERID);
	}

	@Test
	public void bindAGuestToAMobileNumber() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		int before = RunSupport.replies().size();
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonfastlogin").performClick();
		assertEquals(1, RunSupport.errno(before));
		String guest = JaldaNix.LOGIN_AUTH_USERID;

		RunSupport.request(game, 1, new JSONObject());
		Dialog center = RunSupport.shown(() -> JaldaNixSGLoginCenterTwice.dialog);
		RunSupport.waitFor(() -> "綁定帳號".contentEquals(((android.widget.Button) RunSupport.view(center, "lemonregist")).getText()));
		RunSupport.view(center, "lemonregist").performClick();
		Dialog code = codePage(newDialog(center), "987654321");
		type(code, "phoneNumberCode", platform.smsCode("886987654321"));
		type(code, "phoneNumberPassword", "pw654321");
		type(code, "re_phoneNumberPassword", "pw654321");
		before = RunSupport.replies().size();
		RunSupport.view(code, "sgregistsubmit").performClick();
		assertEquals(1, RunSupport.errno(before));

		PlatformServer.Account bound = platform.account("987654321");
		assertEquals(guest, bound.uid);
		assertEquals("lemon", bound.type);
		android.database.Cursor saved = JaldaNix.db.select_lemonaccountTwice();
		assertTrue(saved.moveToFirst());
		assertEquals("987654321", saved.getString(saved.getColumnIndex("account")));
	}
}
