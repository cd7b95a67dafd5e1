package com.torletor.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.common.view.JaldaNixMyToast;
import com.torletor.model.JaldaNixIShareManager;
import com.torletor.model.ShareContentLink;
import com.torletor.model.ShareContentPic;

import java.io.ByteArrayOutputStream;

/**
 * Shares on Facebook through its authorization dialog: a link as its title, description and
 * address, a picture as the picture itself (PNG data). The result is shown as a toast.
 */
public class JaldaNixFaceBookShareManager implements JaldaNixIShareManager {

	private final Context context;

	public JaldaNixFaceBookShareManager(Context context) {
		this.context = context;
	}

	@Override
	public void share(Object content, int type) {
		String text;
		if (type == 1) {
			ShareContentLink link = (ShareContentLink) content;
			text = link.getTitle() + "\n" + link.getDescription() + "\n" + link.getURL();
		} else {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			((ShareContentPic) content).getImage().compress(Bitmap.CompressFormat.PNG, 100, png);
			text = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		}
		new JaldaNixFaceBookHttpShareObject((Activity) context, text, new IFacebookShareListener() {
			@Override
			public void onComplete(int code, String msg) {
				JaldaNixMyToast.showMessage(context, msg);
			}
		}).show();
	}
}
