/*
 * The prepared callback of the player's VideoView.
 */
package com.drabedex.android.songgroup1;

import android.media.MediaPlayer;
import android.view.View;

import com.drabedex.android.songgroup1.internal.util.TimeUtils;

/**
 * Playback is ready: the loading indicators go, the auto-hide restarts, and an ad shows its length.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	private final VideoViewPlayer player;

	PreparedListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onPrepared(MediaPlayer mp) {
		// The loading bar, the cache text and the buffering text all go, whatever showed them.
		player.progressBar.setVisibility(View.GONE);
		player.cacheProgressText.setVisibility(View.GONE);
		player.bufferingText.setVisibility(View.GONE);
		// The auto-hide timer restarts from the moment playback is ready.
		player.cancelAutoHide();
		player.scheduleAutoHide();
		// Only an ad shows its length, taken from the prepared duration.
		if (player.isAdPlaying) {
			player.adTimeText.setText("广告还有 " + TimeUtils.toSeconds(player.videoView.getDuration()) + " S");
		}
	}
}
