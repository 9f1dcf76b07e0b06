/*
 * Serializable wrapper around one list of DownSave entries; the list is kept as given and stays
 * null until set.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;
import java.util.List;

public class DownListEntity implements Serializable {
	private List<DownSave> savelist;

	public List<DownSave> getSavelist() {
		return savelist;
	}

	public void setSavelist(List<DownSave> savelist) {
		this.savelist = savelist;
	}
}
