/*
 * Forwards a tap on the search button to SearchActivity.onSearchClick with the tapped view.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * The search button (the view named imgv_back).
 */
class SearchClickListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onSearchClick(v);
	}
}
