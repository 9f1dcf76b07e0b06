/*
 * Runnable that replays the current item on VideoViewPlayer.
 */
package com.drabedex.android.songgroup1;

/**
 * The retry after a playback error: the item plays again from its last recorded position, or
 * from its start when the ad before it failed.
 */
class RetryTask implements Runnable {
	private final VideoViewPlayer player;

	RetryTask(VideoViewPlayer player) {
		this.player = player;
	}

	public void run() {
		int startOver = player.isAdPlaying ? 1 : 0;
		// Cleared before playItem, so a second retry passes 0 unless the flag is set again.
		player.isAdPlaying = false;
		player.playItem(startOver);
	}
}
