/*
 * Records one purchase in a per-day log file under the app's files directory and uploads that file
 * to a server. The single public method creates the pay_log folder if needed and lists it. It then
 * calls createFileName, readStrFromGooglePlayConsume, saveToFile, getInfoFromFile and sendFile on
 * JaldaNix.Log_instance to name today's file, format the record, append it, read it back for
 * logging and post it. Files whose date prefix is not today's are deleted before a record is
 * written. Each upload runs on its own new thread, so the caller does not wait on the network.
 */
package com.jaldanix.android.iap.googleinapp.purchasefile;

import android.content.Context;

import com.common.log.StarGameLog;
import com.jaldanix.android.JaldaNix;

import java.io.File;

public class JaldaNixPurchaseLogManager {
	public static JaldaNixPurchaseLogManager instanceManage = null;

	/**
	 * The context is ignored; the instance holds no state.
	 */
	public JaldaNixPurchaseLogManager(Context context) {

	}

	/**
	 * Synchronized so that two threads calling at the same time on first use cannot both create an
	 * instance.
	 */
	public static synchronized JaldaNixPurchaseLogManager getInstance(
			Context context) {
		if (instanceManage == null) {
			instanceManage = new JaldaNixPurchaseLogManager(context);
		}
		return instanceManage;
	}

	/**
	 * Every failure, including a null folder listing or a write error, ends in the catch at the
	 * bottom and is only printed, so the caller never learns whether the record was saved or sent.
	 */
	public void LemonGamePurchaseLogManage(final Context context, String pay_ext,
			String pay_amount, String pay_currency, String serverId,
			String item, String package_name, String orderId, String token) {

		try {
			StarGameLog.i(context.getFilesDir() + "");
			File newfile = new File(context.getFilesDir()+ "/lemon_docs/pay_log");
			// mkdirs also creates lemon_docs when neither folder exists.
			if (!newfile.exists()) {
				newfile.mkdirs();
				StarGameLog.i("1:" + newfile.getAbsolutePath());
			} else {
				StarGameLog.i("2:" + newfile.getAbsolutePath());
			}

			// listFiles returns null if the path is not a directory or cannot be read; the length
			// check below then throws and the catch ends the method.
			final File[] allFiles = new File(context.getFilesDir()	+ "/lemon_docs/pay_log").listFiles();
			
			StarGameLog.i("----------");
			
			// Empty folder: the append in saveToFile creates today's file with this record as its
			// first line.
			if (allFiles.length == 0) {
				StarGameLog.i("all files is null");
				final File logFile = new File(context.getFilesDir()	+ "/lemon_docs/pay_log",
						JaldaNix.Log_instance.createFileName(context).toString());
				String record = JaldaNix.Log_instance
						.readStrFromGooglePlayConsume(context, pay_ext,
								pay_amount, pay_currency, serverId, item,
								package_name, orderId, token);
				boolean flag = JaldaNix.Log_instance.saveToFile(context, record,
						logFile);
				StarGameLog.i("\u4FDD\u5B58\u5185\u5BB9\u5230\u6587\u4EF6\uFF1A"
						+ flag);
				
				// The read-back only logs the file length and has no effect on the upload.
				if(flag){
					StarGameLog.i("\u8BFB\u53D6\uFF1A" + JaldaNix.Log_instance.getInfoFromFile(context, logFile).length());
				}
				
				// sendFile does blocking HTTP work, which Android does not allow on the main
				// thread, so it runs on a separate thread; it uploads whatever the file holds when
				// that thread reads it.
				new Thread() {  
		            public void run() {
		            	JaldaNix.Log_instance.sendFile(context, logFile);
		            }
			
				}.start();
				
			} else if (allFiles.length > 0) {
				 StarGameLog.i("all files is not null");
				
				 StarGameLog.i("all files length:" + allFiles.length);
				
				for (int x = 0; x < allFiles.length; x++) {
					StarGameLog.i("file begin list");
					final File file = allFiles[x];
					
					StarGameLog.i(file.getName());
					
					// With a limit of 2 the name splits only at its first underscore, so a name of
					// the form date_gameid_.log gives the date in b[0] and the rest in b[1]. A
					// name with no underscore makes b[1] throw, and the outer catch ends the
					// method.
					String[] b = file.getName().split("_", 2);
					
					StarGameLog.i(b[0]);
					StarGameLog.i(b[1]);
					
					// checkTodayDate and the prefix of createFileName use the same unpadded year,
					// month and day digits, so a differing prefix marks a file from another day.
					if (!b[0].equals(JaldaNix.Log_instance.checkTodayDate())) {
						if (file.delete()) {
							StarGameLog.i("\u7531\u4E8E" + file
									+ "\u662F\u6628\u5929\u7684\u6587\u4EF6\uFF0C\u5220\u9664\u6210\u529F");

							//新文件
							File logFile = new File(context.getFilesDir()+ "/lemon_docs/pay_log",
									JaldaNix.Log_instance.createFileName(context).toString());
							
							// After an older file is deleted, the record goes to today's file,
							// named as in the empty-folder branch.
							String record = JaldaNix.Log_instance.readStrFromGooglePlayConsume(context, pay_ext,
											pay_amount, pay_currency, serverId,
											item, package_name, orderId, token);
							StarGameLog.i("\u9700\u8981\u5199\u5165\u7684\u4FE1\u606F\uFF1A" + record.length());
							boolean newflag = JaldaNix.Log_instance.saveToFile(context, record, logFile);
							StarGameLog.i("\u4FDD\u5B58\u5185\u5BB9\u5230\u6587\u4EF6\uFF1A"	+ newflag);
							
							if(newflag){
								StarGameLog.i("\u8BFB\u53D6\uFF1A" + JaldaNix.Log_instance.getInfoFromFile(context, logFile).length());
							}
							
							new Thread() {
					            public void run() {
					            	JaldaNix.Log_instance.sendFile(context, logFile);
					            }
				        	}.start();
							
						}
					}

					
					StarGameLog.i("\u4ECA\u5929\u7684\u6587\u4EF6\u683C\u5F0F\uFF1A"
							+ JaldaNix.Log_instance.createFileName(context).toString());
					
					StarGameLog.i("\u6587\u4EF6\u5939\u4E2D\u7684\u6587\u4EF6\u683C\u5F0F\uFF1A"
							+ file.getName());
					
					//文件夹中有当天的文件
					if (JaldaNix.Log_instance.createFileName(context).toString().equals(file.getName())) {
						// Today's file already exists, so the record is appended to it and the
						// whole file is uploaded again.
						StarGameLog.i("\u6587\u4EF6\u5939\u4E2D\u6709\u4ECA\u5929\u7684\u6587\u4EF6");
						
						String record = JaldaNix.Log_instance.readStrFromGooglePlayConsume(context, pay_ext,
										pay_amount, pay_currency, serverId, item,
										package_name, orderId, token);
						
						StarGameLog.i("\u9700\u8981\u5199\u5165\u7684\u4FE1\u606F\uFF1A" + record.length());
						boolean flag = JaldaNix.Log_instance.saveToFile(context, record, file);
						
						StarGameLog.i("\u4FDD\u5B58\u5185\u5BB9\u5230\u6587\u4EF6\uFF1A" + flag);
						
						if(flag){
							StarGameLog.i("\u8BFB\u53D6\uFF1A" + JaldaNix.Log_instance.getInfoFromFile(context, file).length());
						}
						
						new Thread() {
				            public void run() {
				            	JaldaNix.Log_instance.sendFile(context, file);
				            }
			        	}.start();			
					}
				}

				//文件夹中没有当天的文件
				for (int x = 0; x < allFiles.length; x++) {
					// This pass reuses the listing taken before the first loop, so files deleted
					// above still count here. Each entry whose name differs from today's name
					// appends the record to today's file and starts another upload.
					StarGameLog.i("file begin list");
					File file = allFiles[x];

					if (!file.getName().equals(JaldaNix.Log_instance.createFileName(context).toString())) {
						StarGameLog.i("\u6587\u4EF6\u5939\u4E2D\u6CA1\u6709\u4ECA\u5929\u7684\u6587\u4EF6");

						final File logFile = new File(context.getFilesDir()+ "/lemon_docs/pay_log",
								JaldaNix.Log_instance.createFileName(context).toString());

						String record = JaldaNix.Log_instance.readStrFromGooglePlayConsume(context, pay_ext,
										pay_amount, pay_currency, serverId, item,
										package_name, orderId, token);
						boolean flag = JaldaNix.Log_instance.saveToFile(context, record, logFile);

						StarGameLog.i("\u4FDD\u5B58\u5185\u5BB9\u5230\u6587\u4EF6\uFF1A" + flag);

						if(flag){
							StarGameLog.i("\u8BFB\u53D6\uFF1A" + JaldaNix.Log_instance.getInfoFromFile(context, logFile).length());
						}

						new Thread() {
				            public void run() {
				            	JaldaNix.Log_instance.sendFile(context, logFile);
				            }
			        	}.start();
					}
				}
			}

		} catch (Exception e) {
			// Only printed; nothing retries, so the record may be neither written nor sent.
			e.printStackTrace();
		}

	}

}
