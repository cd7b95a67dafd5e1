/*
 * Callback from the web personal centre with a flag and a user id.
 */
package com.listener;

public interface IWebPersonCenterListener {

	void oncomplete(int flag, String userID);
}
