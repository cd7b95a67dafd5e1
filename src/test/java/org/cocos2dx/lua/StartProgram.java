package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
		AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		show("game", game);
	}

	private void show(String step, Activity activity) throws Exception {
		console.println("SCREEN " + step + " (" + activity.getClass().getSimpleName() + "):" + RunSupport.screen(activity));
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream(new File(out, (++shot) + "-" + step.replace(' ', '-') + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
	}
}
