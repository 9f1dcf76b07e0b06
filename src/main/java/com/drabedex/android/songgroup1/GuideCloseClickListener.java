/*
 * Click listener for the guide's close button; it passes the tap to VideoViewPlayer.closeGuide.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Closes the guide shown over the player.
 */
class GuideCloseClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	GuideCloseClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.closeGuide();
	}
}
