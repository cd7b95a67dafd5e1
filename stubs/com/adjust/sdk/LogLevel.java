/*
 * Stand-in for Adjust's SDK, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE
}
