package com.jalvirex.mobile.account.tools.download;

/**
 * One download thread's progress: the download's key "url_name", the thread's id and the bytes it has done.
 */
public class DownloadInfo {
	private int id;
	private String downpath;
	private int threadid;
	private int downlength;

	public void setDownpath(String downpath) {
		this.downpath = downpath;
	}

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public int getDownlength() {
		return downlength;
	}

	public void setDownlength(int downlength) {
		this.downlength = downlength;
	}
}
