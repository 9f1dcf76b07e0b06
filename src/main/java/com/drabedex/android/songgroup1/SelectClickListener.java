/*
 * Toggles edit mode on the download screen and applies it to both the downloading page and the
 * downloaded page.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.fragment.FragmentPageDownloaded;

/**
 * Turns edit mode on or off for both pages: check boxes and the bottom bar (select all, delete)
 * show in edit mode; leaving it clears every tick.
 */
class SelectClickListener implements View.OnClickListener {
	final MyDownActivity activity;

	SelectClickListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.editMode = !activity.editMode;
		activity.editBar.setVisibility(activity.editMode ? View.VISIBLE : View.GONE);
		FragmentPageDownloaded[] pages = {activity.downloadingFragment, activity.downloadedFragment};
		for (FragmentPageDownloaded page : pages) {
			page.setEditMode(activity.editMode);
			// Both maps are cleared on every toggle, so entering or leaving edit mode starts with
			// no rows ticked or marked.
			page.getAdapter().checkedMap.clear();
			page.getAdapter().selectedMap.clear();
			// Called after the clears so the page redraws from the emptied maps.
			page.refreshSelection();
		}
	}
}
