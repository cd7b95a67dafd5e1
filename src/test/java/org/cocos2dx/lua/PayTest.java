package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.bluepay.JaldaNixBluePay;
import com.jaldanix.android.iap.googleinapp.JaldaNixGooglePlayV3Activity;
import com.jaldanix.android.iap.googleinapp.purchasefailed.JaldaNixPurchaseFailed;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Purchase;
import com.jaldanix.android.webview.purchase.JaldaNixWebviewPurchase;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Pay, the web purchase page, Google Play in-app purchase, BluePay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private static KeyPair storeKey;
	private PlatformServer platform;
	private AppActivity game;

	/** A store that has been paid: only the tests have it. It signs what it sells with its key. */
	static class PaidStore extends IInAppBillingService.Stub {
		final Map<String, String> owned = new HashMap<String, String>();
		final Set<String> consumed = new HashSet<String>();

		String purchase(String sku, String token) throws Exception {
			String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.jaldanix.tw.lhsg")
					.put("productId", sku).put("purchaseTime", 1).put("purchaseState", 0).put("purchaseToken", token).toString();
			owned.put(token, data);
			return data;
		}

		static String sign(String data) throws Exception {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(storeKey.getPrivate());
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			Bundle b = new Bundle();
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + sku + "\",\"price\":\"NT$30\",\"price_currency_code\":\"TWD\",\"price_amount_micros\":30000000}");
			}
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle b = new Bundle();
			ArrayList<String> data = new ArrayList<String>(owned.values());
			ArrayList<String> signatures = new ArrayList<String>();
			try {
				for (String d : data) {
					signatures.add(sign(d));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			return owned.remove(token) != null && consumed.add(token) ? 0 : 8;
		}
	}

	@Before
	public void setUp() throws Exception {
		if (storeKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			storeKey = g.generateKeyPair();
		}
		platform = RunSupport.platform();
		platform.setPayCode(0);
		platform.setConfig(RunSupport.config().put("google_play_key",
				Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP)));
		game = RunSupport.startGame().get();
	}

	private void login() throws Exception {
		RunSupport.request(game, 1, new JSONObject());
		int before = RunSupport.replies().size();
		RunSupport.view(RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main), "lemonfastlogin").performClick();
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
	}

	private String pay() throws Exception {
		int before = RunSupport.replies().size();
		RunSupport.request(game, 2, new JSONObject().put("zoneId", "1").put("itemId", "gem_60").put("orderId", "order-1"));
		shadowOf(Looper.getMainLooper()).idle();
		return RunSupport.replies().size() > before ? RunSupport.replies().get(before) : null;
	}

	/** Logs in, pays with this store installed, and taps Google on the purchase page. */
	private JaldaNixWebviewPurchase googleOnThePage(IInAppBillingService.Stub store) throws Exception {
		login();
		RunSupport.store(store);
		pay();
		JaldaNixWebviewPurchase web = Robolectric.buildActivity(JaldaNixWebviewPurchase.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		call(pageCalls(web), "doGoogle", "gem_60", "1", "order-1");
		return web;
	}

	/** The store's buy screen answers paid for this token. */
	private static void paidOnTheBuyScreen(JaldaNixWebviewPurchase web, PaidStore store, String token) throws Exception {
		RunSupport.waitFor(() -> shadowOf(web).getLastIntentSenderRequest() != null);
		String data = store.purchase("gem_60", token);
		shadowOf(web).callOnActivityResult(shadowOf(web).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
						.putExtra("INAPP_DATA_SIGNATURE", PaidStore.sign(data)));
	}

	private static Object pageCalls(Activity page) {
		WebView web = RunSupport.webView(page.getWindow().getDecorView());
		return shadowOf(web).getJavascriptInterface("_script_2_java_");
	}

	private static void call(Object js, String name, Object... args) throws Exception {
		for (Method m : js.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(js, args);
			}
		}
	}

	private String lastReplyAfter(int before) throws Exception {
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
		return new JSONObject(RunSupport.replies().get(before).substring(2)).optString("data");
	}

	@Test
	public void notLoggedInAnswersAtOnce() throws Exception {
		JSONObject reply = new JSONObject(pay().substring(2));
		assertEquals(-1, reply.getInt("code"));
		assertEquals("請先登錄", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPurchasePageAndItsCalls() throws Exception {
		login();
		pay();
		Intent open = shadowOf(game).getNextStartedActivity();
		String url = open.getStringExtra("purchase_url");
		assertTrue(url.contains("uid=" + JaldaNix.LOGIN_AUTH_USERID) && url.contains("token=" + JaldaNix.LOGIN_AUTH_TOKEN)
				&& url.contains("item=gem_60") && url.contains("jumpto=/pay/mpay"));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("doGoogle('gem_60'"));

		JaldaNixWebviewPurchase web = Robolectric.buildActivity(JaldaNixWebviewPurchase.class, open).setup().get();
		int before = RunSupport.replies().size();
		call(pageCalls(web), "doFinish", "ok");
		assertEquals("{\"errno\":11}", lastReplyAfter(before));
		before = RunSupport.replies().size();
		call(pageCalls(web), "doClose");
		assertEquals("{\"errno\":12}", lastReplyAfter(before));

		RunSupport.store(RunSupport.storeStandIn());
		before = RunSupport.replies().size();
		call(pageCalls(web), "doGoogle", "gem_60", "1", "order-1");
		RunSupport.waitFor(() -> shadowOf(web).getLastIntentSenderRequest() != null);
		RunSupport.answerBuyScreen(web);
		assertEquals("{}", lastReplyAfter(before));
		assertEquals("購買失敗，請稍後再試", ShadowToast.getTextOfLatestToast());

		JaldaNixBluePay.getInstance().initBluePay(web);
		call(pageCalls(web), "doBluePay", "order-2", "30", "gem_60");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("JaldaNixBluePay").get(0).msg.contains("code :400"));
	}

	@Test
	public void iapPurchaseTypeRunsThePlayActivityUnpaid() throws Exception {
		platform.setConfig(RunSupport.config().put("purchaseType", "iap"));
		game = RunSupport.startGame().get();
		login();
		RunSupport.store(RunSupport.storeStandIn());
		int before = RunSupport.replies().size();
		pay();
		Intent open = shadowOf(game).getNextStartedActivity();
		JaldaNixGooglePlayV3Activity play = Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, open).setup().get();
		RunSupport.waitFor(() -> shadowOf(play).getLastIntentSenderRequest() != null);
		RunSupport.answerBuyScreen(play);
		assertEquals("{}", lastReplyAfter(before));
		assertTrue(play.isFinishing());
	}

	@Test
	public void paidPurchaseIsConsumedMarkedLoggedUploadedAndConfirmed() throws Exception {
		PaidStore store = new PaidStore();
		JaldaNixWebviewPurchase web = googleOnThePage(store);
		int before = RunSupport.replies().size();
		paidOnTheBuyScreen(web, store, "tok-1");

		RunSupport.waitFor(() -> platform.requests().contains("/apimob/pay") && platform.requests().contains("/apimob/upload"));
		RunSupport.waitFor(web::isFinishing);
		assertTrue(store.consumed.contains("tok-1"));
		assertTrue(platform.requests().contains("/apimob/paymark"));
		File[] logs = new File("target/uploads").listFiles();
		boolean uploaded = false;
		for (File log : logs) {
			uploaded |= new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("GPA.tok-1");
		}
		assertTrue(uploaded);
		RunSupport.waitFor(() -> RunSupport.replies().size() > before);
		assertEquals(0, new JSONObject(RunSupport.replies().get(before).substring(2)).getInt("code"));
	}

	@Test
	public void aPurchaseWithoutTheStoresSignatureIsRefused() throws Exception {
		PaidStore store = new PaidStore();
		JaldaNixWebviewPurchase web = googleOnThePage(store);
		RunSupport.waitFor(() -> shadowOf(web).getLastIntentSenderRequest() != null);
		String data = store.purchase("gem_60", "tok-forged");
		int before = RunSupport.replies().size();
		shadowOf(web).callOnActivityResult(shadowOf(web).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", PaidStore.sign("other")));
		assertEquals("{}", lastReplyAfter(before));
		assertEquals("購買失敗，請稍後再試", ShadowToast.getTextOfLatestToast());
		assertTrue(store.consumed.isEmpty());
	}

	@Test
	public void aPurchaseLeftUnconsumedIsConsumedFirst() throws Exception {
		PaidStore store = new PaidStore();
		store.purchase("gem_60", "tok-left");
		JaldaNixWebviewPurchase web = googleOnThePage(store);
		RunSupport.waitFor(() -> store.consumed.contains("tok-left") && platform.requests().contains("/apimob/pay"));
		assertEquals(null, shadowOf(web).getLastIntentSenderRequest());
	}

	@Test
	public void refusedReceiptReportsFailureAndAsksGoogleVerify() throws Exception {
		platform.setPayCode(104);
		PaidStore store = new PaidStore();
		paidOnTheBuyScreen(googleOnThePage(store), store, "tok-2");
		RunSupport.waitFor(() -> platform.requests().contains("/apimob/googleverify/320008"));
		RunSupport.waitFor(() -> "收據驗證失敗".equals(ShadowToast.getTextOfLatestToast()));

		int asked = platform.requests().size();
		JaldaNixPurchaseFailed.LemonGamepurchasefailed("order-3", "1",
				new Purchase("inapp", store.purchase("gem_60", "tok-3"), ""), new IabResult(1, "cancelled"));
		RunSupport.waitFor(() -> platform.requests().size() > asked && platform.requests().get(asked).equals("/apimob/pay"));
	}
}
