/*
 * Listens for download broadcasts on behalf of SongSingleListActivity. An alert action asks about
 * mobile data and restarts the download named by extra_tag. Any other action carries a FileModel
 * whose status is copied onto every row with the same url.
 */
package com.drabedex.android.songgroup1;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;

/**
 * Download status broadcasts update the song list's rows (matched by url); the alert asks to
 * allow downloads over mobile data and then starts the waiting one again.
 */
class DownloadReceiver extends BroadcastReceiver {
	final SongSingleListActivity activity;

	DownloadReceiver(SongSingleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The url of the download that is waiting; only the alert branch uses it.
		final String tag = intent.getStringExtra("extra_tag");
		// Any action ending in this suffix counts, whatever its prefix.
		if (intent.getAction().endsWith(":action_alert_show")) {
			new AlertDialog.Builder(activity).setMessage("是否开启2G/3G/4G网络下载")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.enableMobileDownload(activity);
							// Every row whose url equals the tag is restarted, so duplicate rows
							// each start again.
							for (int i = 0; i < activity.fileModels.size(); i++) {
								FileModel fm = activity.fileModels.get(i);
								if (fm.getUrl().equals(tag)) {
									activity.startDownload(i, fm.getUrl(), fm);
								}
							}
						}
					}).setNegativeButton("取消", null).show();
			return;
		}
		FileModel entity = (FileModel) intent.getSerializableExtra("extra_app_info");
		// Broadcasts without a FileModel are ignored.
		if (entity == null) {
			return;
		}
		for (int i = 0; i < activity.fileModels.size(); i++) {
			FileModel fm = activity.fileModels.get(i);
			if (entity.getUrl().equals(fm.getUrl())) {
				fm.setStatus(entity.getStatus());
				// Progress is copied only for status 3 or 6; other statuses keep the row's last
				// progress.
				if (entity.getStatus() == 3 || entity.getStatus() == 6) {
					fm.setProgress(entity.getProgress());
				}
				// Only visible rows are rebound at once; rows off screen just have their model
				// changed.
				if (activity.isPositionVisible(i)) {
					activity.adapter.bind(activity.getItemHolder(i), fm);
				}
			}
		}
	}
}
