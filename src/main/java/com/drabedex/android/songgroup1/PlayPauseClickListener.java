/*
 * The player's play/pause button, where resumeOnReturn true means playback is running.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * Pauses or resumes playback; a resume seeks back to where the pause left off.
 */
class PlayPauseClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	PlayPauseClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.cancelAutoHide();
		player.scheduleAutoHide();
		// When playing, the position is saved and playback is paused.
		if (player.resumeOnReturn) {
			player.savedPosition = player.videoView.getCurrentPosition();
			player.videoView.pause();
			player.playPauseButton.setImageResource(R.drawable.mediacontroller_play);
		} else {
			// Seeking to savedPosition first brings playback back to where the pause stopped it,
			// for example 42000 ms.
			player.videoView.seekTo(player.savedPosition);
			player.videoView.start();
			player.playPauseButton.setImageResource(R.drawable.mediacontroller_pause);
		}
		// The flag flips last, so the next tap takes the other branch.
		player.resumeOnReturn = !player.resumeOnReturn;
	}
}
