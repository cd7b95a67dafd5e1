/*
 * Holds the service endpoints and the request key as static strings, which getUrlMessage fills in
 * for a recognised game area. For "zh-tw", "th" or "jp" in any letter case, it sets every field
 * except GOOGLEPLAY_CALLBACK_URL, API_LOGINTP_URL and the two final keys. For any other area
 * nothing is written, so the fields keep their initial values: an empty string, or null for
 * BIND_ACCOUNT_FastLogin, CHECK_USER_INFO and CHANGE_PWD.
 */
package com.common.parameter;

import com.jaldanix.android.JaldaNix;

import java.util.Locale;

public class JaldaNixURLMessage {
    public static String KEY="";
    public static final String DEBUG_KEY = "88888888";
    public static final String MOBILE_KEY = ""; 

	public static String ADS_CONFIGURATION = "";
	public static String PURCHASE_URL = "";
	public static String PURCHASE_LOG_FILE = "";
	public static String REQUEST_NOTICE_MSG = "";
	public static String API_REGIST_URL = "";
	public static String domain_P = "";
	public static String domain_mobPay = "";
	public static String API_FREGIST_URL = "";
	public static String API_LOGINTP_URL = "";
	public static String API_LOGIN_URL = "";
	public static String BIND_ACCOUNT_FastLogin;
	public static String GOOGLEPLAY_CALLBACK_URL = "";
	public static String GOOGLEPLAYV3_CALLBACK_URL = "";
	public static String Google_Verify = "";
	public static String API_FIND_PW_URL = "";
	public static String CHECK_USER_INFO;
	public static String CHANGE_PWD;
	public static String SendCode = "";
	public static String WEB_USERCENTER_URL = "";
	public static String PAY_MARK = "";
	
	public static void getUrlMessage(String gameArea) {
		// Locale.US keeps the lowercasing independent of the device locale; gameArea must not be
		// null.
		if (gameArea.toLowerCase(Locale.US).equals("zh-tw")||gameArea.toLowerCase(Locale.US).equals("th")||gameArea.toLowerCase(Locale.US).equals("jp")){
			API_FREGIST_URL = "https://p.gamesdk.example/apimob/fplay";   //注册&快速注册
			BIND_ACCOUNT_FastLogin = "https://p.gamesdk.example/apimob/account";
			API_LOGIN_URL = "https://p.gamesdk.example/apimob/login";	//登录
			API_REGIST_URL = "https://p.gamesdk.example/apimob/regist";	//注册
			API_FIND_PW_URL = "https://p.gamesdk.example/user/findpwd";   //忘记密码
			PAY_MARK = "https://mobpay.gamesdk.example/apimob/paymark";  //渠道订单处理
			GOOGLEPLAYV3_CALLBACK_URL = "https://mobpay.gamesdk.example/apimob/pay"; //googleplay支付
			ADS_CONFIGURATION = "https://p.gamesdk.example/apimob/unionConfig";
            PURCHASE_URL = "https://p.gamesdk.example/pay/mpay";
            CHECK_USER_INFO = "https://p.gamesdk.example/apimob/userinfo";
            CHANGE_PWD = "https://p.gamesdk.example/apimob/changepwd";
            PURCHASE_LOG_FILE = "https://p.gamesdk.example/apimob/upload";
            REQUEST_NOTICE_MSG = "https://p.gamesdk.example/apimob/getNocice";
            WEB_USERCENTER_URL ="https://p.gamesdk.example/user/tokenLogin";
            Google_Verify = "https://mobpay.gamesdk.example/apimob/googleverify";
            SendCode = "https://p.gamesdk.example/apimob/sendcode";
            KEY = "YOUR_API_KEY";
            // GAME_ID is read when this runs, so it must be set beforehand, and a later change to
            // it is not picked up by these fields.
            domain_P = JaldaNix.GAME_ID;
            domain_mobPay = JaldaNix.GAME_ID;
		}
    }
}
