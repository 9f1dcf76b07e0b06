/*
 * Plain serializable record of one points entry: a numeric uid plus an operation label, its point
 * value and an update time held as text. The constants pair three first-time profile update labels
 * with a point value of "100" each.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class Points implements Serializable {
	public static final String UPLOAD_NICKNAME_ACTION = "第一次更新昵称";
	public static final String UPLOAD_NICKNAME_POINT = "100";
	public static final String UPLOAD_SEX_ACTION = "第一次更新性别";
	public static final String UPLOAD_SEX_POINT = "100";
	public static final String UPLOAD_BIRTH_ACTION = "第一次更新生日";
	public static final String UPLOAD_BIRTH_POINT = "100";
	/**
	 * Point values and times are strings, like the point constants above, so callers must parse
	 * them to get numbers.
	 */
	String oper,oper_point,update_time;
	int  uid;
	public String getOper() {
		return oper;
	}
	public String getOper_point() {
		return oper_point;
	}
	public int getUid() {
		return uid;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setOper(String oper) {
		this.oper = oper;
	}
	public void setOper_point(String oper_point) {
		this.oper_point = oper_point;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	
}
