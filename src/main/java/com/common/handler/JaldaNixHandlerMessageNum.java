/*
 * Integer codes that the handler in JaldaNixHandlerManage switches on. Codes 1 to 6 name dialog,
 * popup, notice and version-update actions, and codes from 101 up name steps that start tracking
 * and ad SDKs, so each code must stay unique among messages sent to one handler.
 */
package com.common.handler;

public class JaldaNixHandlerMessageNum {
	
	public static final int POPUPWINDOW_DISMISS = 1;
	public static final int DIALOG_SHOW = 2;
	public static final int DIALOG_DISMISS = 3;
	public static final int VERSION_UPDATE = 4;
	public static final int NOTICE_SHOW = 5;
	public static final int TWITTER_OAUTH_DIALOG_SHOW = 6;
	public static final int APPSFLYER_MSG = 101;
	public static final int CHARTBOOST_MSG = 102;
	public static final int CHARTBOOST_RESUME_MSG = 103;
	public static final int CHARTBOOST_START_MSG = 104;
	public static final int TRACK_MSG = 105;
	public static final int FB_AD_MSG = 106;
	public static final int GOOGLECONVERSIONTRACK_MSG = 107;
	public static final int ADJUST_MSG = 108;
	public static final int ADJUST_RESUME_MSG = 109;

}
