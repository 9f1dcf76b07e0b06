/*
 * Handler.Callback that turns messages 3 and 4 into VideoViewPlayer show and hide calls.
 */
package com.drabedex.android.songgroup1;

import android.os.Handler;
import android.os.Message;

/**
 * Message 3 shows the player's controls, message 4 hides them.
 */
class UiMessageHandler implements Handler.Callback {
	private final VideoViewPlayer player;

	UiMessageHandler(VideoViewPlayer player) {
		this.player = player;
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 3) {
			player.showControls();
		} else if (msg.what == 4) {
			player.hideControls();
		}
		// Returning false lets the Handler's own handleMessage still run for every message.
		return false;
	}
}
