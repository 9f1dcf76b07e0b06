/*
 * Clears the play history: deletes every file row in state 2, then has the activity rebuild its
 * list.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.db.FileDao;

/**
 * Empties the play history (file rows with states 2) and shows the empty list.
 */
class RecentClearClickListener implements View.OnClickListener {
	private final RecentlyPlayActivity activity;

	RecentClearClickListener(RecentlyPlayActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		new FileDao(activity).deleteByState(2);
		// Runs after the delete, so the rebuilt list no longer has the cleared rows.
		activity.setupList();
	}
}
