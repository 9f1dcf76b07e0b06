package com.drabedex.android.songgroup1;

/**
 * First run: the catalogue is loaded by MyUpdateActivity.
 */
class UpdateCheckTask extends JumpRunnable {
	UpdateCheckTask(WelcomeActivity activity) {
		super(activity);
	}
}
