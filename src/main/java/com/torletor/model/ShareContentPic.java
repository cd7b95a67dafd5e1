package com.torletor.model;

import android.graphics.Bitmap;

/**
 * A picture to share.
 */
public class ShareContentPic {

	private final Bitmap image;

	public ShareContentPic(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
}
