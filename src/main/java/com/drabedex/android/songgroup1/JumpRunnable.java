/*
 * The final step of the splash screen.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Leaves the splash: to MyUpdateActivity while the catalogue was never loaded ("my_update1" 0),
 * else to MainActivity. Runs once, whichever of the skip button, the update check or the jump
 * timer comes first.
 */
class JumpRunnable implements Runnable {
	final WelcomeActivity activity;

	JumpRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// After the first run the splash is finishing, so later triggers return here and no second
		// screen opens.
		if (activity.isFinishing()) {
			return;
		}
		activity.startActivity(new Intent(activity, AppUtils.getInt(activity, "my_update1") == 0
				? MyUpdateActivity.class : MainActivity.class));
		activity.finish();
	}
}
