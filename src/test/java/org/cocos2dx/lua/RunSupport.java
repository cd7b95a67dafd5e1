package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.android.vending.billing.StoreStandIn;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.login.emailRegist.JaldaNixSGEmailMain;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGLoginMobileRegist;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.PlatformServer;
import standin.SignInServer;
import standin.UpdateCheckServer;

/** What the start program and the tests share: the stand-ins on this machine and the system's part. */
public final class RunSupport {

	private static UpdateCheckServer check;
	private static PlatformServer platform;
	private static SignInServer signIn;

	static {
		// Trusted before the first TLS context is made (the provider keeps the trust it starts with).
		try {
			System.setProperty("javax.net.ssl.trustStore", PlatformServer.keyStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private RunSupport() {
	}

	/** The update-check stand-in, started once; the check address setting points at it. */
	public static UpdateCheckServer checkServer() throws IOException {
		if (check == null) {
			check = new UpdateCheckServer(null, true);
			System.setProperty("jaldanix.check.url", check.start());
		}
		return check;
	}

	/** The platform stand-in, started once; the JVM's HTTPS proxy and trust store point at it. */
	public static PlatformServer platform() throws Exception {
		if (platform == null) {
			signIn = new SignInServer("1000001", "小明");
			signIn.registerApp("fb-app", "fb-secret", "http://localhost/fb-callback");
			signIn.registerApp("google-client", "google-key", "http://localhost/google-callback");
			signIn.registerApp("tw-key", "tw-secret", "http://localhost/twitter-callback");
			System.setProperty("jaldanix.signin.url", signIn.start());
			platform = new PlatformServer(new File("target/uploads"));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(platform.start()));
		}
		return platform;
	}

	/** The sign-in stand-in, started with the platform's; its apps are those of config(). */
	public static SignInServer signIn() throws Exception {
		platform();
		return signIn;
	}

	/**
	 * Plays the sign-in page in the dialog's WebView (which loads nothing here): asks the
	 * stand-in for the page the dialog loaded and returns where it redirects.
	 */
	public static String authorize(Dialog dialog) throws IOException {
		WebView web = webView(dialog.getWindow().getDecorView());
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		return page.getHeaderField("Location");
	}

	/** The newest dialog with a WebView, other than the one given. */
	public static Dialog webDialog(Dialog except) throws InterruptedException {
		return RunSupport.shown(() -> {
			Dialog found = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				found = d != except && webView(d.getWindow().getDecorView()) != null ? d : found;
			}
			return found;
		});
	}

	/** Hands the redirect to the dialog's WebViewClient, as the WebView would. */
	public static void redirect(Dialog dialog, String location) {
		WebView web = webView(dialog.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
	}

	public static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A configuration as the platform's operators would set it up. */
	public static JSONObject config() throws JSONException {
		return new JSONObject().put("AppId_fb", "fb-app").put("APPSecret_fb", "fb-secret")
				.put("callbackurl_fb", "http://localhost/fb-callback").put("googleClientId", "google-client")
				.put("googleApiKey", "google-key").put("googleRedirectUri", "http://localhost/google-callback")
				.put("oauthConsumerKey_twitter", "tw-key").put("oauthConsumerSecret_twitter", "tw-secret")
				.put("oauthCallback_twitter", "http://localhost/twitter-callback").put("devKey", "af-key")
				.put("chartboostAppId", "cb-app").put("chartboostAppSignature", "cb-sig").put("AdjustAppToken", "adj-token")
				.put("AdjustEnvironment", "false").put("latest_version", "1.0.0").put("down_url", "http://localhost/apk")
				.put("areaCodeArr", new JSONArray().put("台灣 +886").put("香港 +852"))
				.put("phoneAreaCodeArr", new JSONArray().put("886").put("852"));
	}

	/**
	 * Starts the game screen as InitActivity does, with the SDK set up afresh as in a new process,
	 * and waits for the SDK's init to report.
	 */
	public static ActivityController<AppActivity> startGame() throws Exception {
		JaldaNix.LemonGameHandler = null;
		JaldaNix.LemonGameHandlerStart = null;
		JaldaNix.LemonGameHandlerResume = null;
		JaldaNix.LOGIN_AUTH_TOKEN = "";
		JaldaNixDBHelper.Instance = null;
		JaldaNixAdstrack.google_play_key = null;
		JaldaNixAdstrack.purchaseType = "web";
		for (Class<?> screen : new Class<?>[] { JaldaNixSGLoginCenterFirst.class, JaldaNixSGLoginCenterTwice.class,
				JaldaNixSGLogin.class, JaldaNixSGMobileMain.class, JaldaNixSGLoginMobileRegist.class, JaldaNixSGEmailMain.class }) {
			for (Field field : screen.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && (Dialog.class.isAssignableFrom(field.getType())
						|| PopupWindow.class.isAssignableFrom(field.getType()))) {
					field.setAccessible(true);
					field.set(null, null); // a new process has no dialogs yet
				}
			}
		}
		platform();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> game.get().sdkHandler.isSdkInit);
		return game;
	}

	/** Sends the game script's request to the SDK, as the engine's bridge does. */
	public static void request(AppActivity game, int cmd, JSONObject data) throws JSONException {
		game.sdkHandler.doSdkReq(new JSONObject().put("cmd", cmd).put("data", data));
	}

	/** The view of that id name in the dialog. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Dialog dialog, String id) {
		Context context = dialog.getContext();
		return (T) dialog.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
	}

	/** Waits until the dialog is showing and returns it. */
	public static Dialog shown(java.util.function.Supplier<Dialog> dialog) throws InterruptedException {
		waitFor(() -> dialog.get() != null && dialog.get().isShowing());
		return dialog.get();
	}

	/** Installs the store whose billing service the app binds: the stand-in unless a test gives another. */
	public static void store(IBinder billing) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreStandIn.class.getName()), billing);
	}

	public static IBinder storeStandIn() {
		return Robolectric.buildService(StoreStandIn.class).create().get().onBind(null);
	}

	/** Plays the store's buy screen opened from the activity and hands its answer back to it. */
	public static void answerBuyScreen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Activity buy = Robolectric.buildActivity(StoreStandIn.BuyScreen.class).setup().get();
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(buy).getResultCode(),
				shadowOf(buy).getResultIntent());
	}

	/** Waits for the reply after the first `before` ones and returns the errno the game got in it. */
	public static int errno(int before) throws Exception {
		waitFor(() -> replies().size() > before);
		return new JSONObject(new JSONObject(replies().get(before).substring(2)).getString("data")).getInt("errno");
	}

	/** The replies the game script got so far. */
	public static List<String> replies() {
		return Cocos2dxLuaJavaBridge.replies();
	}

	public static File dataFile(File dir, int megabytes) throws IOException {
		File file = new File(dir, "game-data.obb");
		byte[] bytes = new byte[megabytes * 1024 * 1024];
		new Random(7).nextBytes(bytes);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Does what Android does with the services the app asked to start. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	public static AlertDialog latestAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** The texts a person sees on the activity and on the dialog in front of it. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append(" | dialog:").append(screen(dialog));
		}
		return out.toString();
	}

	/** The texts a person sees on a dialog. */
	public static String screen(Dialog dialog) {
		StringBuilder out = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			out.append(" ").append(shadowOf((AlertDialog) dialog).getTitle());
			out.append(" / ").append(shadowOf((AlertDialog) dialog).getMessage());
		}
		texts(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
