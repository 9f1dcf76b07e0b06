/*
 * The player's favourite button.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.Toast;

/**
 * Adds the playing item to the favourites or takes it out.
 */
class FavoriteToggleListener implements View.OnClickListener {
	private final VideoViewPlayer player;

	FavoriteToggleListener(VideoViewPlayer player) {
		this.player = player;
	}

	public void onClick(View v) {
		// The toggle comes first, so both the icon and the toast read the new value of isFavorite.
		player.toggleFavorite();
		player.updateFavoriteIcon();
		Toast.makeText(player, player.isFavorite ? "收藏成功" : "取消收藏", Toast.LENGTH_SHORT).show();
	}
}
