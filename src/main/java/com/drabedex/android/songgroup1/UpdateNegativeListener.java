/*
 * Decline button of the update dialog: goes on through jumpAfter with the activity's
 * updateCheckDelay.
 */
package com.drabedex.android.songgroup1;

import android.content.DialogInterface;

class UpdateNegativeListener implements DialogInterface.OnClickListener {
	final WelcomeActivity activity;

	UpdateNegativeListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.jumpAfter(activity.updateCheckDelay);
	}
}
