/*
 * Runs one Google Play in-app billing v3 purchase of a single product ID and then reports it to
 * the game server. googleInAppPurchasev3 resolves a public key, builds an IabHelper, and chains
 * its asynchronous callbacks: setup, then an inventory query for that SKU, then either consuming
 * an already owned unconsumed purchase or launching the purchase flow and consuming its result.
 * Each successful consumption ends in LemonGameGooglePlayV3_ConsumeFinish, which posts the order
 * to the server and relays the answer to the caller's listener. The static helper and price fields
 * are shared across these callbacks, so the price fields set during the inventory query are the
 * ones later posted.
 */
package com.jaldanix.android.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.resource.StarGameRhelper;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.db.sqlite.JaldaNixDBHelper;
import com.listener.IGoogleInAppPurchaseV3Listener;
import com.listener.IRequestListener;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.iap.googleinapp.googleverify.JaldaNixGooglePurchaseVerify;
import com.jaldanix.android.iap.googleinapp.paymark.JaldaNixPurchasePayMark;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Inventory;
import com.jaldanix.android.iap.googleinapp.util.Purchase;
import com.jaldanix.android.iap.googleinapp.util.SkuDetails;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/** Google Play in-app billing v3 payment flow. */
public class JaldaNixGoogleInAppPurchaseV3 extends Activity  
{        
	/**
	 * Shared helper for the current purchase. It is replaced on every googleInAppPurchasev3 call,
	 * and the callbacks read it back, returning early if it has become null.
	 */
	public static IabHelper mHelper;
	
	/**
	 * Price data filled in by the inventory callback and read later by both consume callbacks and
	 * by the server post. If the SKU has no details, the values left by an earlier call remain; on
	 * a first call they are null or 0.
	 */
	static String pay_currency;
	static String pay_amount;
	static int amount;
	
	/**
	 * Entry point for one purchase. The context is cast to Activity on many paths, so callers must
	 * pass an Activity. That activity is finished on setup, query, purchase and consume failures
	 * and after the server reply. googleplayv3Listener receives code 1 only for setup and query
	 * failures; the later stages report through JaldaNix.googleplayv3Listener instead.
	 */
	public static void googleInAppPurchasev3(final Context context, final String productId, final String pay_ext, final String serverId, final IGoogleInAppPurchaseV3Listener googleplayv3Listener) 
	{
		try                                                               
		{
			StarGameLog.i("开始调用googleInAppPurchasev3()方法");
			
			StarGameLog.i("Creating IAB helper."+ productId);
			
			// The SQLite lookup runs only when no key is loaded yet and a database exists.
			// Otherwise the key already held in JaldaNixAdstrack is used as is, which may be null.
			if(JaldaNixAdstrack.google_play_key != null || JaldaNix.db == null)
			{
				StarGameLog.i("从网络取googleplay对应的数据");
			    StarGameLog.i("从网络取googleplay对应的数据："+JaldaNixAdstrack.google_play_key);
			}
			else
			{
				// The stored row is read only when isHaveColumn returns false for the googleplay
				// channel of the segment. Its "number1" entry becomes the key for this and later
				// calls.
				if(!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplay_channel))
				{
					StarGameLog.i("sqlite中有googleplay对应的数据");
				    HashMap<String, String> anyvalue_googleConfig = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplay_channel);
				    JaldaNixAdstrack.google_play_key = anyvalue_googleConfig.get("number1").toString();
				    StarGameLog.i("从数据库取googleplay数据："+anyvalue_googleConfig.get("number1").toString());
				}
			}
			StarGameLog.i("google_play_key:"+JaldaNixAdstrack.google_play_key);
			
			// The helper is built with whatever key the steps above produced and must finish
			// startSetup before any query, purchase or consume call.
			mHelper = new IabHelper(context, JaldaNixAdstrack.google_play_key);//默认码 key
			
			// enable debug logging (for a production application, you should set this to false).  
			mHelper.enableDebugLogging(true);
			
			StarGameLog.i("Starting setup.");
			
			StarGameLog.i("Starting setup mHelper:"+mHelper);
			
			StarGameLog.i("Starting setup context:"+context);
			
			// Everything after this runs inside the setup callback; the calling method returns
			// before any billing result is known.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(IabResult result)
				{
					StarGameLog.i("Setup finished."+ productId);
					// On setup failure the caller gets code 1, the progress dialog is closed and
					// the activity ends, and no query is attempted.
					if (!result.isSuccess()) 
					{
						// Oh noes, there was a problem.
						googleplayv3Listener.onComplete(1,"支付初始化失败");
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						((Activity) context).finish();
						StarGameLog.i("Problem setting up in-app billing:" + result);
						return;
					}
					if(JaldaNixGoogleInAppPurchaseV3.mHelper != null)
					{
						// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
						StarGameLog.i("Setup successful. Querying inventory."+ productId);
						
						// Only the requested product is put in the query list, so the inventory
						// holds details and purchase data for at most this one SKU.
						final ArrayList<String> moreSkus = new ArrayList<String>();
						moreSkus.add(productId);
						mHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() 
						{
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
							{
								// Null checks on mHelper inside these callbacks let the flow stop
								// quietly if the helper was cleared while the query was pending.
								StarGameLog.i("Query inventory finished." + productId);
								StarGameLog.i("Query inventory finished." + inventory);
								// Have we been disposed of in the meantime? If so, quit.
								if (JaldaNixGoogleInAppPurchaseV3.mHelper == null) 
									return;
								// Is it a failure?
								if (result.isFailure()) 
								{
									// handle error
									StarGameLog.i("Query inventory finished."+ productId +",data"+ result);
									// A failed query is reported on the parameter listener with
									// code 1 before the activity ends.
									googleplayv3Listener.onComplete(1,"查询失败");
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									((Activity) context).finish();
									return;
								}
								StarGameLog.i("Query inventory was successful--."+ productId);
								
								// 查询商品的购买记录与价格信息
								String cocostudio_sku = productId;
								
								// A non-null purchase here means Google still holds an unconsumed
								// purchase of this SKU. That purchase is consumed and reported
								// again instead of opening a new payment.
								Purchase myPurchase = null;// 第一次支付时myPurchase为null，第二次（补单）时不为null
								//1.查询是否有未消耗的购买
								if (inventory.hasPurchase(cocostudio_sku))
								{
									myPurchase = inventory.getPurchase(cocostudio_sku);
									StarGameLog.i(" myPurchase:"+myPurchase);
									
									if(myPurchase!=null)
									{
									    StarGameLog.i("Query inventory was successful myPurchase=====");
									    StarGameLog.i(" myPurchase.itemType():"+myPurchase.getItemType());
									    StarGameLog.i(" myPurchase.getOrderId():"+myPurchase.getOrderId());
									    StarGameLog.i(" myPurchase.getOriginalJson():"+myPurchase.getOriginalJson());
									    StarGameLog.i(" myPurchase.getPurchaseState():"+myPurchase.getPurchaseState());
									    StarGameLog.i(" myPurchase.getPurchaseTime():"+myPurchase.getPurchaseTime());
									    StarGameLog.i(" myPurchase.getSku():"+myPurchase.getSku());
									    StarGameLog.i(" myPurchase.getToken():"+myPurchase.getToken());
									    StarGameLog.i(" myPurchase.getSignature():"+myPurchase.getSignature());
									    StarGameLog.i(" myPurchase.getPackageName():"+myPurchase.getPackageName());
									    StarGameLog.i(" myPurchase.getDeveloperPayload():"+myPurchase.getDeveloperPayload());
									}
								}
								
								//2.产品信息的查询
								if (inventory.hasDetails(cocostudio_sku)) // cocostudio_sku的产品是否有详情
								{
									SkuDetails skuDetails;
									skuDetails = inventory.getSkuDetails(cocostudio_sku); // 获取商品的详细信息
									
									StarGameLog.i("skuDetails my:"+skuDetails);
									if(skuDetails!=null)
									{
										StarGameLog.i("Query inventory was successful skuDetails=====");
										
										StarGameLog.i("skuDetails.getDescription():"+skuDetails.getDescription());
										StarGameLog.i("skuDetails.getPrice():"+skuDetails.getPrice());
										StarGameLog.i("skuDetails.getSku():"+skuDetails.getSku());
										StarGameLog.i("skuDetails.getTitle():"+skuDetails.getTitle());
										StarGameLog.i("skuDetails.getType():"+skuDetails.getType());
										StarGameLog.i("skuDetails.getType():"+skuDetails.getType());
										StarGameLog.i("skuDetails.getPriceCurrencyCode():"+skuDetails.getPriceCurrencyCode());
										StarGameLog.i("skuDetails.getPriceAmountMicros():"+skuDetails.getPriceAmountMicros());// 支付的金额，以micro-units为单位
										// Price fields are set before either consume path starts,
										// because both consume callbacks and the server post read
										// them.
										pay_currency = skuDetails.getPriceCurrencyCode();
										amount = skuDetails.getPriceAmountMicros();
										// Micros are divided by one million to get the decimal
										// price: for example, 1990000 micros gives the string
										// "1.99". The micros value passes through the int field
										// amount before the division.
										pay_amount = Double.toString(amount/1000000.0);
					    			}
								}
							    
								//3.已有未消耗的订单（补单），直接消耗
								if (myPurchase != null && verifyDeveloperPayload(myPurchase))
								{
									// flagEndAsync is called before starting a new async operation
									// so the helper accepts another call while still inside the
									// query callback.
									if (mHelper != null) 
										mHelper.flagEndAsync();
									
									// Consumes the pending purchase taken again from the
									// inventory; verifyDeveloperPayload accepts every purchase, so
									// this branch runs whenever one exists.
									mHelper.consumeAsync(inventory.getPurchase(cocostudio_sku),	new IabHelper.OnConsumeFinishedListener()
									{
										public void onConsumeFinished(Purchase purchase,
												IabResult result)
										{
											StarGameLog.i("Consumption finished. Purchase: "+ purchase +", result: "+ result);
											
											// Pay-mark and purchase-log records are written from
											// the consume callback before the result is checked,
											// so they are recorded even when consumption fails.
											JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext, pay_amount, pay_currency, serverId, purchase);
											// Funtion: 充值信息埋点数据统计
											JaldaNix.instanceManage.LemonGamePurchaseLogManage(context, pay_ext, pay_amount, pay_currency, serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());
											
											// The success check runs only while the helper still
											// exists; if it has been cleared, the server is not
											// notified and the dialog stays open.
											if (mHelper == null) return;
											if (result.isSuccess()) 
											{
												// Only a successful consume reaches the server
												// notification, which also closes the dialog and the
												// activity.
												LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);
											}
											else 
											{
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
												((Activity) context).finish();
												StarGameLog.i("Consumption error.");
											}
											StarGameLog.i("End consumption flow.");
										}
									});
								}
								
								//4.没有未消耗的订单，发起支付
								if(myPurchase == null)
								{
									// Reached only when no unconsumed purchase was found, so
									// exactly one of the consume and purchase branches runs per
									// query.
									if (mHelper != null) 
										mHelper.flagEndAsync();
									
									//Priority: 弹出支付窗口启动器
									mHelper.launchPurchaseFlow((Activity)context, productId, 10001,
								            new IabHelper.OnIabPurchaseFinishedListener() 
								            {
												// Result of the Google payment sheet. On success the
												// purchase is first sent to adPurchase, then checked
												// and consumed; a failure ends the flow without
												// consuming.
												public void onIabPurchaseFinished(IabResult result, Purchase purchase)
												{
													StarGameLog.i("Purchase finished: " + result + ", purchase: " + purchase);
													// if we were disposed of in the meantime, quit.
													if (JaldaNixGoogleInAppPurchaseV3.mHelper == null) return;
													
													if(result.isSuccess())
													{
														//Funtion: Adjust
														adPurchase(context,productId,pay_currency,pay_amount,amount);
													}
													else if (result.isFailure()) 
													{
														// Failures here are reported through the static
														// JaldaNix listener, not the googleplayv3Listener
														// parameter, and a localized toast is shown.
														JaldaNix.googleplayv3Listener.onComplete(1, result+"");
														JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "get_skudetails_error")));
														JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
														((Activity) context).finish();
														return;
													}
													// Because verifyDeveloperPayload always returns
													// true, this return is never taken with the current
													// check.
													if (!verifyDeveloperPayload(purchase))
													{
														StarGameLog.i("!verifyDeveloperPayload(purchase)");
														return;
													}
													else
													{
														StarGameLog.i("Purchase successful.");
														StarGameLog.i("sku:"+ purchase.getSku());
														StarGameLog.i("token:"+ purchase.getToken());
														StarGameLog.i("json:"+ purchase.getOriginalJson());
														StarGameLog.i("orderid:"+ purchase.getOrderId());
														StarGameLog.i("Purchase successful finish.");
														// Consumption starts only when the returned SKU
														// matches the requested product ID; otherwise the
														// callback ends with the dialog still open.
														if (purchase.getSku().equals(productId))
														{
															// 消耗已购买的商品
															StarGameLog.i("Purchase. Starting consumption.");
															
															// Consuming right after the purchase lets the same
															// product be bought again, which fits repeatable
															// items.
															mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
															{
																public void onConsumeFinished(Purchase purchase, IabResult result) 
																{
																	StarGameLog.i("Consumption finished. Purchase: " + purchase + ", result: " + result);
																	StarGameLog.i("sku:"+ purchase.getSku());
																	StarGameLog.i("token:"+ purchase.getToken());
																	StarGameLog.i("json:"+ purchase.getOriginalJson());
																	StarGameLog.i("orderid:"+ purchase.getOrderId());
																	StarGameLog.i("consumAsync successful finish.");
																    // As in the pending-purchase branch, the tracking
																    // records are written before the consume result is
																    // looked at.
																    JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext, pay_amount, pay_currency, serverId, purchase);
																    // Funtion: 充值信息埋点数据统计
																    JaldaNix.instanceManage.LemonGamePurchaseLogManage(context, pay_ext, pay_amount, pay_currency, serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());
																    
																    // The same helper-cleared check as the other consume
																    // path; the server is notified only on success.
																    if (mHelper == null) return;
																	if (result.isSuccess())
																	{
																		LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);
																	} 
																	else 
																	{
																		// handle error
																		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
																		((Activity) context).finish();
																		StarGameLog.i("Consumption error.");
																	}
																	StarGameLog.i("End consumption flow.");
																}
															});
														}
													}
												}
								            }, "");
								}
							}
						});
					}
				}
			});
		}
		catch(IllegalStateException e)
		{
			// Catches exceptions thrown while building the helper and starting setup. It closes
			// the dialog and ends the activity unless the activity is already finishing; no
			// listener is notified.
			e.printStackTrace();
			StarGameLog.i("google支付出现异常...1");
			if(context!=null && !((Activity)context).isFinishing())
			{
			    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			    ((Activity)context).finish();
		    }
		}
   		catch(Exception e)
		{
			e.printStackTrace();
			StarGameLog.i("google支付出现异常...2");
			if(context!=null && !((Activity)context).isFinishing())
			{
			    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			    ((Activity)context).finish();
		    }
		}
	}    
	
	/** Reads the developer payload of a purchase; every payload is accepted. */
    static boolean verifyDeveloperPayload(Purchase p) 
    {
    	// The payload is read but not compared with anything.
    	p.getDeveloperPayload();
    	return true;
    }
    
    /**
	 * 统计adPurchase
	 */
	public static void adPurchase(Context context,String itemId,String pay_currency,String pay_amount ,int amount)
	{
		StarGameLog.i("JaldaNixAD商品ID："+itemId);
        StarGameLog.i("JaldaNixAD货币类型："+pay_currency);
        StarGameLog.i("JaldaNixAD货币钱数："+pay_amount);
			
       // Forwards only the decimal amount string and currency to the ad tracker; the item ID and
       // micros amount are only logged or unused.
       JaldaNixADFunction.AdjustPurchase(pay_amount, pay_currency);
	}
	
	// Funtion: 支付方式最后步骤，通知服务器
	static void LemonGameGooglePlayV3_ConsumeFinish(final Context context,final String serverId,final Purchase purchase,final String pay_ext) 
	{                                          
		StarGameLog.i("Consumption successful. Provisioning.");
		
		// The server request combines login and game identifiers from JaldaNix, the caller's
		// pay_ext and server ID, the static price fields, and the Google order data (SKU, package,
		// order ID, purchase token).
		Bundle params = new Bundle();
		params.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
		params.putString("udid2", JaldaNix.LMGoogleID);
		params.putString("product_id", JaldaNix.GAME_ID);
		params.putString("cpsid", JaldaNix.UNION_ID);// 渠道号
		params.putString("game_code", JaldaNix.GAMECODE);
		params.putString("v", "Android1.2");
		params.putString("sign", JaldaNix.LOGIN_AUTH_TOKEN);

		params.putString("pay_ext", pay_ext);
		params.putString("domain", JaldaNixURLMessage.domain_mobPay);
		params.putString("cid", "13");
		// pay_amount and pay_currency come from the static fields set during the most recent
		// inventory query, not from the purchase object.
		params.putString("pay_amount", pay_amount);
		params.putString("pay_currency", pay_currency);
		params.putString("server_id", serverId);
		params.putString("item",purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());
		
		StarGameLog.i("2222222222");
		
		StarGameLog.e("uid:"+JaldaNix.LOGIN_AUTH_USERID);
		StarGameLog.e("product_id:"+JaldaNix.GAME_ID);
		StarGameLog.e("union_id:"+JaldaNix.UNION_ID);
		StarGameLog.e("game_code:"+JaldaNix.GAMECODE);
		StarGameLog.e("sdk:Android1.2");
		StarGameLog.e("server_id:"+serverId);
		StarGameLog.e("item:"+purchase.getSku());
		StarGameLog.e("package_name:"+purchase.getPackageName());
		StarGameLog.e("orderId:"+purchase.getOrderId());
		StarGameLog.e("token:"+purchase.getToken());
		
		try 
		{
			// The POST runs asynchronously. Only onComplete closes the dialog and the activity;
			// the IO, file-not-found and malformed-URL callbacks only print the stack trace.
			JaldaNix.getInstance().asyncRequest(JaldaNixURLMessage.GOOGLEPLAYV3_CALLBACK_URL, params, "POST",
			new IRequestListener() {
					@Override
					public void onComplete(int code, String msg, String data)
					{
						// The dialog and the activity are closed before the code is checked, so
						// every server answer ends the screen, whatever the result.
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						((Activity) context).finish();
						
						try 
						{
							StarGameLog.i("code:"+code);
							StarGameLog.i("msg:"+msg);
							// Code 0 means success and is reported as code 0. Codes 104 and 105
							// report a receipt check failure and trigger a separate verification
							// with SKU, package and token. Any other code is reported as a general
							// payment failure, all through the static JaldaNix listener.
							if (code == 0) 
							{
								JaldaNix.googleplayv3Listener.onComplete(0, "支付成功");
								
								if(context!=null)
								{
								    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								    ((Activity)context).finish();
							    }
							} 
							else if (code == 104 || code == 105)
							{
								// The re-verification call receives only the Google purchase data,
								// not the order's pay_ext or server ID.
								JaldaNix.googleplayv3Listener.onComplete(1, "验证票据失败");
								// 票据验证失败时重新校验购买
								JaldaNixGooglePurchaseVerify.LemonGameGooglePurchaseVerify(purchase.getSku(),purchase.getPackageName(),purchase.getToken());
							}	
							else
							{
								JaldaNix.googleplayv3Listener.onComplete(1, "支付失败");
							}
						} 
						catch (Exception e)  
						{
							StarGameLog.e("google支付出现异常...3");
							e.printStackTrace();
						} 
					}
					
					// On transport errors none of the listeners is called and the activity is not
					// finished, so the caller receives no result.
					public void onIOException(IOException e) 
					{
						e.printStackTrace();
					}
					public void onFileNotFoundException(FileNotFoundException e) 
					{
						e.printStackTrace();
					}
					public void onMalformedURLException(MalformedURLException e) 
					{
						e.printStackTrace();
					}
				});
		} 
		catch (Exception e) 
		{
			StarGameLog.e("google支付出现异常...4");
			e.printStackTrace();
		}   
	}            
}
