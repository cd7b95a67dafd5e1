/*
 * Callback from the login centre carrying a user id, flag, feedrank and PayName.
 */
package com.listener;

public interface ILoginCenterCallbackListener {

	public void onComplete(String userID,int flag , String feedrank,String PayName);
}
