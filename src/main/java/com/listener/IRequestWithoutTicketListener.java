/*
 * Callback for a request sent without a ticket, used by the Facebook share post; each exception
 * kind arrives in its own method.
 */
package com.listener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface IRequestWithoutTicketListener {
	void onComplete(String response);
	void onIOException(IOException e);
	void onFileNotFoundException(FileNotFoundException e);
	void onMalformedURLException(MalformedURLException e);
}
