/*
 * Exposes the two fields read-only. Because the class is Serializable, an answer can be put into
 * an Intent or a Bundle.
 */
package com.drabedex.android.songgroup1.client;

import java.io.Serializable;

/**
 * The fields every server answer carries: retcode "0" is success, msg the server's text.
 */
public class ObjectResponse implements Serializable {
	String retcode, msg;

	public String getRetcode() {
		return retcode;
	}

	public String getMsg() {
		return msg;
	}
}
