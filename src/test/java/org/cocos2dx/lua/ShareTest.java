package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletor.JaldaNixShare;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SignInServer;

/** Facebook share of a link and of a picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void linkAndPictureArePostedAndEmptyOnesAreNot() throws Exception {
		RunSupport.platform().setConfig(RunSupport.config());
		AppActivity game = RunSupport.startGame().get();
		SignInServer signIn = RunSupport.signIn();
		int posted = signIn.posts().size();

		JaldaNixShare.FaceBookShareLink(game, "", "desc", "http://localhost/event");
		JaldaNixShare.FaceBookShareImg(game, null);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		JaldaNixShare.FaceBookShareLink(game, "新活動", "快來參加", "http://localhost/event");
		Dialog link = RunSupport.webDialog(null);
		RunSupport.redirect(link, RunSupport.authorize(link));
		RunSupport.waitFor(() -> "fb分享成功".equals(ShadowToast.getTextOfLatestToast()));
		List<String> posts = signIn.posts();
		assertEquals("新活動\n快來參加\nhttp://localhost/event", posts.get(posted));

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		JaldaNixShare.FaceBookShareImg(game, picture);
		Dialog pic = RunSupport.webDialog(link);
		RunSupport.redirect(pic, RunSupport.authorize(pic));
		int toasts = ShadowToast.shownToastCount();
		RunSupport.waitFor(() -> signIn.posts().size() > posted + 1 && ShadowToast.shownToastCount() > toasts);
		assertTrue(signIn.posts().get(posted + 1).startsWith("data:image/png;base64,"));
	}
}
