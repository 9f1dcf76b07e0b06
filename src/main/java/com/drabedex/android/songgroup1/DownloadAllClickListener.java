/*
 * Hands the download-all button to SongSingleListActivity.downloadAll.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class DownloadAllClickListener implements View.OnClickListener {
	final SongSingleListActivity activity;

	DownloadAllClickListener(SongSingleListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.downloadAll();
	}
}
