/*
 * Connects the player's seek bar to its VideoView and its progress ticker.
 */
package com.drabedex.android.songgroup1;

import android.widget.SeekBar;

/**
 * Seeks only within the cached part (the secondary progress); the ticker stops while dragging.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final VideoViewPlayer player;

	SeekBarListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is a percentage, so at 40 with a 200000 ms duration the seek goes to 80000 ms;
		// a drag past the secondary progress does not seek.
		if (fromUser && seekBar.getSecondaryProgress() >= progress) {
			player.videoView.seekTo(progress * player.videoView.getDuration() / 100);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		player.progressTicker.pause();
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		player.progressTicker.resume();
	}
}
