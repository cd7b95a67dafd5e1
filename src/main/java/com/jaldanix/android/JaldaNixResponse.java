package com.jaldanix.android;

import org.json.JSONObject;

/**
 * A platform reply sent without a ticket: {"code": ..., "msg": ..., "data": ...}. A reply that
 * cannot be read has code -1.
 */
public class JaldaNixResponse {

	private int code = -1;
	private String message = "";
	private String data = "";

	public JaldaNixResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("code");
			message = json.optString("msg");
			data = json.optString("data");
		} catch (Exception e) {
			message = String.valueOf(e.getMessage());
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
