/*
 * Sends debug messages to Android's Log under one fixed tag.
 */
package com.drabedex.android.songgroup1.internal.util;

import android.util.Log;

public class AppLogger {
	private static final String TAG = "songgroup1";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
