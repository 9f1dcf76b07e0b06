/*
 * Serializable pair of a title and a path for one saved item; both are plain strings with no
 * checks and start out null.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class DownSave implements Serializable {
	private String title;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
