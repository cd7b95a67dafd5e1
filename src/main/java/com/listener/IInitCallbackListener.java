/*
 * Callback reporting the outcome of initialisation as an error code and message.
 */
package com.listener;

public interface IInitCallbackListener {

	void onComplete(int error,String msg);
}
