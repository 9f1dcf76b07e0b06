/*
 * Lets any screen's back button close that screen, as a click listener bound to the activity.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.view.View;

/**
 * Finishes the screen it belongs to.
 */
class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
