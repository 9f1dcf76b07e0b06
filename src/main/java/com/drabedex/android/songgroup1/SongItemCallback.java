/*
 * Passes SongListAdapter row events to SongSingleListActivity: a play goes to AppUtils.playFiles
 * with the whole fileModels list, and a download goes to startDownload.
 */
package com.drabedex.android.songgroup1;

import com.drabedex.android.songgroup1.adapter.SongListAdapter;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;

/**
 * A row plays the list from itself; its download button starts that one download.
 */
class SongItemCallback implements SongListAdapter.ItemCallback {
	final SongSingleListActivity activity;

	SongItemCallback(SongSingleListActivity activity) {
		this.activity = activity;
	}

	public void onPlay(int position) {
		AppUtils.playFiles(activity.fileModels, activity, position);
	}

	public void onDownload(int position) {
		// position indexes fileModels, so that must be the list the adapter shows.
		FileModel fm = activity.fileModels.get(position);
		activity.startDownload(position, fm.getUrl(), fm);
	}
}
