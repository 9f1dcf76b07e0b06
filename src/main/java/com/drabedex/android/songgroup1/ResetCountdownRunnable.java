/*
 * One countdown tick: sends message 0 to countdownHandler, which lowers the count and relabels the
 * button.
 */
package com.drabedex.android.songgroup1;

public class ResetCountdownRunnable implements Runnable {
	ResetActivity activity;

	public ResetCountdownRunnable(ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.countdownHandler.sendEmptyMessage(0);
	}
}
