package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the stand-ins on this machine, launches the launcher activity
 * as Android does, plays the user's part and prints what each screen shows (and draws it to
 * target/screens). Surefire does not pick it up; it runs as a program.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	private final File out = new File("target/screens");
	private final PrintStream console = System.out;
	private int shot;

	@Test
	public void run() throws Exception {
		System.setOut(new PrintStream(OutputStream.nullOutputStream())); // the host's own chatter
		System.setErr(System.out);
		out.mkdirs();
		RunSupport.checkServer().serve(RunSupport.dataFile(out, 4), true);

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		show("launch", init);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		init.onRequestPermissionsResult(InitActivity.REQUEST_WRITE_ASK_PERMISSIONS,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		RunSupport.waitFor(() -> RunSupport.latestAlert() != null || init.isFinishing());
		show("after the check", init);
		if (RunSupport.latestAlert() != null) {
			RunSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			RunSupport.runStartedServices();
			RunSupport.waitFor(() -> RunSupport.screen(init).contains("%"));
			show("downloading", init);
			RunSupport.waitFor(init::isFinishing);
		}
		Intent next;
		while ((next = shadowOf(init).getNextStartedActivity()) != null && next.getComponent() == null) {
			// the permission request
		}
		RunSupport.platform().setConfig(RunSupport.config());
		RunSupport.platform().setNotice("公告", "歡迎來到亂世三國");
		AppActivity game = RunSupport.startGame().get();
		show("game, SDK ready", game);

		RunSupport.request(game, 1, new JSONObject());
		Dialog center = RunSupport.shown(() -> JaldaNixSGLoginCenterFirst.dialog_Main);
		show("login center", center);
		int replies = RunSupport.replies().size();
		RunSupport.view(center, "lemonfastlogin").performClick();
		RunSupport.waitFor(() -> RunSupport.replies().size() > replies);
		RunSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		show("after the fast login", ShadowDialog.getLatestDialog());

		RunSupport.request(game, 2, new JSONObject().put("zoneId", "1").put("itemId", "gem_60").put("orderId", "order-1"));
		console.println("PURCHASE PAGE " + shadowOf(game).getNextStartedActivity().getStringExtra("purchase_url"));
		for (String reply : RunSupport.replies()) {
			console.println("REPLY to the game script: " + reply);
		}
	}

	private void show(String step, Dialog dialog) throws Exception {
		console.println("SCREEN " + step + " (dialog):" + RunSupport.screen(dialog));
		draw(step, dialog.getWindow().getDecorView());
	}

	private void show(String step, Activity activity) throws Exception {
		console.println("SCREEN " + step + " (" + activity.getClass().getSimpleName() + "):" + RunSupport.screen(activity));
		draw(step, activity.getWindow().getDecorView());
	}

	private void draw(String step, View decor) throws Exception {
		if (decor.getWidth() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream(new File(out, (++shot) + "-" + step.replaceAll("[^\\p{L}\\d]+", "-") + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
	}
}
