/*
 * Shows page 1 of the pager; PageChangeListener then updates currentPage and the indicators.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class DownloadedButtonListener implements View.OnClickListener {
	final MyDownActivity activity;

	DownloadedButtonListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(1);
	}
}
