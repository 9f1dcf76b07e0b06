/*
 * The logout dialog's cancel button: it only closes the dialog, and the activity passed in is not
 * kept.
 */
package com.drabedex.android.songgroup1;

import android.content.DialogInterface;

public class LogoutCancelListener implements DialogInterface.OnClickListener {

	public LogoutCancelListener(UserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
