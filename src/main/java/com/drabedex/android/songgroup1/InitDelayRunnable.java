/*
 * Calls MyUpdateActivity.startLoading when run, so a Handler can post the start.
 */
package com.drabedex.android.songgroup1;

class InitDelayRunnable implements Runnable {
	final MyUpdateActivity activity;

	InitDelayRunnable(MyUpdateActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startLoading();
	}
}
