/*
 * Holds the SDK version string that JaldaNixTicket sends as sdk_version.
 */
package com.common.parameter;

public class JaldaNixVersion {
	public static final String SDK_VERSION = "Android1.2";
}
