/*
 * Accept button of the update dialog.
 */
package com.drabedex.android.songgroup1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page for the new version, then goes on to the home screen.
 */
class UpdatePositiveListener implements DialogInterface.OnClickListener {
	final WelcomeActivity activity;

	UpdatePositiveListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no app to open the market URI, startActivity throws ActivityNotFoundException; the
		// catch prints it, so the jump below still runs.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both dialog buttons end here with the same delay.
		activity.jumpAfter(activity.updateCheckDelay);
	}
}
