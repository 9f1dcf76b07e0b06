/*
 * Keeps MyDownActivity in step with its pager.
 */
package com.drabedex.android.songgroup1;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Follows the shown page with currentPage and the tab indicators.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final MyDownActivity activity;

	PageChangeListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// DeleteTabListener reads currentPage to choose what to delete.
		activity.currentPage = position;
		// Page 0 shows the downloading indicator and page 1 the downloaded one; any other page
		// hides both.
		activity.downloadingIndicator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		activity.downloadedIndicator.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
	}
}
