/*
 * Handles a tap on the splash ad: it cancels the splash timing, opens the ad page and closes the
 * splash.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.view.View;

/**
 * Opens the ad's link; CommonWebActivity goes on to MainActivity when it is left.
 */
class AdClickListener implements View.OnClickListener {
	final WelcomeActivity activity;
	final String url;

	AdClickListener(WelcomeActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void onClick(View v) {
		// Drops every pending message, including the delayed message 0 from AdLoadCallback, so the
		// start-up checks do not also run.
		activity.handler.removeCallbacksAndMessages(null);
		activity.startActivity(new Intent(activity, CommonWebActivity.class).putExtra("url", url));
		activity.finish();
	}
}
