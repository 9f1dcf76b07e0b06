/*
 * Clears the player screen down to the video, then calls playCurrentUrl.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Starts playback once the screen is set up: bars hidden, the ad view shown, the ad (if any) first.
 */
class DelayedStartTask implements Runnable {
	private final VideoViewPlayer player;

	DelayedStartTask(VideoViewPlayer player) {
		this.player = player;
	}

	public void run() {
		// The top bar, bottom bar and side list are hidden first, so playback starts with no
		// controls showing.
		player.topBar.setVisibility(View.GONE);
		player.bottomBar.setVisibility(View.GONE);
		player.listContainer.setVisibility(View.GONE);
		player.adView.setVisibility(View.VISIBLE);
		player.playCurrentUrl();
	}
}
