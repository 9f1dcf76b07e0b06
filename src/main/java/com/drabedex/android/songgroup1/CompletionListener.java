/*
 * Forwards MediaPlayer completion to VideoViewPlayer.onPlayFinished, which picks the next step.
 */
package com.drabedex.android.songgroup1;

import android.media.MediaPlayer;

/**
 * A finished ad or item moves the player on as its play mode says.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
	private final VideoViewPlayer player;

	CompletionListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onCompletion(MediaPlayer mp) {
		player.onPlayFinished();
	}
}
