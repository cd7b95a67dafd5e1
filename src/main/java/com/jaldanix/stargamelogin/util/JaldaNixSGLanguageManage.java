package com.jaldanix.stargamelogin.util;

import android.content.Context;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

/**
 * The login screens' texts, from the app's string resources (in its language).
 */
public class JaldaNixSGLanguageManage {

	private static String text(Context context, String name) {
		return context.getString(StarGameRhelper.getStringResIDByName(context, name));
	}

	public static String LemonGameLanguageBackCancelSure(Context context) {
		return text(context, "sg_back_cancel");
	}

	public static String LemonGameLanguageBackSure(Context context) {
		return text(context, "sg_back_sure");
	}

	public static String LemonGameLanguageBackTitle(Context context) {
		return text(context, "sg_back_title");
	}

	public static String LemonGameLanguageDelTitle(Context context) {
		return text(context, "sg_del_title");
	}

	public static String LemonGameLanguageEmail(Context context) {
		return text(context, "sg_email_hint");
	}

	public static String LemonGameLanguageFunctionIsError(Context context) {
		return text(context, "sg_function_is_error");
	}

	public static String LemonGameLanguageLoginEnterGame(Context context) {
		return text(context, "sg_login_enter_game");
	}

	public static String LemonGameLanguageLoginOtherAccount(Context context) {
		return text(context, "sg_login_other_account");
	}

	public static String LemonGameLanguageManageAccountIsNull(Context context) {
		return text(context, "sg_account_is_null");
	}

	public static String LemonGameLanguageManageEmailIsError(Context context) {
		return text(context, "sg_email_is_error");
	}

	public static String LemonGameLanguageManageFastLogin(Context context) {
		return text(context, "sg_fast_login");
	}

	public static String LemonGameLanguageManageInputName(Context context) {
		return text(context, "sg_input_name");
	}

	public static String LemonGameLanguageManageInputPwd(Context context) {
		return text(context, "sg_input_pwd");
	}

	public static String LemonGameLanguageManageJaldaNixAccountLogin(Context context) {
		return text(context, "sg_account_login");
	}

	public static String LemonGameLanguageManagePhoneNumberIsError(Context context) {
		return text(context, "sg_phone_number_is_error");
	}

	public static String LemonGameLanguageManageRegist(Context context) {
		return text(context, "sg_regist");
	}

	public static String LemonGameLanguageMobileCode(Context context) {
		return text(context, "sg_mobile_code_hint");
	}

	public static String LemonGameLanguageMobileCodeReSend(Context context) {
		return text(context, "sg_mobile_code_resend");
	}

	public static String LemonGameLanguageMobilePhoneInput(Context context) {
		return text(context, "sg_mobile_phone_hint");
	}

	public static String LemonGameLanguageMobilePhoneIsNUll(Context context) {
		return text(context, "sg_mobile_phone_is_null");
	}

	public static String LemonGameLanguageMobilePwd(Context context) {
		return text(context, "sg_mobile_pwd_hint");
	}

	public static String LemonGameLanguageMobileRePwd(Context context) {
		return text(context, "sg_mobile_re_pwd_hint");
	}

	public static String LemonGameLanguageMobileRegistNextStep(Context context) {
		return text(context, "sg_mobile_next_step");
	}

	public static String LemonGameLanguageemailRegistBtn(Context context) {
		return text(context, "sg_email_regist_tab");
	}

	public static String LemonGameLanguagephoneRegistBtn(Context context) {
		return text(context, "sg_phone_regist_tab");
	}

	public static void LemonGameLanguageEmailRegistBtn(Context context, TextView view) {
		view.setText(text(context, "sg_email_regist_submit"));
	}

	public static void LemonGameLanguageManageBindAccount(Context context, TextView view) {
		view.setText(text(context, "sg_bind_account"));
	}

	public static void LemonGameLanguageManageLogin(Context context, TextView view) {
		view.setText(text(context, "sg_login"));
	}

	public static void LemonGameLanguageMobileRegistBtn(Context context, TextView view) {
		view.setText(text(context, "sg_mobile_regist_submit"));
	}
}
