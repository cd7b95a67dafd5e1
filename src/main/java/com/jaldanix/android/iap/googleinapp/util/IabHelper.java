package com.jaldanix.android.iap.googleinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) through the store's billing service: set up, query the
 * user's purchases and the products' details, buy, read the buy result, consume. Purchases must
 * carry the store's signature, checked with the app's public key.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;

	private final Context context;
	private final String signatureBase64;
	private final Handler main = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection connection;
	private boolean debug;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	/** Binds the store's billing service; the listener hears whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				log("setup response " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}

	public void dispose() {
		if (connection != null && service != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/** Marks an asynchronous operation as over, so that the next may start. */
	public void flagEndAsync() {
		log("end async");
	}

	/** Reads the user's purchases and, when asked, the details of the SKUs given, off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; data != null && i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
							}
						}
					}
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
						Bundle ask = new Bundle();
						ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, ask);
						response = details.getInt("RESPONSE_CODE");
						ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
						for (int i = 0; list != null && i < list.size(); i++) {
							inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, list.get(i)));
						}
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
							: "Error refreshing inventory.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
				}
				final IabResult done = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(done, inventory);
					}
				});
			}
		}).start();
	}

	/** Opens the store's buy screen for the SKU; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to send intent."), null);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Reads the store's answer to the buy screen; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not made"), null);
			return true;
		}
		if (purchaseData == null || !verify(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/** Consumes the purchase off the main thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming");
				}
				final IabResult done = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}

	private boolean verify(String signedData, String signature) {
		if (TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("signature check failed: " + e);
			return false;
		}
	}
}
