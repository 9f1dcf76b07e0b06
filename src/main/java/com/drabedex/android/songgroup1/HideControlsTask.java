package com.drabedex.android.songgroup1;

/**
 * The retry after a playback error: the item plays again from its last recorded position.
 */
class HideControlsTask implements Runnable {
	private final VideoViewPlayer player;

	HideControlsTask(VideoViewPlayer player) {
		this.player = player;
	}

	public void run() {
		player.isAdPlaying = false;
		player.playItem(0);
	}
}
