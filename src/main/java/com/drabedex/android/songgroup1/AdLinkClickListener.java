/*
 * Opens CommonWebActivity on the playing item's getPic_s value and leaves the player underneath.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.view.View;

/**
 * Opens the playing ad's web link.
 */
class AdLinkClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	AdLinkClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		// With no current item the tap does nothing.
		if (player.currentSong != null) {
			Intent intent = new Intent(player, CommonWebActivity.class);
			intent.putExtra("url", player.currentSong.getPic_s());
			player.startActivity(intent);
		}
	}
}
