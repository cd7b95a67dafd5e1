package com.torletor;

import java.net.URI;

/**
 * The sign-in providers' addresses. The setting jaldanix.signin.url (a base address) moves them
 * all there, each as base/host/path, for a sign-in service on another machine.
 */
public class JaldaNixHttpConstant {

	public static final String fb_Token = at("https://www.facebook.com/dialog/oauth?");
	public static final String fb_ACCESS_TOKEN = at("https://graph.facebook.com/oauth/access_token?");
	public static final String fb_user = at("https://graph.facebook.com/me");
	public static final String fb_share = at("https://graph.facebook.com/me/feed");
	public static final String requestForTokenUrl = at("https://accounts.google.com/o/oauth2/auth");
	public static final String requestForAccessToken = at("https://accounts.google.com/o/oauth2/token");
	public static final String requestForUserInfo = at("https://www.googleapis.com/oauth2/v1/userinfo");
	public static final String googleScope = "https://www.googleapis.com/auth/userinfo.profile";
	public static final String twitterRequestForTokenUrl = at("https://api.twitter.com/oauth/request_token");
	public static final String twitterAuthorizeUrl = at("https://api.twitter.com/oauth/authorize");
	public static final String twitterAccessTokenUrl = at("https://api.twitter.com/oauth/access_token");

	private static String at(String published) {
		String base = System.getProperty("jaldanix.signin.url");
		if (base == null) {
			return published;
		}
		URI uri = URI.create(published);
		return base + "/" + uri.getHost() + uri.getPath() + (published.endsWith("?") ? "?" : "");
	}
}
