/*
 * Serializable holder of client settings: a version string for each platform, an ad interval,
 * several ad switches, and a group of ads_kaiping fields with a link and start and end times.
 * Every field is a String with a plain getter and setter and no checks. A value that was never set
 * stays null. Any number, time or flag stored here has to be parsed and validated by whoever reads
 * it.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class ClientVersion implements Serializable {
	private String pc_version;
	private String android_version;
	/**
	 * The interval is text, not a number, so a reader must handle null or non-numeric values
	 * itself.
	 */
	private String ads_interval;
	private String ads_baidu;
	private String ads_qq;
	private String ads_1;
	private String ads_baidux;
	private String ads_kaiping;
	private String ads_kaiping_link;
	/**
	 * The start and end times are stored exactly as given; nothing here compares them or checks
	 * their format.
	 */
	private String ads_kaiping_start_time;
	private String ads_kaiping_end_time;

	public String getPc_version() {
		return pc_version;
	}

	public void setPc_version(String pc_version) {
		this.pc_version = pc_version;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public String getAds_interval() {
		return ads_interval;
	}

	public void setAds_interval(String ads_interval) {
		this.ads_interval = ads_interval;
	}

	public String getAds_baidu() {
		return ads_baidu;
	}

	public void setAds_baidu(String ads_baidu) {
		this.ads_baidu = ads_baidu;
	}

	public String getAds_qq() {
		return ads_qq;
	}

	public void setAds_qq(String ads_qq) {
		this.ads_qq = ads_qq;
	}

	public String getAds_1() {
		return ads_1;
	}

	public void setAds_1(String ads_1) {
		this.ads_1 = ads_1;
	}

	public String getAds_baidux() {
		return ads_baidux;
	}

	public void setAds_baidux(String ads_baidux) {
		this.ads_baidux = ads_baidux;
	}

	public String getAds_kaiping() {
		return ads_kaiping;
	}

	public void setAds_kaiping(String ads_kaiping) {
		this.ads_kaiping = ads_kaiping;
	}

	public String getAds_kaiping_link() {
		return ads_kaiping_link;
	}

	public void setAds_kaiping_link(String ads_kaiping_link) {
		this.ads_kaiping_link = ads_kaiping_link;
	}

	public String getAds_kaiping_start_time() {
		return ads_kaiping_start_time;
	}

	public void setAds_kaiping_start_time(String ads_kaiping_start_time) {
		this.ads_kaiping_start_time = ads_kaiping_start_time;
	}

	public String getAds_kaiping_end_time() {
		return ads_kaiping_end_time;
	}

	public void setAds_kaiping_end_time(String ads_kaiping_end_time) {
		this.ads_kaiping_end_time = ads_kaiping_end_time;
	}
}
