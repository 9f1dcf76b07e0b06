/*
 * Select-all toggle in the download screen's edit bar, applied to the page that currentPage names.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.adapter.DownloadAdapter;

/**
 * Select all on the shown page, or clear all when every row is already ticked.
 */
class SelectAllTabListener implements View.OnClickListener {
	final MyDownActivity activity;

	SelectAllTabListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Page 0 is the downloading page; any other value means the downloaded page.
		if (activity.currentPage == 0) {
			DownloadAdapter adapter = activity.downloadingFragment.getAdapter();
			// Passes true while any row is unticked, e.g. 2 of 5 selected; 5 of 5 passes false.
			activity.setDownloadingAllChecked(adapter.selectedItems.size() < adapter.getCount());
		} else {
			DownloadAdapter adapter = activity.downloadedFragment.getAdapter();
			activity.setDownloadedAllChecked(adapter.selectedItems.size() < adapter.getCount());
		}
	}
}
