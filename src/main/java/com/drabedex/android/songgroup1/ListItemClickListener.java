/*
 * The player's handler for taps on the side list.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped item of the side list plays next, after an ad when there is one.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	private final VideoViewPlayer player;

	ListItemClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Failure tracking is cleared, so ErrorListener counts the new item from zero.
		player.positionHistory.clear();
		player.failedFiles.clear();
		player.currentIndex = position;
		player.isAdPlaying = true;
		// The new item plays, so a pause of the last one no longer holds.
		player.resumeOnReturn = true;
		// The icon shows pause because playback is about to run.
		player.playPauseButton.setImageResource(R.drawable.mediacontroller_pause);
		player.playCurrentUrl();
	}
}
