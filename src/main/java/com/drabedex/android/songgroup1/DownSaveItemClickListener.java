/*
 * Stores the tapped download place in preferences and redraws the list.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.AdapterView;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Makes the tapped place the download folder ("downsave" its index, "downpath" its path).
 */
class DownSaveItemClickListener implements AdapterView.OnItemClickListener {
	final DownSaveActivity activity;

	DownSaveItemClickListener(DownSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both the index and the path are stored, so readers of either key see the same choice.
		AppUtils.putInt(activity, position, "downsave");
		AppUtils.savePreference(activity, activity.saveList.get(position).getPath(), "downpath");
		// Redraws every row, so any mark based on the stored choice moves to the new one.
		activity.adapter.notifyDataSetChanged();
	}
}
