/*
 * Builds and shows a second-time login dialog. It presents one remembered account, lets the user
 * pick another saved account from a drop-down, and routes to social login, password recovery,
 * registration or binding. lemonLoginCenter finds the dialog's views and stores them in static
 * fields. It then reads the remembered account from the twice table, or else from the
 * saved-account table, and sets the register button's label and listener by account type. It posts
 * DIALOG_SHOW to JaldaNix.LemonGameHandler and calls initPopuWindow, which needs those fields
 * already set. The handler built there takes a what 2 message with a JaldaNixPerson and swaps
 * db_openId, the shown nickname, the icon and the register button. At tap time the login button
 * checks db_openId and passes accepted values on to LoginButtonClickListener.
 */
package com.jaldanix.stargamelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.resource.StarGameRhelper;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.listener.ILoginCenterCallbackListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnTwitter;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All state is static, so one dialog and one popup are shared by every call. Each call to
 * lemonLoginCenter overwrites the view references and account fields that the listeners read.
 */
public class JaldaNixSGLoginCenterTwice {

	private static final String TAG = "LemonGameLemonLoginCenterTwice";
	/**
	 * Reused while its owner activity is the context passed in. It is also sent as msg.obj with
	 * DIALOG_SHOW and DIALOG_DISMISS so JaldaNix.LemonGameHandler shows or closes it.
	 */
	public static Dialog dialog = null;// twice LoginCenter

	/**
	 * Its text and click listener are replaced whenever the shown account changes: bind for guest,
	 * facebook, googleplus and twitter, register for every other type.
	 */
	static Button btnUserRegister = null; // Register
	/**
	 * Receives the nickname of the chosen account, both at open time and on a drop-down pick.
	 */
	static TextView lemontextView = null; // displays the name of the
	// current user
	static ImageView EditTextImage = null; // oeprations about EditText
	/**
	 * The login button authenticates whatever this holds when tapped: the account shown last time,
	 * or a drop-down choice; guest and unknown types set it to empty.
	 */
	public static String db_openId; // The current landing user name
	/**
	 * Holds the nick column of the last row read by lemonLoginCenter.
	 */
	static String db_nick; // The current landing user nickname
	/**
	 * Snapshot of the account read at open time. Runnables read person_nick and person_type when
	 * they run, and the bind listener reads person_type and person_pwd when tapped, not when the
	 * listener is made.
	 */
	static String person_name;
	static String person_type;
	static String person_nick;
	static String person_pwd;
	/**
	 * Holds the user_id column of that same row. The bind listeners send this value whichever
	 * drop-down entry was picked later.
	 */
	static String editText_userid;

	/**
	 * True while the drop-down is open. Both open handlers do nothing while it is set, and
	 * onDismiss clears it, so repeated taps never show the window twice.
	 */
	static boolean flag = false;
	/**
	 * Holds the drop-down rows plus a trailing other-account entry. Each initDatas call clears and
	 * refills it, and it is handed to the options adapter.
	 */
	static ArrayList<JaldaNixPerson> mOriginalValues = new ArrayList<JaldaNixPerson>();
	/**
	 * Built on the first initPopuWindow call only. Later calls keep this window with the content
	 * view and width it was given then.
	 */
	public static PopupWindow selectPopupWindow = null;

	static JaldaNixSGOptionsAdapter optionsAdapter = null;
	private static ListView listView = null;
	private static RelativeLayout parent = null;
	/**
	 * Natural width of parent from the UNSPECIFIED measure in initPopuWindow, used as the popup
	 * width so the list lines up under the input row.
	 */
	private static int pwidth = 0;

	/**
	 * Fills mOriginalValues from the saved account table; db_nick and db_openId keep the values
	 * lemonLoginCenter set before calling initPopuWindow.
	 */
	private static void initDatas(Context context) {
		
		// The list is static and outlives the dialog, so without clearing, each reopen would
		// append the rows again. Example: with 2 saved accounts every call yields 3 entries,
		// rather than 3 and then 6.
		mOriginalValues.clear();
		
		try {
			// Each row's type, nick, account, pwd and user_id columns become one JaldaNixPerson,
			// in query order.
			Cursor c = JaldaNix.db.select_lemonaccount_Cursor();
			for (int i = 0; i < c.getCount(); i++) {
				if (c == null) {
					break;
				}
				// The inner while walks the cursor to its end on the first for pass. Later passes
				// find moveToNext false, so each row is added once.
				while (c.moveToNext()) {

					int nameColumnIndex_type = c.getColumnIndex("type");
					int nameColumnIndex_nick = c.getColumnIndex("nick");
					int nameColumnIndex_name = c.getColumnIndex("account");
					int nameColumnIndex_pwd = c.getColumnIndex("pwd");
					int nameColumnIndex_userid = c.getColumnIndex("user_id");
					String db_type = c.getString(nameColumnIndex_type);
					String db_nick = c.getString(nameColumnIndex_nick);
					String db_openId = c.getString(nameColumnIndex_name);
					String db_pwd = c.getString(nameColumnIndex_pwd);
					String db_userid = c.getString(nameColumnIndex_userid);

					StarGameLog.i(db_type);
					StarGameLog.i(db_nick);
					StarGameLog.i(db_openId);
					StarGameLog.i(db_userid);

					JaldaNixPerson lemonperson = new JaldaNixPerson();
					lemonperson.setType(db_type);
					lemonperson.setNick_name(db_nick);
					lemonperson.setName(db_openId);
					lemonperson.setPwd(db_pwd);
					lemonperson.setUser_id(db_userid);
					mOriginalValues.add(lemonperson);

				}
			}
			c.close();
		} catch (Exception e) {
			// A query or column error is only printed. Rows read so far stay in the list, and the
			// other-account entry is still appended below.
			e.printStackTrace();
		}
		// last entry of the list: log in with another account
		JaldaNixPerson lemonperson = new JaldaNixPerson();
		// Type "other" matches no branch in the what 2 handler. Choosing it falls to the else that
		// empties db_openId, and a login tap then shows the null_account toast.
		lemonperson.setType("other");
		lemonperson.setNick_name(context.getString(StarGameRhelper
				.getStringResIDByName(context, "other_account_login")));
		// Empty name and password and no user id, since this entry stands for no saved account.
		lemonperson.setName("");
		lemonperson.setPwd("");
		mOriginalValues.add(lemonperson);
	}

	/**
	 * Must run after lemonLoginCenter has looked up parent, lemontextView, EditTextImage and
	 * btnUserRegister, because the measure below and the handler use them. Each call rebuilds the
	 * list data, the handler, the list view and the adapter.
	 */
	private static void initPopuWindow(Context context) {

		initDatas(context);
		// Bound to the main looper so the view changes for a choice run on the UI thread whatever
		// thread sends the message. what 2 carries the chosen JaldaNixPerson in obj.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					JaldaNixPerson person_temp = (JaldaNixPerson) msg.obj;
					// Each known type sets db_openId, the nickname and an icon. lemon and guest
					// share sg_user_icon, but guest empties db_openId, so a login tap after a
					// guest choice shows the null_account toast.
					if (person_temp.getType().equals("lemon")) {
						db_openId = person_temp.getName();

						lemontextView.setText(person_temp.getNick_name());

						EditTextImage
								.setBackgroundResource(StarGameRhelper
										.getDrawableResIDByName(
												context,
												"sg_user_icon"));

					} else if (person_temp.getType().equals("guest")) {
						db_openId = "";

						lemontextView.setText(person_temp.getNick_name());

						EditTextImage.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_user_icon"));
					} else if (person_temp.getType().equals("sinaweibo")) {
						db_openId = person_temp.getName();

						lemontextView.setText(person_temp.getNick_name());

						EditTextImage.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_sina_icon"));
					} else if (person_temp.getType().equals("qqweibo")) {
						db_openId = person_temp.getName();

						lemontextView.setText(person_temp.getNick_name());
						EditTextImage
								.setBackgroundResource(StarGameRhelper
										.getDrawableResIDByName(
												context, "sg_tencent_icon"));
					} else if (person_temp.getType().equals("facebook")) {
						db_openId = person_temp.getName();

						lemontextView.setText(person_temp.getNick_name());
						EditTextImage
								.setBackgroundResource(StarGameRhelper
										.getDrawableResIDByName(
												context,
												"sg_facebook_icon"));
					} else if (person_temp.getType().equals("twitter")) {
						db_openId = person_temp.getName();
						lemontextView.setText(person_temp.getNick_name());
						EditTextImage.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_twitter_icon"));
					} else if (person_temp.getType().equals("googleplus")) {
						db_openId = person_temp.getName();
						lemontextView.setText(person_temp.getNick_name());
						EditTextImage.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_google_icon"));
					} else {
						// Types with no branch, such as the other-account entry, only empty
						// db_openId. The text and icon of the previous choice stay on screen.
						db_openId = "";
					}
					// Same four bind types as in lemonLoginCenter. The label here and the listener
					// below use the same test so that the button's text and action agree.
					if (person_temp.getType().equals("guest")
							|| person_temp.getType().equals("facebook")
							|| person_temp.getType().equals("googleplus")
							|| person_temp.getType().equals("twitter")) {
						JaldaNixSGLanguageManage
								.LemonGameLanguageManageBindAccount(context,
										btnUserRegister);
					} else {
						btnUserRegister
								.setText(JaldaNixSGLanguageManage
										.LemonGameLanguageManageRegist(context));
					}

					if (person_temp.getType().equals("guest")
							|| person_temp.getType().equals("facebook")
							|| person_temp.getType().equals("googleplus")
							|| person_temp.getType().equals("twitter")) {
						btnUserRegister
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Message msg = new Message();
										msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
										msg.obj = dialog;
										JaldaNix.LemonGameHandler
												.sendMessage(msg); // pass params to UI
										// Type, password and user id come from the static fields
										// filled when the dialog opened, not from person_temp, and
										// are read at tap time.
										JaldaNixPerson lemonperson = new JaldaNixPerson();
										lemonperson.setType(person_type);
										lemonperson.setPwd(person_pwd);
										lemonperson.setUser_id(editText_userid);
										JaldaNixSGMobileMain.MobileMain(
												context,
												JaldaNixSGLoginCenter.ilemonLoginCenterListener,
												JaldaNixSGMobileMain.useBindType,
												lemonperson);
									}
								});
					} else {
						btnUserRegister
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Message msg = new Message();
										msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
										msg.obj = dialog;
										JaldaNix.LemonGameHandler
												.sendMessage(msg); // pass params to UI
										JaldaNixPerson lemonperson = new JaldaNixPerson();
										JaldaNixSGMobileMain.MobileMain(
												context,
												JaldaNixSGLoginCenter.ilemonLoginCenterListener,
												JaldaNixSGMobileMain.useRegistType,
												lemonperson);
									}
								});
					}

					// Dismissing runs the OnDismissListener set in lemonLoginCenter, which
					// restores the arrow, clears parent's background and resets flag.
					selectPopupWindow.dismiss();
					break;
				}
			}
		};

		// Passing 0 for both specs requests UNSPECIFIED mode, so parent reports its natural width,
		// which becomes the popup width.
		parent.measure(0, 0);
		int width = parent.getMeasuredWidth();
		StarGameLog.i("parent_width:" + width);
		pwidth = width;
		// The cast requires context to be an Activity.
		LayoutInflater inflaterdl = ((Activity) context).getLayoutInflater();
		View loginwindow = inflaterdl.inflate(
				StarGameRhelper.getLayoutResIDByName(context,
						"sg_skinlayout_root_twice_options"), null);

		listView = loginwindow.findViewById(StarGameRhelper
				.getIdResIDByName(context, "list"));

		listView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(
				context, "com_lemongame_listskin"));

		// The adapter gets its own LoginHandler on the main looper, not the handler above,
		// together with the list just filled.
		optionsAdapter = new JaldaNixSGOptionsAdapter(context,
				new LoginHandler(Looper.getMainLooper(), context), mOriginalValues);

		listView.setAdapter(optionsAdapter);

		if (selectPopupWindow == null) {
			// The last argument makes the popup focusable, so it takes touch and key events while
			// open.
			selectPopupWindow = new PopupWindow(loginwindow, pwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		StarGameLog.i("slectwindow_width:" + selectPopupWindow.getWidth());

		
		selectPopupWindow.setOutsideTouchable(true);

		// Combined with setOutsideTouchable, a non-null background lets a tap outside close the
		// window, which then runs the dismiss listener.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Shows the second-time login center with the last used account and a
	 * drop-down list of the saved accounts.
	 */
	public static void lemonLoginCenter(final Context context,
			final ILoginCenterCallbackListener lemonloginCenterListener) {

		// A Dialog belongs to the activity that created it, so a new one is built when none exists
		// or the caller is a different activity. Otherwise the views and listeners below are
		// looked up again on the kept dialog.
		if (dialog == null || dialog.getOwnerActivity() != context) {
			// The theme is resolved at run time by name from the calling package's resources.
			dialog = new Dialog(context, context.getResources().getIdentifier(
					"Translucent_NoTitle", "style", context.getPackageName()));// create
			// dialog
			dialog.setContentView(StarGameRhelper.getLayoutResIDByName(context,
					"sg_skinlayout_root_twice"));// set layout
			dialog.setOwnerActivity((Activity) context);
		}

		// set cannot cancel
		dialog.setCancelable(false);

		Button btnFacebookLogin = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonfacebooklogin"));

		Button btnGoogleTwitter = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemongooglelogin"));
		// Lower-casing with Locale.US keeps the check the same whatever the device language. Under
		// jp the second social button shows the Twitter selector, and its click handler below
		// repeats this test to choose Twitter over Google+.
		if(JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")){
			btnGoogleTwitter.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_selector"));
		}
		
		// find password button
		TextView findpwd = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "findpwd"));

		// lemon game logo
		ImageView view = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "root1_logo"));

		// add findpassword listener
		findpwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Password recovery opens its own activity; the dialog is not dismissed here.
				Intent intent = new Intent(context,
						JaldaNixForgetPwdObject.class);
				context.startActivity(intent);
			}
		});

		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress dialog starts before control and the caller's listener pass to the
				// platform button class.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context,
						lemonloginCenterListener);
			}
		});

		btnGoogleTwitter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				if (JaldaNix.LANG.toLowerCase(Locale.US).equals("jp")) {
					JaldaNixSGBtnTwitter.LemonGameLemonbtntwitter(context,
							lemonloginCenterListener);
				} else {
					JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,
							lemonloginCenterListener);
				}
			}
		});

		// These lookups refresh the static view fields that the popup handler and the listeners
		// use, so they must come before initPopuWindow.
		parent = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "parent"));
		lemontextView = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonTwiceEditTextInput"));

		EditTextImage = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "editTextImage"));

		final Button lemonbtnpull = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonbtnpull"));
		// Linear interpolators make the arrow's enter and exit animations move at an even rate.
		final Animation enterAnim = AnimationUtils
				.loadAnimation(context, StarGameRhelper.getAnimResIDByName(
						context, "sg_animation_top_enter"));
		LinearInterpolator enterlin = new LinearInterpolator();
		enterAnim.setInterpolator(enterlin);

		final Animation exitAnim = AnimationUtils.loadAnimation(context,
				StarGameRhelper.getAnimResIDByName(context,
						"sg_animation_top_exit"));
		LinearInterpolator exitlin = new LinearInterpolator();
		exitAnim.setInterpolator(exitlin);

		Button btnUserLogin = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonregist"));
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				JaldaNixSGLanguageManage.LemonGameLanguageManageLogin(context,
						btnUserLogin);
				btnUserRegister
						.setText(JaldaNixSGLanguageManage
								.LemonGameLanguageManageRegist(context));
				lemontextView.setPadding(10, 12, 0, 8);
			}
		});

		// Only the row counts of the two tables are kept; the cursors are closed and queried again
		// below. Example: twice 1 row and saved 3 rows takes the first branch; twice 0 and saved 3
		// takes the second. When both are 0 neither branch runs, so db_openId keeps its earlier
		// value or null, and a login tap shows null_account.
		Cursor c_lemonAccount = JaldaNix.db.select_lemonaccount();
		int c_lemonAccount_int = 0;
		Cursor c_lemonAccountTwice = JaldaNix.db.select_lemonaccountTwice_Cursor();
		StarGameLog.i("editText中数据：" + c_lemonAccountTwice.getCount());
		StarGameLog.i("下拉列表中数据：" + c_lemonAccount.getCount());
		if (c_lemonAccount != null) {
			c_lemonAccount_int = c_lemonAccount.getCount();
		}
		int c_lemonAccountTwice_int = 0;
		if (c_lemonAccountTwice != null) {
			c_lemonAccountTwice_int = c_lemonAccountTwice.getCount();
		}
		c_lemonAccount.close();
		c_lemonAccountTwice.close();

		StarGameLog.i("editText中数据数量：" + c_lemonAccountTwice_int);

		StarGameLog.i("下拉列表中数据数量：" + c_lemonAccount_int);

		// prefer the account shown last time, otherwise the saved account list
		if (c_lemonAccountTwice_int != 0) {
			try {
				Cursor c = JaldaNix.db.select_lemonaccountTwice_Cursor();
				for (int i = 0; i < c.getCount(); i++) {
					if (c == null) {
						break;
					}
					// The while reads every row on the first for pass, so the fields end with the
					// last row's values. The runnables and listeners below then use those values.
					while (c.moveToNext()) {

						int nameColumnIndex_type = c.getColumnIndex("type");
						int nameColumnIndex_nick = c.getColumnIndex("nick");
						int nameColumnIndex_name = c.getColumnIndex("account");
						int nameColumnIndex_pwd = c.getColumnIndex("pwd");
						int nameColumnIndex_userid = c.getColumnIndex("user_id");
						String db_type = c.getString(nameColumnIndex_type);
						db_nick = c.getString(nameColumnIndex_nick);
						db_openId = c.getString(nameColumnIndex_name);
						String db_pwd = c.getString(nameColumnIndex_pwd);
						editText_userid = c.getString(nameColumnIndex_userid);

						StarGameLog
								.d(TAG, "edittext:" + db_type);
						StarGameLog
								.d(TAG, "edittext:" + db_nick);
						StarGameLog
								.d(TAG, "edittext:" + db_openId);
						StarGameLog.d(TAG,
								"edittext:" + editText_userid);

						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;

						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								lemontextView.setText(person_nick);
								if (person_type.equals("lemon")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (person_type.equals("guest")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (person_type.equals("sinaweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_sina_icon"));
								}
								if (person_type.equals("qqweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_tencent_icon"));
								}
								if (person_type.equals("facebook")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_facebook_icon"));
								}
								if (person_type.equals("twitter")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_twitter_icon"));
								}
								if (person_type.equals("googleplus")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_google_icon"));
								}
							}
						});

						((Activity) context).runOnUiThread(new Runnable() {

							public void run() {
								if (person_type.equals("guest")
										|| person_type.equals("facebook")
										|| person_type.equals("googleplus")
										|| person_type.equals("twitter")) {
									JaldaNixSGLanguageManage
											.LemonGameLanguageManageBindAccount(
													context, btnUserRegister);
								} else {
									btnUserRegister
											.setText(JaldaNixSGLanguageManage
													.LemonGameLanguageManageRegist(context));
								}

							}
						});

						// Bind types send the current account's type, password and user id on.
						// Register sends an empty JaldaNixPerson.
						if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")
								|| person_type.equals("twitter")) {
							btnUserRegister
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg); // pass
																				// params
																				// to
																				// UI
											JaldaNixPerson lemonperson = new JaldaNixPerson();
											lemonperson
													.setType(person_type);
											lemonperson.setPwd(person_pwd);
											lemonperson.setUser_id(editText_userid);
											JaldaNixSGMobileMain
													.MobileMain(
															context,
															JaldaNixSGLoginCenter.ilemonLoginCenterListener,
															JaldaNixSGMobileMain.useBindType,
															lemonperson);
										}
									});
						} else {
							btnUserRegister
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg); // pass
																				// params
																				// to
																				// UI
											JaldaNixPerson lemonperson = new JaldaNixPerson();
											JaldaNixSGMobileMain
													.MobileMain(
															context,
															JaldaNixSGLoginCenter.ilemonLoginCenterListener,
															JaldaNixSGMobileMain.useRegistType,
															lemonperson);
										}
									});
						}
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						StarGameLog.i("进入1");
						StarGameLog.i("person_type:" + person_type);
					}

				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (c_lemonAccountTwice_int == 0 && c_lemonAccount_int != 0) {
			try {
				Cursor c = JaldaNix.db.select_lemonaccount();
				for (int i = 0; i < c.getCount(); i++) {
					if (c == null) {
						break;
					}
					while (c.moveToNext()) {

						int nameColumnIndex_type = c.getColumnIndex("type");
						int nameColumnIndex_nick = c.getColumnIndex("nick");
						int nameColumnIndex_name = c.getColumnIndex("account");
						int nameColumnIndex_pwd = c.getColumnIndex("pwd");
						int nameColumnIndex_userid = c.getColumnIndex("user_id");
						String db_type = c.getString(nameColumnIndex_type);
						db_nick = c.getString(nameColumnIndex_nick);
						db_openId = c.getString(nameColumnIndex_name);
						String db_pwd = c.getString(nameColumnIndex_pwd);
						// The user id also comes from this table, so the bind listener sends the
						// user id of the last saved row.
						editText_userid = c.getString(nameColumnIndex_userid);
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;

						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								lemontextView.setText(person_nick);
								if (person_type.equals("lemon")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (person_type.equals("guest")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (person_type.equals("sinaweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_sina_icon"));
								}
								if (person_type.equals("qqweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_tencent_icon"));
								}
								if (person_type.equals("facebook")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_facebook_icon"));
								}
								if (person_type.equals("twitter")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_twitter_icon"));
								}
								if (person_type.equals("googleplus")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_google_icon"));
								}
							}
						});

						StarGameLog.i("进入2");
						StarGameLog.i("person_type:" + person_type);

						if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")
								|| person_type.equals("twitter")) {
							JaldaNixSGLanguageManage
									.LemonGameLanguageManageBindAccount(
											context, btnUserRegister);
						} else {
							btnUserRegister
									.setText(JaldaNixSGLanguageManage
											.LemonGameLanguageManageRegist(context));
						}
						
						if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")
								|| person_type.equals("twitter")) {
							btnUserRegister
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg); // pass
																				// params
																				// to
																				// UI
											JaldaNixPerson lemonperson = new JaldaNixPerson();
											lemonperson
													.setType(person_type);
											lemonperson.setPwd(person_pwd);
											lemonperson.setUser_id(editText_userid);
											JaldaNixSGMobileMain
													.MobileMain(
															context,
															JaldaNixSGLoginCenter.ilemonLoginCenterListener,
															JaldaNixSGMobileMain.useBindType,
															lemonperson);
										}
									});
						} else {
							btnUserRegister
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;// to dismiss dialog
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg); // pass
																				// params
																				// to
																				// UI
											JaldaNixPerson lemonperson = new JaldaNixPerson();
											JaldaNixSGMobileMain
													.MobileMain(
															context,
															JaldaNixSGLoginCenter.ilemonLoginCenterListener,
															JaldaNixSGMobileMain.useRegistType,
															lemonperson);
										}
									});
						}
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						StarGameLog.i("进入2");
						StarGameLog.i("person_type:" + person_type);

					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The arrow starts in its up state each time the dialog is prepared.
		lemonbtnpull.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(
				context, "sg_btn_up"));

		// With setCancelable(false) as well, neither back nor an outside tap closes the dialog. In
		// this file it is closed by posting DIALOG_DISMISS.
		dialog.setCanceledOnTouchOutside(false);
		// The show message is skipped while the activity is finishing, but the popup and listeners
		// below are still set up.
		boolean bRet = ((Activity) context).isFinishing();
		if (!bRet) {

			Message msg = new Message();
			msg.what = JaldaNixHandlerMessageNum.DIALOG_SHOW;
			msg.obj = dialog;
			JaldaNix.LemonGameHandler.sendMessage(msg); // To UI thread
		}

		// Runs after the views are found and the dialog's show is queued, because it measures
		// parent and its handler writes to those views.
		initPopuWindow(context);

		// Runs whenever the popup closes, by a pick or an outside tap. It plays the exit
		// animation, restores the arrow and clears the highlight on parent. It also posts
		// POPUPWINDOW_DISMISS and clears flag so the next tap can open the list again.
		selectPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					public void onDismiss() {
						lemonbtnpull.clearAnimation();
						if (exitAnim != null) {
							lemonbtnpull.startAnimation(exitAnim);
						}
						parent.setBackgroundDrawable(null);
						lemonbtnpull
								.setBackgroundResource(StarGameRhelper
										.getDrawableResIDByName(context,
												"sg_btn_up"));
						Message msg = new Message();
						msg.what = JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS;// subtwindow hiden
						msg.obj = selectPopupWindow;
						JaldaNix.LemonGameHandler.sendMessage(msg); // pass
						// params
						// to
						// UI
						
						flag = false;
					}
				});

		// Opens the popup 10 pixels below parent and highlights the row with sg_bg_edit. Setting
		// flag to true blocks a second show until dismissal.
		lemonbtnpull.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!flag) {
					StarGameLog.i("此时向上");
					lemonbtnpull.clearAnimation();
					if (exitAnim != null) {
						lemonbtnpull.startAnimation(enterAnim);
					}
					parent.setBackgroundResource(StarGameRhelper
							.getDrawableResIDByName(context, "sg_bg_edit"));
					lemonbtnpull
							.setBackgroundResource(StarGameRhelper
									.getDrawableResIDByName(context,
											"sg_btn_up"));
					selectPopupWindow.showAsDropDown(parent, 0, 10);
					selectPopupWindow.update();
					flag = true;
				}
			}
		});

		// Same steps as the arrow's listener, so a tap anywhere on the input row opens the list.
		parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!flag) {
					StarGameLog.i("此时向上");
					lemonbtnpull.clearAnimation();
					if (exitAnim != null) {
						lemonbtnpull.startAnimation(enterAnim);
					}
					parent.setBackgroundResource(StarGameRhelper
							.getDrawableResIDByName(context, "sg_bg_edit"));
					lemonbtnpull
							.setBackgroundResource(StarGameRhelper
									.getDrawableResIDByName(context,
											"sg_btn_up"));
					selectPopupWindow.showAsDropDown(parent, 0, 10);
					selectPopupWindow.update();
					flag = true;
				}
			}
		});

		btnUserLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty, "1" and "2" never reach the login; each shows its own toast. Because the check
				// runs at tap time, the last drop-down choice decides.
				if (db_openId == null || db_openId.equals("")) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									context,
									context.getString(StarGameRhelper
											.getStringResIDByName(context,
													"null_account")),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (db_openId.equals("1")) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									context,
									context.getString(StarGameRhelper
											.getStringResIDByName(context,
													"wrong_account")),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (db_openId.equals("2")) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									context,
									context.getString(StarGameRhelper
											.getStringResIDByName(context,
													"length_too_length")),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// An accepted account goes to LoginButtonClickListener, built on each tap with
					// the caller's listener and run straight away with the tapped view.
					new LoginButtonClickListener(context, lemonloginCenterListener).onClick(v);
				}
			}
		});

	}

	/**
	 * Each initPopuWindow call replaces this with a new main-looper handler.
	 */
	private static Handler handler = null;

}
