/*
 * Shared click listener for the rows of the play mode popup.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * The five rows of the play mode popup set playMode 0 to 4 and restart the count of items played.
 */
class PopupClickListener implements View.OnClickListener {
	/**
	 * The order matches the rows below: index i gives playMode i.
	 */
	private static final int[] ICONS = {R.drawable.circle_mode, R.drawable.single_mode, R.drawable.play3songs,
			R.drawable.play5songs, R.drawable.play10songs};
	private final VideoViewPlayer player;

	PopupClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View view) {
		player.morePopup.dismiss();
		// playedCount restarts, so a counted mode counts from zero.
		player.playedCount = 0;
		View[] rows = {player.popupItemOne, player.popupItemTwo, player.popupItemThree, player.popupItemFour,
				player.popupItemFive};
		for (int i = 0; i < rows.length; i++) {
			// For example, the third row sets playMode 2 and the play3songs icon; a view matching
			// no row still closes the popup and resets the count.
			if (view == rows[i]) {
				player.playMode = i;
				player.playModeIcon.setImageResource(ICONS[i]);
			}
		}
	}
}
