/*
 * Handles taps on the recently played list by passing the activity's whole recentList and the
 * tapped position to AppUtils.playFiles.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.AdapterView;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Plays the history from the tapped item.
 */
class RecentItemClickListener implements AdapterView.OnItemClickListener {
	private final RecentlyPlayActivity activity;

	RecentItemClickListener(RecentlyPlayActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes recentList, so that list must hold the same rows the adapter shows.
		AppUtils.playFiles(activity.recentList, activity, position);
	}
}
