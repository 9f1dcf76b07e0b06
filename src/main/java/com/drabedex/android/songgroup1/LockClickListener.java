/*
 * The player's lock button.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

/**
 * The lock: locking hides the controls at once and keeps taps from bringing them back; unlocking
 * shows them again.
 */
class LockClickListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	LockClickListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		if (player.unlocked) {
			// Locking sends handler message 4 and unlocking sends message 3; removing the pending
			// one first keeps at most one queued.
			player.uiHandler.removeMessages(4);
			player.uiHandler.sendEmptyMessageDelayed(4, 1);
			player.lockIcon.setImageResource(R.drawable.video_player_lock);
		} else {
			player.uiHandler.removeMessages(3);
			player.uiHandler.sendEmptyMessageDelayed(3, 1);
			player.cancelAutoHide();
			player.scheduleAutoHide();
			player.lockIcon.setImageResource(R.drawable.video_player_unlock);
		}
		// The flag flips last, so the branch above reads the old state.
		player.unlocked = !player.unlocked;
	}
}
