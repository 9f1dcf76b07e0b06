/*
 * The player's play mode button.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Drops the play mode popup under the top bar.
 */
class PlayModeListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	PlayModeListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.cancelAutoHide();
		player.scheduleAutoHide();
		// The x offset is the bar's width less 126, for example 954 for a bar 1080 px wide.
		player.showPopup(player.topBar, player.topBar.getWidth() - 126, 0, 0);
	}
}
