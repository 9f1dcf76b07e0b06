package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * The search button (the view named imgv_back).
 */
class SearchBackClickListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchBackClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onBackClick(v);
	}
}
