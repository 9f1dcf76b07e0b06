/*
 * Task posted on the welcome screen that fills tv_splash with the app name from the string
 * resources.
 */
package com.drabedex.android.songgroup1;

import android.widget.TextView;

/**
 * Shows the name line under the splash.
 */
class ShowAppNameTask implements Runnable {
	final WelcomeActivity activity;

	ShowAppNameTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		((TextView) activity.findViewById(R.id.tv_splash)).setText(" @"
				+ activity.getString(R.string.app_name) + " 2015");
	}
}
