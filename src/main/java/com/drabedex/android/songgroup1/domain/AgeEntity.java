/*
 * A Serializable bean for one category and its songs. Its first five fields match the columns of
 * the category table in DbHelper. ads and cat_contents have no column there, so they live only in
 * the object.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;
import java.util.List;

public class AgeEntity implements Serializable {
	private int catid;
	private String catname;
	private String introduction;
	private String catpic;
	private int states;
	private String ads;
	/**
	 * Null until set. The getter returns this same list object, not a copy.
	 */
	private List<SongEntity> cat_contents;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCatpic() {
		return catpic;
	}

	public void setCatpic(String catpic) {
		this.catpic = catpic;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public String getAds() {
		return ads;
	}

	public void setAds(String ads) {
		this.ads = ads;
	}

	public List<SongEntity> getCat_contents() {
		return cat_contents;
	}

	public void setCat_contents(List<SongEntity> cat_contents) {
		this.cat_contents = cat_contents;
	}
}
