package com.jaldanix.android.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {

	private final String itemType;
	private final JSONObject json;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		this.json = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getType() {
		return json.optString("type", itemType);
	}

	public String getPrice() {
		return json.optString("price");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}

	/** The price in millionths of the currency unit. */
	public int getPriceAmountMicros() {
		return (int) json.optLong("price_amount_micros");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
