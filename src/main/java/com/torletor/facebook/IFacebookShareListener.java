package com.torletor.facebook;

/**
 * The result of a Facebook share: 0 shared, 1 failed, with a message.
 */
public interface IFacebookShareListener {

	void onComplete(int code, String msg);
}
