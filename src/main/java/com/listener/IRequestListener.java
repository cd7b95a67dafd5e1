/*
 * Callback for a request: onComplete carries an error code, the response and an item id, and each
 * failure kind has its own exception method.
 */
package com.listener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface IRequestListener {
	void onComplete(int errorCode, String response , String itemID);
	void onIOException(IOException e);
	void onFileNotFoundException(FileNotFoundException e);
	void onMalformedURLException(MalformedURLException e);
}
