/*
 * Runs WelcomeActivity.checkStartupTasks for every message, whatever its what value.
 */
package com.drabedex.android.songgroup1;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the start-up checks once the splash ad has been shown.
 */
class SplashHandler extends Handler {
	final WelcomeActivity activity;

	/**
	 * The constructor gives no looper, so the handler uses the looper of the thread that creates
	 * it.
	 */
	SplashHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.checkStartupTasks();
	}
}
