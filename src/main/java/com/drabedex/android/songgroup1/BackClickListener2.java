package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Closes the guide shown over the player.
 */
class BackClickListener2 implements View.OnClickListener {
	private final VideoViewPlayer player;

	BackClickListener2(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.hideBottomBars();
	}
}
