/*
 * Drives the resend countdown on the register screen. Each message lowers countdown by one, then
 * either relabels the button and reposts the runnable, or re-enables the button at zero.
 */
package com.drabedex.android.songgroup1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RegisterCountdownHandler extends Handler {
	RegisterActivity activity;

	public RegisterCountdownHandler(RegisterActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.countdown--;
		// Example: countdown 2 drops to 1, the label shows (1) and another tick is posted; the
		// next tick reaches 0 and the countdown ends.
		if (activity.countdown > 0) {
			activity.sendCodeButton.setText("重新发送(" + activity.countdown + ")");
			postDelayed(activity.countdownRunnable, activity.retryDelay);
		} else {
			activity.sendCodeButton.setEnabled(true);
			activity.sendCodeButton.setBackgroundResource(R.drawable.send_code_bg);
			activity.sendCodeButton.setText("重新发送");
		}
	}
}
