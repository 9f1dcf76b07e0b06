/*
 * One download or downloaded file as it moves between the file table, DownloadListener and the
 * download pages; being Serializable lets it travel inside broadcast intents. The url is the key
 * everything matches on: table lookups, the tag sent to the download service and the rows' checked
 * map. DownloadListener writes progress, downloadPerSize and status while a download runs. The
 * pages split rows by states and progress.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class FileModel implements Serializable {
	private int fileid;
	private String url;
	private String name;
	private String img;
	private String catName;
	private int conid;
	private int catid;
	/**
	 * Set to -1 when DownloadListener first inserts the row, then holds the percentage; 100 marks
	 * a finished file, which the downloaded page queries for.
	 */
	private int progress;
	private int isPaused;
	private int isWait;
	/**
	 * Milliseconds since the epoch, as decimal text, set when the row is first inserted.
	 */
	private String updateTime;
	/**
	 * Last code DownloadListener sent, for example 3 while bytes arrive; the list click handler
	 * pauses on 1 or 3.
	 */
	private int status;
	/**
	 * Text such as "5.0M/10.0M", built in DownloadListener.onProgress.
	 */
	private String downloadPerSize;
	/**
	 * Set to 0 on insert; the download pages list only rows with states 0.
	 */
	private int states;

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getConid() {
		return conid;
	}

	public void setConid(int conid) {
		this.conid = conid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getIsPaused() {
		return isPaused;
	}

	public void setIsPaused(int isPaused) {
		this.isPaused = isPaused;
	}

	public int getIsWait() {
		return isWait;
	}

	public void setIsWait(int isWait) {
		this.isWait = isWait;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDownloadPerSize() {
		return downloadPerSize;
	}

	public void setDownloadPerSize(String downloadPerSize) {
		this.downloadPerSize = downloadPerSize;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}
}
