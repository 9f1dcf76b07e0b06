/*
 * Runnable posted by the welcome screen that makes its startButton visible; it changes a view, so
 * it must run on the main thread.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Shows the skip button.
 */
class ShowSkipButtonTask implements Runnable {
	final WelcomeActivity activity;

	ShowSkipButtonTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startButton.setVisibility(View.VISIBLE);
	}
}
