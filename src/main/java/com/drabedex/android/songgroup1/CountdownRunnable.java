package com.drabedex.android.songgroup1;

public class CountdownRunnable implements Runnable {
	RegisterActivity activity;

	public CountdownRunnable(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
	}
}
