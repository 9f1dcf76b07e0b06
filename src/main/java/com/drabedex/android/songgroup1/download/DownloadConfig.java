/*
 * Settings that DownloadManager reads on each enqueue and schedule; the fields are package-private
 * and set only through these setters.
 */
package com.drabedex.android.songgroup1.download;

/**
 * networkType is the ConnectivityManager type (1 is Wi-Fi) that downloads use without asking.
 */
public class DownloadConfig {
	int networkType;
	/**
	 * Upper bound on running tasks; with 0, schedule never starts one.
	 */
	int maxTaskCount;

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setMaxTaskCount(int maxTaskCount) {
		this.maxTaskCount = maxTaskCount;
	}
}
