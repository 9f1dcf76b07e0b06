/*
 * Shows page 0 of the pager, the downloading list; PageChangeListener then updates currentPage and
 * the indicators.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class DownloadingButtonListener implements View.OnClickListener {
	final MyDownActivity activity;

	DownloadingButtonListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(0);
	}
}
