package com.drabedex.android.songgroup1;

class JumpTask extends JumpRunnable {
	JumpTask(WelcomeActivity activity) {
		super(activity);
	}
}
