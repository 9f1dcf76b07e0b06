/*
 * Serializable user profile record with only getters and setters. It holds a numeric uid plus
 * account, contact, baby_ fields, vip, vip_time, login history, creation details and point fields,
 * and it enforces no checks or formats of its own.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class UserEntity implements Serializable {
	/**
	 * uid stays 0 until setUid is called, so this class alone cannot tell an unset id from an id
	 * of 0.
	 */
	int uid;
	/**
	 * Every field except uid is a String, including dates, sex, vip and point, so no format or
	 * range is enforced here. Unset fields stay null, and getters return them as they are.
	 */
	String username,password,nikename,email,mobile,appname,avater,baby_name,baby_nikename,baby_birth,baby_sex,vip,vip_time,last_login,last_ip,create_time,create_ip,point;
	public String getAppname() {
		return appname;
	}
	public String getAvater() {
		return avater;
	}
	public String getBaby_birth() {
		return baby_birth;
	}
	public String getBaby_name() {
		return baby_name;
	}
	public String getBaby_nikename() {
		return baby_nikename;
	}
	public String getBaby_sex() {
		return baby_sex;
	}
	public String getCreate_ip() {
		return create_ip;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getEmail() {
		return email;
	}
	public String getLast_ip() {
		return last_ip;
	}
	public String getLast_login() {
		return last_login;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNikename() {
		return nikename;
	}
	public String getPassword() {
		return password;
	}
	public String getPoint() {
		return point;
	}
	public int getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}	
	public String getVip() {
		return vip;
	}	
	public String getVip_time() {
		return vip_time;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public void setAvater(String avater) {
		this.avater = avater;
	}
	public void setBaby_birth(String baby_birth) {
		this.baby_birth = baby_birth;
	}
	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}
	public void setBaby_nikename(String baby_nikename) {
		this.baby_nikename = baby_nikename;
	}
	public void setBaby_sex(String baby_sex) {
		this.baby_sex = baby_sex;
	}
	public void setCreate_ip(String create_ip) {
		this.create_ip = create_ip;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setLast_ip(String last_ip) {
		this.last_ip = last_ip;
	}
	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setNikename(String nikename) {
		this.nikename = nikename;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public void setVip_time(String vip_time) {
		this.vip_time = vip_time;
	}
	
}
