/*
 * Stand-in for the outside download library com.yunmiao.apk_download, which no registry serves:
 * a small working replacement with the members InitActivity calls. What is being downloaded and
 * how far it has come.
 */
package com.yunmiao.apk_download;

import java.io.Serializable;

public class FileInfo implements Serializable {

	private final String url;
	private long length;
	private long progress;
	private int version;

	public FileInfo(String url, long length, long progress, int version) {
		this.url = url;
		this.length = length;
		this.progress = progress;
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/** The OBB version this file belongs to, 0 before any download. */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
