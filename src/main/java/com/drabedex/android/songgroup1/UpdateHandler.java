/*
 * Takes data-sync results for the update screen and either goes on to MainActivity or shows a
 * retry.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Sync state 2 or 3: the catalogue is in place, so later starts skip this screen ("my_update1" 1)
 * and the tabs open. State 1: the load failed and can be retried.
 */
class UpdateHandler extends Handler {
	final MyUpdateActivity activity;

	UpdateHandler(MyUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// dataLoaded makes the first success final: every later message is ignored, failures
		// included.
		if (activity.dataLoaded) {
			return;
		}
		if (msg.what == 2 || msg.what == 3) {
			activity.dataLoaded = true;
			// Saved before MainActivity starts, and finish() closes this screen so Back does not
			// return to it.
			AppUtils.putInt(activity, 1, "my_update1");
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else if (msg.what == 1) {
			activity.statusText.setText("数据加载失败");
			activity.retryText.setVisibility(View.VISIBLE);
		}
	}
}
