/*
 * Picasso's result for the splash ad image decides when handler message 0 is sent.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * A loaded ad stays on screen for jumpDelay before the start-up checks; a failed one is hidden
 * and the checks run at once.
 */
class AdLoadCallback implements Callback {
	final WelcomeActivity activity;

	AdLoadCallback(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void onSuccess() {
		// jumpDelay is in milliseconds, as Handler delays are.
		activity.handler.sendEmptyMessageDelayed(0, activity.jumpDelay);
	}

	public void onError() {
		activity.findViewById(R.id.ad_splash_image).setVisibility(View.GONE);
		activity.handler.sendEmptyMessage(0);
	}
}
