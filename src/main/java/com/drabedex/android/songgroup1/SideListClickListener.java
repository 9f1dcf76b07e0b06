/*
 * Shows or hides the player's playlist panel.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Shows or hides the side list of the playlist.
 */
class SideListClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	SideListClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		// Cancelling and then rescheduling restarts the auto-hide delay, so the controls stay up
		// after the tap.
		player.cancelAutoHide();
		player.scheduleAutoHide();
		player.sideListShown = !player.sideListShown;
		player.listContainer.setVisibility(player.sideListShown ? View.VISIBLE : View.GONE);
	}
}
