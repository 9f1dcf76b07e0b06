/*
 * Starts playback over MyFavActivity's favourites.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.AdapterView;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Plays the favourites from the tapped one.
 */
class FavItemClickListener implements AdapterView.OnItemClickListener {
	private final MyFavActivity activity;

	FavItemClickListener(MyFavActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole list goes along with the tapped position, so playback can move on past that
		// item.
		AppUtils.playFiles(activity.favList, activity, position);
	}
}
