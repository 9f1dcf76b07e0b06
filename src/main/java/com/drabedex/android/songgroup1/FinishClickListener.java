package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.view.View;

/**
 * Closes its screen.
 */
public class FinishClickListener implements View.OnClickListener {
	final Activity activity;

	public FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
