/*
 * Shows a dialog where the user picks a phone area code and types a mobile number, then asks the
 * server for a verification code before moving on to the mobile registration step. MobileMain
 * first calls initViews, which builds or reuses the dialog, stores its views in static fields and
 * fills the area-code popup list, and only then attaches the click handlers. The label shown comes
 * from JaldaNixAdstrack.areaCodeArr and the code sent comes from phoneAreaCodeArr at the same
 * index, so the two lists must stay aligned. Showing and dismissing go through messages to
 * JaldaNix.LemonGameHandler rather than direct calls.
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.common.utils.StarGameDeviceUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.emailRegist.JaldaNixSGEmailMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All state is static, so each MobileMain call overwrites the views, popup list and listeners set
 * up by the previous call.
 */
public class JaldaNixSGMobileMain {
	static View rootViewRegist;

	static TextView mobile_area_code; // 区域号

	static EditText mobilePhoneNumberET; // 手机号

	static Button phoneNumberNextBtn; // 下一步
	static Button registerMainBackBtn; // 返回按钮

	static ImageView imageLogoRegist; // logo

	static Button email_regist_btn; // 邮箱
	static Button email_regist_tv; // 邮箱
	static RelativeLayout emailRelativelayout;

	/**
	 * Holds the code sent to the server, not the label shown; it is set in initViews and on each
	 * list click, and stays unset while areaCodeArr is empty.
	 */
	static String areaCode; // 区域号
	public static Dialog dialog_phone_regist;
	/**
	 * Compared with useType in the next-step handler: 1 sends request type 15 and 2 sends type 12;
	 * any other value sends no type.
	 */
	public static int useRegistType = 1; // 用于注册
	public static int useBindType = 2; // 用于绑定

	private static int pwidth;
	private static RelativeLayout parent;
	private static ListView listView = null;
	/**
	 * Shared backing list for the adapter; getData clears and refills this same instance, and item
	 * clicks read the chosen label from it by position.
	 */
	private static ArrayList<String> list = new ArrayList<String>();
	/**
	 * Created only on the first initViews call, using the width measured at that time; later calls
	 * reuse it.
	 */
	public static PopupWindow selectAreaCodePopupWindow = null;

	/**
	 * 初始化UI界面
	 * 
	 * @param context
	 */
	private static void initViews(Context context) {
		// The dialog is created once for each Activity and then reused. The content view is set
		// again on every call, so the views below must always be looked up afresh.
		if (dialog_phone_regist == null || dialog_phone_regist.getOwnerActivity() != context) {
			dialog_phone_regist = new Dialog(
					context,
					context.getResources()
							.getIdentifier(
									"Translucent_NoTitle",
									"style",
									context.getPackageName()));
			dialog_phone_regist.setOwnerActivity((Activity) context);
		}
		dialog_phone_regist.setCancelable(false);
		dialog_phone_regist.setContentView(StarGameRhelper.getLayoutResIDByName(
				context, "sg_layout_register_main"));

		mobilePhoneNumberET = (EditText) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"mobile_phone_number"));
		phoneNumberNextBtn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"phone_number_register_next"));
		registerMainBackBtn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"register_main_back"));
		imageLogoRegist = (ImageView) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"root1_logo"));
		mobile_area_code = (TextView) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"mobile_area_code"));

		emailRelativelayout = (RelativeLayout) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"emailRelativelayout"));
		email_regist_btn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"email_regist_btn"));
		email_regist_tv = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"email_regist_tv"));

		email_regist_tv.setText(JaldaNixSGLanguageManage.LemonGameLanguageemailRegistBtn(context));

		// The popup content is inflated with no parent, and listView is pointed at the list inside
		// it.
		View loginwindow = ((Activity) context).getLayoutInflater().inflate(
				StarGameRhelper.getLayoutResIDByName(context,
						"sg_mobile_area_code_options"), null);
		listView = loginwindow.findViewById(StarGameRhelper
				.getIdResIDByName(context, "list"));

		// With no area codes the list gets no adapter and the area-code label keeps its layout
		// default.
		if (JaldaNixAdstrack.areaCodeArr.size() != 0) {
			JaldaNixAreaCodeAdapter adapter = new JaldaNixAreaCodeAdapter(context,
					getData(context));
			listView.setAdapter(adapter);
		}

		parent = (RelativeLayout) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"parent"));
		// measure(0, 0) measures with UNSPECIFIED specs, giving the wrap-content width before
		// layout; that width becomes the popup width, and the popup height is half the dimension
		// resource.
		parent.measure(0, 0);
		pwidth = parent.getMeasuredWidth();
		if (selectAreaCodePopupWindow == null) {
			selectAreaCodePopupWindow = new PopupWindow(loginwindow, pwidth,
					context.getResources()
							.getDimensionPixelSize(
									StarGameRhelper
											.getDimenResIDByName(context,
													"selectAreaCodePopupWindow_height")) / 2,
					true);
		}

		selectAreaCodePopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		selectAreaCodePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		phoneNumberNextBtn.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageMobileRegistNextStep(context));
		mobilePhoneNumberET.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageMobilePhoneInput(context));
		if (JaldaNix.User_Lang.equals("jp")) {
			// Japanese hint and input text are shrunk to 14sp.
			mobilePhoneNumberET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		if (JaldaNixAdstrack.areaCodeArr.size() != 0) {
			// Defaults to the first entry: the first label of areaCodeArr is shown and the first
			// entry of phoneAreaCodeArr is sent.
			mobile_area_code.setText(JaldaNixAdstrack.areaCodeArr.get(0));
			areaCode = JaldaNixAdstrack.phoneAreaCodeArr.get(0);
		}
	}

	/**
	 * Copies areaCodeArr into the shared list and returns that same instance, so the adapter and
	 * the click handler see the same order.
	 */
	private static ArrayList<String> getData(Context context) {
		list.clear();
		for (String tmp : JaldaNixAdstrack.areaCodeArr) {
			list.add(tmp);
		}
		return list;

	}

	/**
	 * 手机注册主界面
	 * 
	 * @param context
	 * @param lemonloginCenterListener
	 */
	public static void MobileMain(final Context context,
			final ILoginCenterCallbackListener lemonloginCenterListener,
			final int useType, final JaldaNixPerson person) {
		// Must run before the listeners below, since it assigns every view field they use.
		initViews(context);
		// LANG is lowercased with Locale.US, so "JP" also matches; in that case the dialog is
		// built but not shown, and the email flow opens instead, while the listeners are still
		// attached.
		if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
			JaldaNixSGEmailMain.EmailMain(context, lemonloginCenterListener,
					useType, person);
		} else {
			Message msg = new Message();
			msg.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
			msg.obj = dialog_phone_regist;
			JaldaNix.LemonGameHandler.sendMessage(msg);
		}
		
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("此时点击了parent");
				selectAreaCodePopupWindow.showAsDropDown(parent, 0, 0);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One position indexes both lists: picking position 2 shows the third label of
				// areaCodeArr and sets areaCode to the third entry of phoneAreaCodeArr.
				mobile_area_code.setText(list.get(position));
				areaCode = JaldaNixAdstrack.phoneAreaCodeArr.get(position);
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS;
				msg.obj = selectAreaCodePopupWindow;
				JaldaNix.LemonGameHandler.sendMessage(msg);
			}
		});
		
		// This control and email_regist_btn below do the same thing: dismiss this dialog and open
		// email registration with the same listener, useType and person.
		email_regist_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				JaldaNixSGEmailMain.EmailMain(context, lemonloginCenterListener, useType, person);  
			}
		});
		
		email_regist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				JaldaNixSGEmailMain.EmailMain(context, lemonloginCenterListener, useType, person);  

			}
		});

		registerMainBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);

				// Going back reopens a login center: the first-time screen when no stored accounts
				// exist, otherwise the returning-user screen; the cursor is closed after the count
				// is read.
				Cursor c = JaldaNix.db.select_lemonaccount();
				StarGameLog.i("c.getCount():" + c.getCount());
				if (c.getCount() == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
				} else if (c.getCount() != 0) {
					JaldaNixSGLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
				}
				c.close();
			}
		});

		// 手机号码下一步
		phoneNumberNextBtn.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The input is trimmed first; an empty value or one that fails the all-digits
				// check only shows a toast, and no request is sent.
				final String RegistPhone = mobilePhoneNumberET.getText()
						.toString().trim();
				if (TextUtils.isEmpty(RegistPhone)) {
					JaldaNixMyToast.showMessage(
							context,
							JaldaNixSGLanguageManage
									.LemonGameLanguageMobilePhoneIsNUll(context));
				} else if (!StarGameDeviceUtil.isAllNumber(RegistPhone)) {
					JaldaNixMyToast
							.showMessage(
									context,
									JaldaNixSGLanguageManage
											.LemonGameLanguageManagePhoneNumberIsError(context));
				} else {

					// The progress dialog started here is stopped in every callback of the request
					// below.
					JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
							context);

					Bundle parameters = new Bundle();

					if (useType == useRegistType) {
						parameters.putInt("type", 15);
					} else if (useType == useBindType) {

						parameters.putInt("type", 12);
					}
					parameters.putString("mobile", RegistPhone);
					parameters.putString("area_code", areaCode);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					
					// The timestamp is in seconds, and sign is the md5 of the phone, the timestamp
					// text and the KEY constant joined in that order; for phone 5551234 at
					// timestamp 1000 the hashed text starts with "55512341000".
					long timestamp = System.currentTimeMillis() / 1000;
					parameters.putString("timestamp", timestamp + "");
					parameters.putString(
							"sign",
							JaldaNixUtil.md5(RegistPhone + String.valueOf(timestamp)
									+ JaldaNixURLMessage.KEY));
					// The exception callbacks report to the login listener with "regist" and codes
					// -2 for I/O, -3 for file not found and -4 for a malformed URL, with no toast
					// shown.
					JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.SendCode,
							parameters, "POST", new IRequestListener() {

								@Override
								public void onIOException(IOException e) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"regist", -2, e.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"regist", -3, e.getMessage(), "");
								}

								@Override
								public void onComplete(int code,
										String message, String data) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									// A nonzero server code shows the server message and keeps the
									// dialog open so the user can retry.
									if (code != 0) {
										JaldaNixMyToast.showMessage(context, message);
									} else if (code == 0) {
										// On success the dialog is dismissed through the handler,
										// and the next screen is posted to the UI thread; areaCode
										// is read when that Runnable runs, not when the request
										// was sent.
										Message msg=new Message();
										msg.what=3;
										msg.obj=dialog_phone_regist;
										JaldaNix.LemonGameHandler.sendMessage(msg);
										((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {

														JaldaNixSGLoginMobileRegist.loginMobileRegist(
																context,
																areaCode,
																RegistPhone,
																lemonloginCenterListener,
																useType,
																person);
													}
												});
									}
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"regist", -4, e.getMessage(), "");
								}
							});
				}
			}
		});
	}

}
