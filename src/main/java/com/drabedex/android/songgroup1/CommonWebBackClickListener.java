/*
 * Makes the on-screen back button act like the hardware back key.
 */
package com.drabedex.android.songgroup1;

import android.view.KeyEvent;
import android.view.View;

/**
 * As the back key: a page back while there is one, else on to MainActivity.
 */
class CommonWebBackClickListener implements View.OnClickListener {
	final CommonWebActivity activity;

	CommonWebBackClickListener(CommonWebActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// A synthetic key-down is fed straight to onKeyDown and no key-up follows, so all back
		// handling must sit in onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
