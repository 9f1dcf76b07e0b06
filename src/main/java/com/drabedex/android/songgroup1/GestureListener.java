/*
 * Tap handling for the player screen.
 */
package com.drabedex.android.songgroup1;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps show or hide the controls, except during an ad or while they are locked away.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final VideoViewPlayer player;

	GestureListener(VideoViewPlayer player) {
		this.player = player;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap shows the controls when controlsHidden is set and hides them otherwise; a
		// single tap decides by controlsVisible in the opposite way.
		return toggle(player.controlsHidden);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return toggle(!player.controlsVisible);
	}

	private boolean toggle(boolean show) {
		if (!player.isAdPlaying && player.unlocked) {
			if (show) {
				player.showControls();
			} else {
				player.hideControls();
			}
			// The auto-hide timer restarts on every tap that is acted on.
			player.cancelAutoHide();
			player.scheduleAutoHide();
		}
		// Taps are always consumed, even when they are ignored.
		return true;
	}
}
