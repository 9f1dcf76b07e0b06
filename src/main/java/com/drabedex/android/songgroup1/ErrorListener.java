/*
 * Handles VideoView playback errors for VideoViewPlayer with a per-item retry count kept in the
 * player's failedFiles and failureCount.
 */
package com.drabedex.android.songgroup1;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.net.NetworkUtils;

/**
 * A failing item is retried after 3 s from its last position (failureCount counts its failures,
 * failedFiles holds the items that failed); on the tenth failure its download and file row are
 * dropped and the player moves on. Returning true keeps VideoView's own error dialog away.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
	private final VideoViewPlayer player;

	ErrorListener(VideoViewPlayer player) {
		this.player = player;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		FileModel model = player.getCurrentFile();
		// An item that has not failed before restarts the count. An item already in failedFiles
		// keeps adding to it, even if another item failed in between.
		if (!player.failedFiles.contains(model)) {
			player.failureCount = 0;
			player.failedFiles.add(model);
		}
		player.failureCount++;
		// Trace: an item's first error gives a count of 1 and a retry in 3000 ms; its tenth error
		// reaches this branch.
		if (player.failureCount == 10) {
			// All failure state is reset, so the next item starts clean.
			player.positionHistory.clear();
			player.failedFiles.clear();
			player.failureCount = 0;
			if (!NetworkUtils.isConnected(player)) {
				Toast.makeText(player, R.string.no_net_tip, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(player, "视频文件不完整，请重新下载该文件", Toast.LENGTH_LONG).show();
			}
			// The download is cancelled, "ischecknum" is set to 0 and the file's database row is
			// deleted by url before the player moves on.
			DownloadService.sendCancelAction(player, model.getUrl());
			AppUtils.putInt(player, 0, "ischecknum");
			FileDao.deleteByUrl(player, model.getUrl());
			AppUtils.updateCacheState(model, player);
			player.onPlayFinished();
		} else {
			player.progressBar.setVisibility(View.VISIBLE);
			player.uiHandler.postDelayed(player.retryTask, 3000);
		}
		return true;
	}
}
