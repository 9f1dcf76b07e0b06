/*
 * A debug watchdog for the player's loading bar.
 */
package com.drabedex.android.songgroup1;

import com.drabedex.android.songgroup1.internal.util.AppLogger;

/**
 * Every progressCheckInterval ms, logs whether the loading bar moved since the last check.
 */
class ProgressCheckTask implements Runnable {
	private final VideoViewPlayer player;

	ProgressCheckTask(VideoViewPlayer player) {
		this.player = player;
	}

	public void run() {
		// Compares the value with lastProgress, then stores it for the next round.
		int progress = player.progressBar.getProgress();
		AppLogger.debug(progress == player.lastProgress ? "===============pb==进度条没有更新" : "===============pb.getProgress=" + progress);
		player.lastProgress = progress;
		// Reposts itself unconditionally, so it runs until it is removed from uiHandler.
		player.uiHandler.postDelayed(this, player.progressCheckInterval);
	}
}
