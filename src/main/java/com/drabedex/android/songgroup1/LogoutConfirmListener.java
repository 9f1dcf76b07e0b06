/*
 * The logout dialog's OK button: it clears the stored user, marks the user as logged out and
 * closes UserActivity.
 */
package com.drabedex.android.songgroup1;

import android.content.DialogInterface;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
	UserActivity activity;

	public LogoutConfirmListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Null is passed as the user; an IOException is only printed, and the logout still
			// goes on.
			AppUtils.saveUser(activity, new GsonBuilder().create(), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppUtils.putInt(activity, 0, "isLogin");
		dialog.dismiss();
		activity.finish();
	}
}
