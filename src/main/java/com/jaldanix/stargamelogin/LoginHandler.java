/*
 * Handles messages for the second login screen's saved-account list, running on whatever Looper it
 * is given, and changes only the static fields and views held by JaldaNixSGLoginCenterTwice.
 * Message 1 selects an account, and message 2 deletes one after the user confirms. Selecting
 * copies that account's fields into the shared person_* and editText_userid statics, sets the icon
 * and rewires the register button. Deleting removes the account from both database tables and from
 * the list, selects entry 0 if the shown account is gone, and reopens the first login screen once
 * a single account remains.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.resource.StarGameRhelper;
import com.common.view.JaldaNixDialogUtil;
import com.common.view.JaldaNixDialogUtil.DialogCallBack;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

class LoginHandler extends Handler{
	/**
	 * Used to resolve drawable IDs and localized strings, and handed on to the dialog utility and
	 * the mobile registration flow.
	 */
	private final Context context;

	/**
	 * Because handleMessage changes views, the looper passed in has to be the UI thread's looper.
	 */
	LoginHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			// This has to be a valid index into mOriginalValues, or the get calls below throw.
			int selIndex = data.getInt("selIndex");
			
			JaldaNixSGLoginCenterTwice.lemontextView.setText(JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getNick_name());//设置内容
			JaldaNixSGLoginCenterTwice.person_type = JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getType();
			JaldaNixSGLoginCenterTwice.person_nick = JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getNick_name();
			JaldaNixSGLoginCenterTwice.person_name = JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getName();
			JaldaNixSGLoginCenterTwice.person_pwd = JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getPwd();
			// Keeps the selected account's user id, which the delete branch compares against to
			// tell whether the shown account is the one being removed.
			JaldaNixSGLoginCenterTwice.editText_userid = JaldaNixSGLoginCenterTwice.mOriginalValues.get(selIndex).getUser_id();
			
			// The popup is closed through the global handler with POPUPWINDOW_DISMISS, and the
			// popup itself goes in obj so that handler knows which one to close.
			Message msgx = new Message();
			msgx.what = JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS;
			msgx.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
			JaldaNix.LemonGameHandler.sendMessage(msgx);

			JaldaNixSGLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
			// These checks are independent, and person_type must be non-null here. "lemon" and
			// "guest" share sg_user_icon, and a type matching none of them leaves the previous
			// icon in place.
			if(JaldaNixSGLoginCenterTwice.person_type.equals("lemon")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_user_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("guest")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_user_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_sina_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_tencent_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("facebook")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_facebook_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_icon"));
			}
			if(JaldaNixSGLoginCenterTwice.person_type.equals("googleplus")){
				JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_google_icon"));
			}
			
			// The guest, facebook, googleplus and twitter types get the bind-account label. Every
			// other type, such as lemon, sinaweibo or qqweibo, gets white register text.
			if(JaldaNixSGLoginCenterTwice.person_type.equals("guest") || JaldaNixSGLoginCenterTwice.person_type.equals("facebook") || JaldaNixSGLoginCenterTwice.person_type.equals("googleplus") || JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
				JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context,
						JaldaNixSGLoginCenterTwice.btnUserRegister);
			}else{
				JaldaNixSGLoginCenterTwice.btnUserRegister.setTextColor(Color.WHITE);
				JaldaNixSGLoginCenterTwice.btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
			}
			
			// The listener is replaced on each selection so the button matches the current
			// account. It reads the person_* statics when clicked, not when it is set, so a later
			// selection also changes what it sends.
			if(JaldaNixSGLoginCenterTwice.person_type.equals("guest") || JaldaNixSGLoginCenterTwice.person_type.equals("facebook") || JaldaNixSGLoginCenterTwice.person_type.equals("googleplus") || JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
				JaldaNixSGLoginCenterTwice.btnUserRegister.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The login dialog is dismissed before the mobile flow opens.
						Message msg = new Message();
						msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
						msg.obj = JaldaNixSGLoginCenterTwice.dialog;
						JaldaNix.LemonGameHandler.sendMessage(msg);

						// This local variable has the same name as its class, so the class name
						// cannot be used as a type inside this block.
						JaldaNixPerson JaldaNixPerson = new JaldaNixPerson();
						JaldaNixPerson.setType(JaldaNixSGLoginCenterTwice.person_type);
						JaldaNixPerson.setPwd(JaldaNixSGLoginCenterTwice.person_pwd);
						JaldaNixPerson.setUser_id(JaldaNixSGLoginCenterTwice.editText_userid);
						// useBindType passes the current type, password and user id, so the mobile
						// flow binds a number to the existing account.
						JaldaNixSGMobileMain.MobileMain(context,
								JaldaNixSGLoginCenter.ilemonLoginCenterListener,
								JaldaNixSGMobileMain.useBindType,
								JaldaNixPerson);
					}
				});
			}else{
				//通过手机号码注册
				JaldaNixSGLoginCenterTwice.btnUserRegister.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Message msg = new Message();
						msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
						msg.obj = JaldaNixSGLoginCenterTwice.dialog;
						JaldaNix.LemonGameHandler.sendMessage(msg);

						// An empty person with useRegistType starts a new registration by mobile
						// number.
						JaldaNixPerson JaldaNixPerson = new JaldaNixPerson();
						JaldaNixSGMobileMain.MobileMain(context,
								JaldaNixSGLoginCenter.ilemonLoginCenterListener,
								JaldaNixSGMobileMain.useRegistType,
								JaldaNixPerson);
					}
				});
			}
			break;
		case 2:
			// Nothing is deleted until the user confirms, which is when exectEvent runs.
			JaldaNixDialogUtil.getInstance().showDialog(
					context,
					JaldaNixSGLanguageManage.LemonGameLanguageDelTitle(context),
					new DialogCallBack() {
						@Override
						public void exectEvent() {

							JaldaNixProgressDialogUtil.getInstance()
									.stopProgressDialog();
							// delIndex is read at confirmation time from the Bundle that the
							// callback captured.
							int delIndex = data.getInt("delIndex");
							StarGameLog.i("要删除的对应userid："
									+ JaldaNixSGLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
							// The account is removed from both tables by user id, so it is gone
							// from both saved lists.
							JaldaNix.db.delete_lemonaccount(JaldaNixSGLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
							JaldaNix.db.delete_lemonaccountTwice(JaldaNixSGLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
							
							// When the deleted account is the one on screen, the text and type are
							// cleared, and the empty-text check below then picks a replacement.
							if(JaldaNixSGLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id().equals(JaldaNixSGLoginCenterTwice.editText_userid)){
								JaldaNixSGLoginCenterTwice.lemontextView.setText("");
								JaldaNixSGLoginCenterTwice.person_type = null;
							}
							
							// The list entry is removed only after the get(delIndex) calls above,
							// which still need it. The adapter is then told to refresh.
							JaldaNixSGLoginCenterTwice.mOriginalValues.remove(delIndex);
							JaldaNixSGLoginCenterTwice.optionsAdapter.notifyDataSetChanged();
							

							// This falls back to entry 0, so the list must not be empty here.
							// Example: list [A,B,C] showing B; deleting index 1 leaves [A,C] and
							// selects A.
							if((JaldaNixSGLoginCenterTwice.lemontextView.getText().equals("") || TextUtils.isEmpty(JaldaNixSGLoginCenterTwice.lemontextView.getText()))){

								JaldaNixSGLoginCenterTwice.person_nick = JaldaNixSGLoginCenterTwice.mOriginalValues.get(0).getNick_name();
								JaldaNixSGLoginCenterTwice.person_type = JaldaNixSGLoginCenterTwice.mOriginalValues.get(0).getType();
								JaldaNixSGLoginCenterTwice.person_name = JaldaNixSGLoginCenterTwice.mOriginalValues.get(0).getName();
								JaldaNixSGLoginCenterTwice.person_pwd = JaldaNixSGLoginCenterTwice.mOriginalValues.get(0).getPwd();
								JaldaNixSGLoginCenterTwice.editText_userid = JaldaNixSGLoginCenterTwice.mOriginalValues.get(0).getUser_id();
								
								JaldaNixSGLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
								JaldaNixSGLoginCenterTwice.lemontextView.setText(JaldaNixSGLoginCenterTwice.person_nick);
								
								Message msg = new Message();
								msg.what = JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS;
								msg.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
								JaldaNix.LemonGameHandler.sendMessage(msg);
								
								
								// These are the same icon rules as on selection, applied to the
								// new entry 0.
								if(JaldaNixSGLoginCenterTwice.person_type.equals("lemon")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("guest")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_sina_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_tencent_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("facebook")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_facebook_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_icon"));
								}
								if(JaldaNixSGLoginCenterTwice.person_type.equals("googleplus")){
									JaldaNixSGLoginCenterTwice.EditTextImage.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_google_icon"));
								}
								
								// Same label rule as on selection: the bind label for guest,
								// facebook, googleplus and twitter, and the register text for the
								// other types.
								if(JaldaNixSGLoginCenterTwice.person_type.equals("guest") || JaldaNixSGLoginCenterTwice.person_type.equals("facebook") || JaldaNixSGLoginCenterTwice.person_type.equals("googleplus") || JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
									JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context,
											JaldaNixSGLoginCenterTwice.btnUserRegister);
								}else{
									JaldaNixSGLoginCenterTwice.btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
								}
								
								// The listener is rewired as on selection, so clicks act for the
								// account that replaced the deleted one.
								if(JaldaNixSGLoginCenterTwice.person_type.equals("guest") || JaldaNixSGLoginCenterTwice.person_type.equals("facebook") || JaldaNixSGLoginCenterTwice.person_type.equals("googleplus") || JaldaNixSGLoginCenterTwice.person_type.equals("twitter")){
									JaldaNixSGLoginCenterTwice.btnUserRegister.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											

											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg);

											JaldaNixPerson JaldaNixPerson = new JaldaNixPerson();
											JaldaNixPerson.setType(JaldaNixSGLoginCenterTwice.person_type);
											JaldaNixPerson.setPwd(JaldaNixSGLoginCenterTwice.person_pwd);
											JaldaNixPerson.setUser_id(JaldaNixSGLoginCenterTwice.editText_userid);
											JaldaNixSGMobileMain.MobileMain(context,
													JaldaNixSGLoginCenter.ilemonLoginCenterListener,
													JaldaNixSGMobileMain.useBindType,
													JaldaNixPerson);
										}
									});
								}else{
									//通过手机号码注册
									JaldaNixSGLoginCenterTwice.btnUserRegister.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
											msg.obj = JaldaNixSGLoginCenterTwice.dialog;
											JaldaNix.LemonGameHandler.sendMessage(msg);

											JaldaNixPerson JaldaNixPerson = new JaldaNixPerson();
											JaldaNixSGMobileMain.MobileMain(context,
													JaldaNixSGLoginCenter.ilemonLoginCenterListener,
													JaldaNixSGMobileMain.useRegistType,
													JaldaNixPerson);
										}
									});
								}
								
							}
							
							StarGameLog.i("列表长度："+JaldaNixSGLoginCenterTwice.mOriginalValues.size());
							
							// With one account left, the popup and dialog are closed and the first
							// login screen takes over. Example: two saved accounts, delete one,
							// size becomes 1, switch.
							if(JaldaNixSGLoginCenterTwice.mOriginalValues.size()==1){
								Message msgPopupwindow = new Message();
								msgPopupwindow.what = JaldaNixHandlerMessageNum.POPUPWINDOW_DISMISS;
								msgPopupwindow.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
								JaldaNix.LemonGameHandler.sendMessage(msgPopupwindow);
								
								Message msg = new Message();
								msg.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								msg.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(msg);
							
								JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
									JaldaNixSGLoginCenter.ilemonLoginCenterListener);
							}
						}
					});
			break;

		// Any other message code is ignored.
		default:
			break;
		}
	}

}
