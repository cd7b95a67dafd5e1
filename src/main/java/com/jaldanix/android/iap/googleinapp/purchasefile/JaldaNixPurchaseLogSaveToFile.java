/*
 * Formats purchase records, appends them to dated log files and posts a log file to a server as a
 * multipart upload. createFileName and checkTodayDate derive today's file name and date prefix
 * from the clock. readStrFromGooglePlayConsume builds one text line from the purchase fields and
 * JaldaNix globals, saveToFile appends that line, getInfoFromFile reads a file back and sendFile
 * uploads it. The file and network methods catch their own exceptions and report failure through
 * their return value.
 */
package com.jaldanix.android.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixURLMessage;
import com.jaldanix.android.JaldaNix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class JaldaNixPurchaseLogSaveToFile {
	public static JaldaNixPurchaseLogSaveToFile instance = null;

	public JaldaNixPurchaseLogSaveToFile(Context context) {

	}

	/**
	 * Lazy, synchronized creation; the context is not stored, and the other members are static, so
	 * the instance carries no state.
	 */
	public static synchronized JaldaNixPurchaseLogSaveToFile getInstance(Context context) {
		if (instance == null) {
			instance = new JaldaNixPurchaseLogSaveToFile(context);
		}
		return instance;
	}

	/**
	 * Digits are joined without padding, so month 3 and day 5 yield the year followed by "35". The
	 * Locale argument does not change the time zone, which stays the device default.
	 */
	public static String checkTodayDate() {
		Calendar cal = Calendar.getInstance(Locale.CHINA);// 得到一个Calendar的实例
		int year = cal.get(Calendar.YEAR);// 获取年
		int month = cal.get(Calendar.MONTH) + 1;// 获取月份
		int day = cal.get(Calendar.DAY_OF_MONTH);// 获取日
		String today = year + "" + month + "" + day;
		return today;
	}

	/**
	 * Builds the same date prefix as checkTodayDate, then appends "_", JaldaNix.GAME_ID, "_" and
	 * ".log", so splitting the name at its first underscore recovers that prefix.
	 */
	public static StringBuilder createFileName(Context context) {

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(year).append(month).append(day);
		StringBuilder sb_logname = new StringBuilder();
		sb_logname.append(sb_time.toString()).append("_")
				.append(JaldaNix.GAME_ID).append("_").append(".log");

		return sb_logname;
	}

	/**
	 * Produces one line ending in a newline, so records appended to the same file stay on separate
	 * lines. The timestamp uses the default-locale calendar, labelling each of year, month, day,
	 * hour, minute and second. The fixed cid 13 and version "Android1.2" are written along with
	 * values read from JaldaNix at call time.
	 */
	public static String readStrFromGooglePlayConsume(Context context,
			String pay_ext, String pay_amount, String pay_currency,
			String serverId, String item, String package_name, String orderId,
			String token) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(year).append("年").append(month).append("月").append(day)
				.append("日").append(hour).append("时").append(minute).append("分")
				.append(second).append("秒");

		StringBuilder sb = new StringBuilder();
		sb.append("googleplayconsume:").append(sb_time).append("  ")
				.append("product_id:").append(JaldaNix.GAME_ID).append(" ; ")
				.append("union_id:").append(JaldaNix.UNION_ID).append(" ; ")
				.append("game_code:").append(JaldaNix.GAMECODE).append(" ; ")
				.append("v:").append("Android1.2").append(" ; ")
				.append("sign:").append(JaldaNix.LOGIN_AUTH_TOKEN).append(" ; ")
				.append("cid：").append(13).append(" ; ").append("pay_ext：")
				.append(pay_ext).append(" ; ").append("pay_amount:")
				.append(pay_amount).append(" ; ").append("pay_currency:")
				.append(pay_currency).append(" ; ").append("server_id:")
				.append(serverId).append(" ; ").append("item:").append(item)
				.append(" ; ").append("package_name:").append(package_name)
				.append(" ; ").append("orderId:").append(orderId)
				.append(" ; ").append("token:").append(token).append(" ; ")
				.append("\n");

		return sb.toString();
	}

	public static boolean saveToFile(Context context, String string, File filename) {
		try {
			// The true flag opens the file in append mode, which creates it if absent and keeps
			// earlier records; getBytes uses the platform default charset.
			FileOutputStream fileout = new FileOutputStream(filename, true);
			fileout.write(string.getBytes());// 将String字符串以字节流的形式写入到输出流中
			fileout.close();// 关闭文件输出流
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when opening or writing the file throws.
		return false;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks and decodes it with the default
	 * charset. Returns an empty string if the file cannot be opened or read.
	 */
	public static String getInfoFromFile(Context context, File filename) {
		String result = "";
		try {
			FileInputStream inputStream = new FileInputStream(filename);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(b)) != -1) {
				bout.write(b, 0, len);
			}
			byte[] data = bout.toByteArray();
			String content = new String(data);
			result = content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	private static final String TAG = "uploadFile";
	/**
	 * Used in milliseconds for both the connect and read timeouts: 10 * 10000 = 100000, which is
	 * 100 seconds.
	 */
	private static final int TIME_OUT = 10 * 10000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码

	//发送内容到服务器
	public static String sendFile(Context context, File file) {
		// Returns the response body on HTTP 200. Returns null when file is null, when the status
		// is anything else, or when an exception occurs. The network calls block the calling
		// thread.
		String result = null;
		try {
			// The boundary marks where the part ends, so it must not occur inside the file bytes.
			String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f"; // 边界标识
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			URL url = new URL(JaldaNixURLMessage.PURCHASE_LOG_FILE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// The boundary declared in this header must match the one written into the body below.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			if (file != null) {
				/** * 当有文件上传时，每个表单，在每次输入项值前，都需输入如上标识 */
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				// The part header is "--" plus the boundary and CRLF, then a Content-Disposition
				// line naming the form field purchase_log_file and the file's own name, then a
				// Content-Type line. An empty line separates these headers from the file bytes.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);

				sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// CRLF ends the file data, and the boundary followed by "--" closes the multipart
				// body.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush(); /** * 获取响应码 200=成功 当响应成功，获取响应的流 */
				// getResponseCode sends the request and waits for the status line.
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res); if(res==200)
				{ Log.e(TAG, "request success");
				InputStream input = conn.getInputStream();
				StringBuffer sb1= new StringBuffer();
				// Each byte read becomes one char, so multi-byte UTF-8 characters in the response
				// are not decoded as such.
				int ss ; while((ss=input.read())!=-1)
				{ sb1.append((char)ss); }
				
				result = sb1.toString();
				
				StarGameLog.e(TAG, "result : "+result); }
				else{ StarGameLog.e(TAG, "request error");
				}
			} else {
				StarGameLog.e("file is NULL");
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		} 
		return result; 
  } 
	
}
