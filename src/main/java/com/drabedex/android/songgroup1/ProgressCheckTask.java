package com.drabedex.android.songgroup1;

import com.drabedex.android.songgroup1.internal.util.AppLogger;

/**
 * Every seekStep ms, logs whether the loading bar moved since the last check.
 */
class ProgressCheckTask implements Runnable {
	private final VideoViewPlayer player;

	ProgressCheckTask(VideoViewPlayer player) {
		this.player = player;
	}

	public void run() {
		int progress = player.progressBar.getProgress();
		AppLogger.debug(progress == player.errorPosition ? "===============pb==进度条没有更新" : "===============pb.getProgress=" + progress);
		player.errorPosition = progress;
		player.uiHandler.postDelayed(this, player.seekStep);
	}
}
