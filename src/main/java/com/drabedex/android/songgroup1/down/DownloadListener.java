/*
 * Receives DownloadManager's callbacks for one FileModel on the main thread and writes the
 * matching file-table row through FileDao. After every event it hands the updated model to
 * DownloadService via send. The row is created on the first onWaiting, progress is written on each
 * change of whole percent, and completion renames the file and stores 100.
 */
package com.drabedex.android.songgroup1.down;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.download.DownloadManager;

import java.io.File;
import java.util.Locale;

/**
 * Keeps the file table row of one download up to date and broadcasts each status through
 * DownloadService: 1 waiting, 3 progress, 4 paused, 5 error, 6 done.
 */
public class DownloadListener implements DownloadManager.Callback {
	final FileModel app;
	final Context context;

	public DownloadListener(int position, FileModel app, NotificationManagerCompat notificationManager, Context context) {
		this.app = app;
		this.context = context;
	}

	@Override
	public void onWaiting() {
		if (!FileDao.exists(context, app.getUrl())) {
			// The value -1 keeps the new row below 100, so FragmentPageDownload's " progress < 100
			// " query lists it before any bytes arrive.
			app.setProgress(-1);
			app.setStates(0);
			app.setUpdateTime("" + System.currentTimeMillis());
			FileDao.insert(context, app);
		}
		send(1);
	}

	@Override
	public boolean onOtherNetwork() {
		// Returning false makes DownloadManager drop the request; the service is told this url was
		// held back.
		if (AppUtils.isMobileDownloadAllowed(context)) {
			return true;
		}
		DownloadService.sendAlertAction(context, app.getUrl());
		return false;
	}

	@Override
	public void onProgress(long finished, long total, int progress) {
		app.setProgress(progress);
		// For example, 5242880 of 10485760 bytes gives "5.0M/10.0M"; Locale.US keeps the decimal
		// point a dot.
		app.setDownloadPerSize(String.format(Locale.US, "%.1fM/%.1fM", finished / 1048576f, total / 1048576f));
		FileDao.updateProgress(context, app.getUrl(), progress);
		send(3);
	}

	@Override
	public void onPaused() {
		send(4);
	}

	@Override
	public void onFailed(Exception e) {
		send(5);
	}

	@Override
	public void onCompleted(File file) {
		// Strips the working suffix, so "a.mp4.download" becomes "a.mp4"; a name without that
		// suffix is left as it is.
		file.renameTo(new File(file.getParent(), file.getName().replace(".mp4.download", ".mp4")));
		app.setProgress(100);
		// Storing 100 moves the row to the downloaded page, whose query asks for progress = 100.
		FileDao.updateProgress(context, app.getUrl(), 100);
		send(6);
	}

	/**
	 * The status is set on the model before sending, so receivers read it with getStatus.
	 */
	void send(int status) {
		app.setStatus(status);
		DownloadService.sendCompleteAction(context, app);
	}
}
