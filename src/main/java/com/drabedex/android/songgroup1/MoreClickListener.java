package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Shows or hides the side list of the playlist.
 */
class MoreClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	MoreClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.cancelAutoHide();
		player.scheduleAutoHide();
		player.extraViewShown = !player.extraViewShown;
		player.listContainer.setVisibility(player.extraViewShown ? View.VISIBLE : View.GONE);
	}
}
