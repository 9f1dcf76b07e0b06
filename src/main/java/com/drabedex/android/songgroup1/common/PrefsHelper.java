/*
 * Each getInstance call makes a new wrapper that holds the application context. put passes key and
 * value to AppUtils.savePreference in that method's order.
 */
package com.drabedex.android.songgroup1.common;

import android.content.Context;

/**
 * Writes into the same preferences that AppUtils reads.
 */
public class PrefsHelper {
	private final Context context;

	private PrefsHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PrefsHelper getInstance(Context context) {
		return new PrefsHelper(context);
	}

	public void put(String key, String value) {
		AppUtils.savePreference(context, value, key);
	}
}
