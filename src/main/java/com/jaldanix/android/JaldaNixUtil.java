package com.jaldanix.android;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP and text helpers of the SDK.
 */
public class JaldaNixUtil {

	/** The bundle's strings as a form: key=value pairs, URL-encoded, joined by '&'. */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/** MD5 of the UTF-8 text as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the parameters to the URL, in the query for GET and as a form body otherwise, and
	 * returns the answer's text. An empty charset means UTF-8.
	 */
	public static String openUrl(String url, String method, Bundle params, String charset) throws IOException {
		String encoding = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
		String form = encodeUrl(params);
		if ("GET".equals(method) && form.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + form;
		}
		return send(url, method, form, encoding);
	}

	/** Sends the body (a form, not sent for GET) to the URL and returns the answer's text in the encoding. */
	public static String send(String url, String method, String body, String encoding) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		if (!"GET".equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(encoding));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			return answer.toString(encoding);
		} finally {
			conn.disconnect();
		}
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
