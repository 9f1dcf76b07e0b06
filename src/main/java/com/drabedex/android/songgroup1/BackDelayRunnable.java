/*
 * Finishes the stored activity when run, so posting it to a Handler closes that screen later.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;

public class BackDelayRunnable implements Runnable {
	Activity activity;

	public BackDelayRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
