/*
 * Serializable song record with no logic of its own, filled through setters with ids, text, image
 * and play URLs, a category name and a state flag. In ServiceSongData.saveContents, each entry
 * read from a response gets its states and catName set before the list is written with
 * FileDao.insertAll.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class SongEntity implements Serializable {
    /**
     * When saveContents fills states, the value comes from the parent category id, not from the
     * song: 274 or 275 give 2, 276 gives 3, and any other id gives 0.
     */
    private int catid, conid, states;
    /**
     * saveContents overwrites catName with the owning category's catname, or with an empty string
     * when that category has no songs.
     */
    private String title, star, intro, pic_b, pic_s, playurl, playurl_h, catName;

    public String getCatName() {
        return catName;
    }

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_s() {
        return pic_s;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public String getStar() {
        return star;
    }

    public int getStates() {
        return states;
    }

    public String getTitle() {
        return title;
    }


    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public void setPlayurl_h(String playurl_h) {
        this.playurl_h = playurl_h;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
