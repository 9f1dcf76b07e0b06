/*
 * Serializable wrapper for a list of FileModel entries; the list is kept as given and is null
 * until set.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;
import java.util.List;

public class PlayListEntity implements Serializable {
	private List<FileModel> filelist;

	public List<FileModel> getFilelist() {
		return filelist;
	}

	public void setFilelist(List<FileModel> filelist) {
		this.filelist = filelist;
	}
}
