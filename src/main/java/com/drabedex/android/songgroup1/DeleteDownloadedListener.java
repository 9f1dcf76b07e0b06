/*
 * Confirms deletion on MyDownActivity's download pages. Each ticked file goes through remove, then
 * the ticks are cleared and the matching page is refreshed. remove is the per-file hook that
 * DeleteDownloadingListener extends.
 */
package com.drabedex.android.songgroup1;

import android.content.DialogInterface;
import android.widget.Toast;

import com.drabedex.android.songgroup1.adapter.DownloadAdapter;
import com.drabedex.android.songgroup1.adapter.DownloadingAdapter;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.ArrayList;

/**
 * The dialog's OK: removes the ticked rows' files and records, then reloads the page.
 */
class DeleteDownloadedListener implements DialogInterface.OnClickListener {
	final MyDownActivity activity;
	/**
	 * The number shown in the toast, as given by the caller; it is not recounted.
	 */
	final int count;
	final DownloadAdapter adapter;

	DeleteDownloadedListener(MyDownActivity activity, int count, DownloadAdapter adapter) {
		this.activity = activity;
		this.count = count;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Iterates a copy, so selectedItems may change while files are removed.
		for (FileModel file : new ArrayList<FileModel>(adapter.selectedItems)) {
			remove(file);
		}
		adapter.checkedMap.clear();
		(adapter instanceof DownloadingAdapter ? activity.downloadingFragment : activity.downloadedFragment).refreshSelection();
		Toast.makeText(activity, "已删除" + count + "项", Toast.LENGTH_SHORT).show();
	}

	void remove(FileModel file) {
		activity.removeFile(file);
	}
}
