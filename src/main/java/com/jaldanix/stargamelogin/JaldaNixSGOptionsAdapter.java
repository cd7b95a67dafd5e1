/*
 * Feeds a list of saved accounts into a dropdown list view, using two row layouts. getItemViewType
 * picks the layout from each entry's type string. getView then inflates or reuses the row, fills
 * it and wires its listeners. An account row shows the nickname, an icon chosen by type and a
 * delete button; tapping the name or the button posts a Message to the handler passed in. The
 * "other" row closes the popup and starts a fresh login instead. deleteItem plays a push-out
 * animation and removes the entry once it ends; swipe state in the fields is shared by every row.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.StarGameLog;
import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.ArrayList;
import java.util.Locale;

public class JaldaNixSGOptionsAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, so the adapter holds the caller's own list and a
	 * removal in deleteItem also shrinks the caller's list.
	 */
	private ArrayList<JaldaNixPerson> list = new ArrayList<JaldaNixPerson>();
	private Context context = null;
	private Handler handler;
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared by every row's touch listener; each ACTION_DOWN overwrites downX, so the swipe
	 * distance is always measured from the latest press.
	 */
	private float downX;
	private float upX;
	private Animation animation;
	/**
	 * Delete button revealed by the last swipe, kept so the next press anywhere can hide it and
	 * only one stays visible.
	 */
	private Button button;
	private View view;
	/**
	 * Must match the number of distinct values getItemViewType returns for rows, so the list
	 * recycles each layout only into its own type.
	 */
	private final  int  TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private int currentType;

	public JaldaNixSGOptionsAdapter(Context context, Handler handler,
			ArrayList<JaldaNixPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loaded once and shared by all deletions; deleteItem replaces its listener on each call.
		animation = AnimationUtils.loadAnimation(context,
				StarGameRhelper.getAnimResIDByName(context,
						"sg_login_twice_push_out"));
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A negative position reads position + 1, so -1 returns the entry at index 0.
		return list == null ? null : (position >= 0 ? list.get(position)
				: list.get(position + 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class FirstItemViewHolder {
		Button del;
		ImageView imageType;
		TextView textView;
	}

	class OthersViewHolder {
		ImageView imageType;
		TextView textView;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Entries typed "other" get the second layout and every other type gets the account
		// layout; a position past the end keeps -1, which getView sends down the "other" branch.
		int type = -1;
		// 其他类型 则为第二个类型
		if(position < list.size()){
			if (list.get(position).getType().equals("other")) {
				type = OTHERS_TYPE;
			} else {
				type = FIRST_TYPE;
			}
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//获取当前项的type
		StarGameLog.e("当前的position是："+position);
		// Stored in a field, so it only ever holds the type of the most recent getView call.
		currentType = getItemViewType(position);
		FirstItemViewHolder firstItemViewHolder = null;
		OthersViewHolder othersViewHolder = null;
		StarGameLog.e("type="+currentType);
		// The list only passes back a convertView of the same view type, which is why the getTag
		// casts below match the holder class.
		View firstItemView = convertView;
		View othersItemView = convertView;
			if(currentType == FIRST_TYPE){
				if (firstItemView == null) {
					System.out.println("firstItemView==null ");
					firstItemView = mLayoutInflater.inflate(StarGameRhelper.getLayoutResIDByName(context,
									"sg_skinlayout_root_twice_options_item"), null);
					firstItemViewHolder = new FirstItemViewHolder();
					firstItemViewHolder.imageType = firstItemView.findViewById(StarGameRhelper.getIdResIDByName(context, "ImageType"));
					firstItemViewHolder.textView = firstItemView.findViewById(StarGameRhelper.getIdResIDByName(context, "item_text"));
					firstItemViewHolder.del = firstItemView.findViewById(StarGameRhelper.getIdResIDByName(context,"delImage"));
					// With language "jp" the delete button is made visible at inflation and no
					// swipe listener is attached; in other languages it appears only after a
					// swipe.
					if(JaldaNix.getInstance().LANG.toLowerCase(Locale.US).equals("jp")){
						firstItemViewHolder.del.setVisibility(View.VISIBLE);
					}
					firstItemView.setTag(firstItemViewHolder);
				} else {
					System.out.println("firstItemView!=null ");
					firstItemViewHolder = (FirstItemViewHolder) firstItemView.getTag();

				}

				if(!JaldaNix.getInstance().LANG.toLowerCase(Locale.US).equals("jp")){
					// Attached on every bind, replacing the listener the reused row had before.
					firstItemView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							FirstItemViewHolder childViewHolder = (FirstItemViewHolder) v
									.getTag();

							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									downX = event.getX();
									System.out.println("手指按下：" + downX);
									// 显示滑动删除按钮，先把当前的进行隐藏
									if(button != null){
										button.setVisibility(View.GONE);
									}
									break;
								case MotionEvent.ACTION_UP:
									upX = event.getX();
									System.out.println("手指离开：" + upX);
									break;

								default:
									break;
							}

							// 显示删除按钮
							if (event.getAction() == MotionEvent.ACTION_UP && childViewHolder.del != null
									&& Math.abs(downX - upX) > 50) {
								// Checked on release only, against this press. For example, down
								// at 200 and up at 120 differ by 80, more than 50, so the button
								// shows and returning true consumes the touch.
								childViewHolder.del.setVisibility(View.VISIBLE);
								// Remembered so the next ACTION_DOWN can hide it.
								button = childViewHolder.del;
								view = v;
								return true;
							}

							// Returning false leaves presses and short gestures to the row's
							// normal handling.
							return false;
						}
					});
				}

				firstItemViewHolder.textView.setText(list.get(position)
						.getNick_name());
				// Only the types below set an icon; any other type leaves whatever background the
				// reused view already had.
				if (list.get(position).getType().equals("guest") || list.get(position).getType().equals("lemon")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_user_icon"));
				}
				if (list.get(position).getType().equals("sinaweibo")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_sina_icon"));
				}
				if (list.get(position).getType().equals("qqweibo")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_tencent_icon"));
				}
				if (list.get(position).getType().equals("facebook")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_facebook_icon"));
				}
				if (list.get(position).getType().equals("twitter")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_twitter_icon"));
				}
				if (list.get(position).getType().equals("googleplus")) {
					firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_google_icon"));
				}
				firstItemViewHolder.textView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The position is captured when the row is bound; the handler gets
								// what = 1 and the index under "selIndex" to pick that account.
								Message msg = new Message();
								Bundle b = new Bundle();// 存放数据
								b.putInt("selIndex", position);
								msg.setData(b);
								msg.what = 1;
								handler.sendMessage(msg);
							}
						});

				//设置删除按钮的背景图片
				firstItemViewHolder.del.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "sg_delete"));
				// The delete button posts what = 2 with "delIndex"; the adapter removes nothing
				// here, leaving that to the handler, for example through deleteItem.
				firstItemViewHolder.del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message msg = new Message();
								Bundle b = new Bundle();// 存放数据
								b.putInt("delIndex", position);
								msg.setData(b);
								msg.what = 2;
								handler.sendMessage(msg);
							}
						});

			}else{

				// The "other" row has no delete button and no swipe handling.
				if (othersItemView == null) {
					System.out.println("othersItemView==null ");
					othersItemView = mLayoutInflater.inflate(StarGameRhelper.getLayoutResIDByName(context,
									"sg_skinlayout_root_twice_options_other_item"), null);
					othersViewHolder = new OthersViewHolder();
					othersViewHolder.imageType = othersItemView.findViewById(StarGameRhelper.getIdResIDByName(context, "ImageType"));
					othersViewHolder.textView = othersItemView.findViewById(StarGameRhelper.getIdResIDByName(context,"item_text"));
					othersItemView.setTag(othersViewHolder);

				} else {
					System.out.println("othersItemView!=null ");
					System.out.println("222 getClass="+othersItemView.getTag().getClass().toString());
					othersViewHolder = (OthersViewHolder) othersItemView.getTag();
				}
				if (othersViewHolder.textView != null) {
					othersViewHolder.textView
							.setText(JaldaNixSGLanguageManage
									.LemonGameLanguageLoginOtherAccount(context));
				}
				// The text and the icon do the same thing: close the selection popup, post
				// DIALOG_DISMISS with the dialog to the global handler, then start a new login
				// with the login center's listener.
				othersViewHolder.textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JaldaNixSGLoginCenterTwice.selectPopupWindow.dismiss();
								Message message = new Message();
								message.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								message.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(message);
								JaldaNixSGLogin.LemonGameLemonlogin(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener);
							}
						});


				othersViewHolder.imageType
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JaldaNixSGLoginCenterTwice.selectPopupWindow.dismiss();
								Message message = new Message();
								message.what = JaldaNixHandlerMessageNum.DIALOG_DISMISS;
								message.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(message);
								JaldaNixSGLogin.LemonGameLemonlogin(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener);
							}
						});
			}

		// Returns the view that matches the branch taken above; both started as the same
		// convertView.
		if(currentType == FIRST_TYPE){
			return firstItemView;
		}else{
			return othersItemView;
		}

	}

	/**
	 * Removal waits for the animation to end, so the row slides out before the data changes;
	 * notifyDataSetChanged then redraws. For example, deleting position 1 of 3 leaves 2 entries,
	 * and the former index 2 becomes index 1.
	 */
	public void deleteItem(View view, final int position) {
				//动画效果
				view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						//更新
				        list.remove(position);
				        notifyDataSetChanged();
					}
				});
	}

}
