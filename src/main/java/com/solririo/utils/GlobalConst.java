/*
 * Fixed SDK identifiers: product id, version, source tag and the check server address, which the
 * system property jaldanix.check.url replaces when set.
 */
package com.solririo.utils;

public class GlobalConst {

	public static final String JALDANIX_PRODUCT_ID = "320008";

	/**
	 * 服务器地址 (the setting jaldanix.check.url points it elsewhere)
	 */
	public static final String SERVER = System.getProperty("jaldanix.check.url", "http://203.0.113.10:5050/check");
	public static final String VERSION = "1.0.0";
	public static final String SOURCE = "jaldanix_googleplay";


}
