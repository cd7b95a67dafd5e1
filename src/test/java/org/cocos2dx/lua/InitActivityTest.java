package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jaldanix.tw.lhsg.R;
import com.solririo.utils.MD5Util;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.UpdateCheckServer;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UpdateCheckServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = RunSupport.checkServer();
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
	}

	private InitActivity launchGranted() {
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(InitActivity.REQUEST_WRITE_ASK_PERMISSIONS,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		return activity;
	}

	private static String status(InitActivity activity) {
		return ((TextView) activity.findViewById(R.id.id_fileName)).getText().toString();
	}

	private static boolean entered(InitActivity activity) {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && AppActivity.class.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void answerWithoutMd5EntersTheGame() throws Exception {
		server.serve(null, true);
		InitActivity activity = launchGranted();
		RunSupport.waitFor(() -> entered(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingDataDownloadsStopsResumesChecksAndEnters() throws Exception {
		File data = RunSupport.dataFile(tmp.getRoot(), 16);
		server.serve(data, true);
		InitActivity activity = launchGranted();
		RunSupport.waitFor(() -> RunSupport.latestAlert() != null);
		assertEquals(app.getString(R.string.text_loseobb), status(activity));
		RunSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunSupport.runStartedServices();
		RunSupport.waitFor(() -> status(activity).contains("%"));

		activity.findViewById(R.id.id_stop).performClick();
		RunSupport.runStartedServices();
		Thread.sleep(300);
		FileInfo stopped = DBHelper.getInstance().getFileInfo();
		assertTrue(stopped.getProgress() > 0 && stopped.getProgress() < data.length());
		assertTrue(activity.findViewById(R.id.id_download).isEnabled());

		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		activity.findViewById(R.id.id_download).performClick();
		RunSupport.runStartedServices();
		RunSupport.waitFor(() -> entered(activity));
		Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(sent);
		assertTrue("goes on from where it stopped",
				resumed.getFloatExtra("finished", 0) >= stopped.getProgress() * 100f / data.length());
		assertEquals(data.length(), new File(ObbHelper.getInstance().getObbPath()).length());
		assertEquals(MD5Util.getFileMD5String(data), MD5Util.getFileMD5String(new File(ObbHelper.getInstance().getObbPath())));
	}

	@Test
	public void wrongMd5ShowsDataIncorrectAndAsksAgain() throws Exception {
		File data = RunSupport.dataFile(tmp.getRoot(), 1);
		server.serve(data, true);
		InitActivity first = launchGranted();
		RunSupport.waitFor(() -> RunSupport.latestAlert() != null);
		RunSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunSupport.runStartedServices();
		RunSupport.waitFor(() -> entered(first));
		try (FileOutputStream out = new FileOutputStream(ObbHelper.getInstance().getObbPath(), true)) {
			out.write(1); // the data file on the device no longer matches
		}

		InitActivity again = Robolectric.buildActivity(InitActivity.class).setup().get(); // granted before
		AlertDialog[] asked = new AlertDialog[1];
		RunSupport.waitFor(() -> (asked[0] = RunSupport.latestAlert()) != null
				&& app.getString(R.string.text_datauncorrect).equals(status(again)));
		assertNotNull(asked[0]);
		assertTrue(!new File(ObbHelper.getInstance().getObbPath()).exists());
	}

	@Test
	public void notUpdatableSaysSo() throws Exception {
		server.serve(RunSupport.dataFile(tmp.getRoot(), 1), false);
		InitActivity activity = launchGranted();
		RunSupport.waitFor(() -> app.getString(R.string.text_cannotupdate).equals(status(activity)));
	}

	@Test
	public void noNetworkWarnsAndRetries() throws Exception {
		server.serve(null, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog warning = RunSupport.latestAlert();
		assertEquals("重試", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, true));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}
}
