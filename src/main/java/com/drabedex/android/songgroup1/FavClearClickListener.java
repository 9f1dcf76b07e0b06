/*
 * Clears all favourites at once with no confirmation, then rebuilds MyFavActivity's list.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.db.FileDao;

/**
 * Empties the favourites (file rows with states 1) and shows the empty list.
 */
class FavClearClickListener implements View.OnClickListener {
	private final MyFavActivity activity;

	FavClearClickListener(MyFavActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		new FileDao(activity).deleteByState(1);
		// setupList runs after the delete, so it works on the emptied data.
		activity.setupList();
	}
}
