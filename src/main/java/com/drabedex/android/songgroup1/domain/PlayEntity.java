/*
 * Serializable bundle of four int fields with getters and setters; ints default to 0, so an unset
 * field reads as 0 rather than null.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class PlayEntity implements Serializable {
	private int conid;
	private int catid;
	private int playtype;
	private int states;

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

	public int getPlaytype() {
		return playtype;
	}

	public void setPlaytype(int playtype) {
		this.playtype = playtype;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}
}
