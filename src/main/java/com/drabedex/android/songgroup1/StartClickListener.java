/*
 * Skip tap on the welcome screen: drops every pending callback and message on the activity's
 * handler, then posts jumpRunnable at once.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final WelcomeActivity activity;

	StartClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.handler.removeCallbacksAndMessages(null);
		activity.handler.post(activity.jumpRunnable);
	}
}
