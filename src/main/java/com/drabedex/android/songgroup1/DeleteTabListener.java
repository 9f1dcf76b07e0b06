/*
 * Routes the delete button to the page shown: page 0 deletes ticked downloading items, and any
 * other page deletes ticked downloaded ones.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class DeleteTabListener implements View.OnClickListener {
	final MyDownActivity activity;

	DeleteTabListener(MyDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentPage == 0) {
			activity.deleteSelectedDownloading();
		} else {
			activity.deleteSelectedDownloaded();
		}
	}
}
