/*
 * The polling loop of MyUpdateActivity.
 */
package com.drabedex.android.songgroup1;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Hands the sync state "main_data" to the handler every pollInterval until the data is loaded.
 */
class PollRunnable implements Runnable {
	final MyUpdateActivity activity;

	PollRunnable(MyUpdateActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (!activity.dataLoaded) {
			// The message's what is the stored "main_data" value itself.
			activity.handler.sendEmptyMessage(AppUtils.getInt(activity, "main_data"));
			// Reposts itself until dataLoaded is true, then stops on its own.
			activity.handler.postDelayed(this, activity.pollInterval);
		}
	}
}
