package com.drabedex.android.songgroup1;

public class CountdownRunnable2 implements Runnable {
	ResetActivity activity;

	public CountdownRunnable2(ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.countdownHandler.sendEmptyMessage(0);
	}
}
