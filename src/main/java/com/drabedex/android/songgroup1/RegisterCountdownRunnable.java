/*
 * One countdown tick: sends message 0 to the activity's handler, which lowers the count and
 * relabels the button.
 */
package com.drabedex.android.songgroup1;

public class RegisterCountdownRunnable implements Runnable {
	RegisterActivity activity;

	public RegisterCountdownRunnable(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
	}
}
