/*
 * A main-thread handler loop that drives VideoViewPlayer.updateProgress.
 */
package com.drabedex.android.songgroup1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The player's progress ticker: while resumed, updates the seek bar and times every 500 ms.
 */
class ProgressTicker extends Handler {
	private final VideoViewPlayer player;

	ProgressTicker(VideoViewPlayer player) {
		super(Looper.getMainLooper());
		this.player = player;
	}

	void resume() {
		// Each resume starts its own chain of messages, so a second resume without a pause in
		// between doubles the update rate.
		sendEmptyMessage(0);
	}

	void pause() {
		removeMessages(0);
	}

	@Override
	public void handleMessage(Message msg) {
		player.updateProgress();
		// Every message schedules the next one until pause removes the pending one.
		sendEmptyMessageDelayed(0, 500);
	}
}
