/*
 * Handles editor actions on the search field and sends only IME_ACTION_SEARCH to the same
 * onSearchClick the button uses.
 */
package com.drabedex.android.songgroup1;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key searches as the search button does.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final SearchActivity activity;

	SearchEditorActionListener(SearchActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			activity.onSearchClick(v);
			// true consumes the action; any other action returns false and keeps the default
			// handling.
			return true;
		}
		return false;
	}
}
