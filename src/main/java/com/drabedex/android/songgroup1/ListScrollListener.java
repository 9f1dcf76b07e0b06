/*
 * Keeps the player's auto-hide timer alive while the side list is scrolled.
 */
package com.drabedex.android.songgroup1;

import android.widget.AbsListView;

/**
 * Scrolling the side list keeps the controls up.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
	private final VideoViewPlayer player;

	ListScrollListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each scroll state change cancels the pending hide and schedules a new one; the
		// continuous onScroll calls are left empty.
		player.cancelAutoHide();
		player.scheduleAutoHide();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
