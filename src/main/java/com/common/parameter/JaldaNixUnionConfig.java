/*
 * Fixed names for the default config segment and for the login, store, ad and tracking channels,
 * plus the OAuth 1.0 signing method and version strings, all kept as mutable static fields.
 */
package com.common.parameter;

public class JaldaNixUnionConfig {
	public static String segment = "DefaultUnionConfig";
	public static String googleplus_channel = "googleplus";
	public static String googleplay_channel = "googleplay";
	public static String facebook_channel = "facebook";
	public static String twitter_channel = "twitter";
    public static String oauthSignatureMethod = "HMAC-SHA1";
    public static String oauthVersion = "1.0";
    public static String chartboost_channel= "chartboost";
    public static String appsFlyer_channel= "appsFlyer";
    public static String PartyTrack_channel= "PartyTrack";

}
