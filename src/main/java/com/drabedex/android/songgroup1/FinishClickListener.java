package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.view.View;

/**
 * Closes its screen.
 */
class FinishClickListener implements View.OnClickListener {
	private final Activity activity;

	FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
