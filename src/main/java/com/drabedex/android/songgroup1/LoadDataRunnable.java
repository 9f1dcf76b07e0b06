/*
 * Starts ServiceSongData when run; PollRunnable then reads its progress from the same "main_data"
 * preference.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;

import com.drabedex.android.songgroup1.down.ServiceSongData;

/**
 * Starts the catalogue sync; its state comes back through "main_data".
 */
class LoadDataRunnable implements Runnable {
	final MyUpdateActivity activity;

	LoadDataRunnable(MyUpdateActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startService(new Intent(activity, ServiceSongData.class));
	}
}
