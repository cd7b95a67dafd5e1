/*
 * Static entry points for Facebook sharing. Each one builds a JaldaNixFaceBookShareManager for the
 * given context and checks its inputs. It then hands a link or picture content object to the
 * manager, or logs an error when an input is missing.
 */
package com.torletor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.log.StarGameLog;
import com.torletor.facebook.JaldaNixFaceBookShareManager;
import com.torletor.model.ShareContentLink;
import com.torletor.model.ShareContentPic;
import com.torletor.model.JaldaNixIShareManager;

/**
 * 第三方 社交
 *
 */

public class JaldaNixShare {

	/**
	 * Facebook 分享链接
	 * 
	 * @param context
	 *            当前 activity
	 * @param ContentTitle
	 *            分享链接的标题
	 * @param ContentDescription
	 *            分享链接的描述
	 * @param ContentUrl
	 *            分享链接的地址
	 */
	public static void FaceBookShareLink(Context context, String ContentTitle,
			String ContentDescription, String ContentUrl) {
		JaldaNixIShareManager manager = new JaldaNixFaceBookShareManager(context);
		// All three strings must be non-null and non-empty; one empty field logs an error and
		// nothing is shared.
		if (!TextUtils.isEmpty(ContentTitle)&&!TextUtils.isEmpty(ContentDescription)&&!TextUtils.isEmpty(ContentUrl)) {
			 manager.share(new ShareContentLink(ContentTitle, ContentDescription,
					ContentUrl), 1);
		} else {
			StarGameLog.e("JaldaNix fb share link 参数为空");
		}
	}
	

	/**
	 * Facebook 分享图片
	 * 
	 * @param context
	 *            当前 activity
	 * @param bmp
	 *            分享图片的bitmap
	 */
	public static void FaceBookShareImg(Context context, Bitmap bmp) {
		JaldaNixIShareManager manager = new JaldaNixFaceBookShareManager(context);
		// Only a null bitmap is rejected; the manager receives content type 2 here, where the link
		// share passes 1.
		if (bmp != null) {
			manager.share(new ShareContentPic(bmp),
					2);
		} else {
			StarGameLog.e("JaldaNix fb share pic 参数为空");
		}
	}

	
}
