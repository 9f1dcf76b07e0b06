/*
 * When run, marks the user as logged in and registered, then swaps the register screen for
 * UserUpdateActivity.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;

import com.drabedex.android.songgroup1.common.AppUtils;

public class EditProfileDelayRunnable implements Runnable {
	RegisterActivity activity;

	public EditProfileDelayRunnable(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The flags are written before the next screen starts, so that screen already sees them.
		AppUtils.putInt(activity, 1, "isLogin");
		AppUtils.putInt(activity, 1, "isReg");
		activity.startActivity(new Intent(activity, UserUpdateActivity.class));
		activity.finish();
	}
}
