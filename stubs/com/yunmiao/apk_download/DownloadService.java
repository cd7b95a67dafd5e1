/*
 * Stand-in for the outside download library com.yunmiao.apk_download, which no registry serves:
 * a small working replacement. "DOWNLOAD" fetches ObbHelper's URL into the OBB path, going on from
 * the saved progress with a Range request; "STOP" stops it. Progress is broadcast as "UPDATE".
 */
package com.yunmiao.apk_download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	private static final float MB = 1024f * 1024f;
	private static volatile Thread task;
	private static volatile boolean running;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ("DOWNLOAD".equals(action) && (task == null || !task.isAlive())) {
			running = true;
			task = new Thread(this::download, "obb-download");
			task.start();
		} else if ("STOP".equals(action)) {
			running = false;
		}
		return START_NOT_STICKY;
	}

	private void download() {
		DBHelper db = DBHelper.getInstance();
		ObbHelper obb = ObbHelper.getInstance();
		FileInfo saved = db.getFileInfo();
		File file = new File(obb.getObbPath());
		long start = file.exists() && obb.getURL().equals(saved.getUrl()) ? saved.getProgress() : 0;
		FileInfo info = new FileInfo(obb.getURL(), saved.getLength(), start, obb.getVersion());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(obb.getURL()).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0; // the server sent the whole file
			}
			info.setProgress(start);
			info.setLength(start + conn.getContentLengthLong());
			try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
				out.seek(start);
				byte[] buffer = new byte[64 * 1024];
				int read;
				long shown = -1;
				while (running && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					info.setProgress(info.getProgress() + read);
					long percent = info.getProgress() * 100 / info.getLength();
					if (percent != shown && info.getProgress() < info.getLength()) {
						shown = percent;
						db.save(info); // each percent; a stop, the end or a failure saves below
						broadcast(info);
					}
				}
			}
			db.save(info);
			if (info.getProgress() >= info.getLength()) {
				broadcast(info);
			}
		} catch (Exception e) {
			db.save(info);
			e.printStackTrace();
		}
	}

	private void broadcast(FileInfo info) {
		Intent update = new Intent("UPDATE");
		update.putExtra("finished", info.getProgress() * 100f / info.getLength());
		update.putExtra("current", info.getProgress() / MB);
		update.putExtra("total", info.getLength() / MB);
		sendBroadcast(update);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
