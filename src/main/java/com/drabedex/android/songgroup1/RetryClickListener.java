/*
 * Retry tap on the update screen: stores 0 under "main_data", then has the activity start loading
 * again.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

class RetryClickListener implements View.OnClickListener {
	final MyUpdateActivity activity;

	RetryClickListener(MyUpdateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AppUtils.putInt(activity, 0, "main_data");
		activity.startLoading();
	}
}
