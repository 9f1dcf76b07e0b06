/*
 * Drives the resend countdown on the reset screen. Each message lowers countdownSeconds by one and
 * either shows the seconds left and posts the next tick after resendIntervalMs, or re-enables the
 * button at zero.
 */
package com.drabedex.android.songgroup1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResetCountdownHandler extends Handler {
	ResetActivity activity;

	public ResetCountdownHandler(ResetActivity activity) {
		// The main looper lets handleMessage change the button's views.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.countdownSeconds--;
		if (activity.countdownSeconds > 0) {
			activity.sendCodeButton.setText("重新发送(" + activity.countdownSeconds + ")");
			postDelayed(activity.countdownRunnable, activity.resendIntervalMs);
		} else {
			activity.sendCodeButton.setEnabled(true);
			activity.sendCodeButton.setBackgroundResource(R.drawable.send_code_bg);
			activity.sendCodeButton.setText("重新发送");
		}
	}
}
