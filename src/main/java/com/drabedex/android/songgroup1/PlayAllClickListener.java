/*
 * Plays every row of SongSingleListActivity's list from the first; an empty list does nothing.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

class PlayAllClickListener implements View.OnClickListener {
	final SongSingleListActivity activity;

	PlayAllClickListener(SongSingleListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.fileModels.size() > 0) {
			AppUtils.playFiles(activity.fileModels, activity, 0);
		}
	}
}
