/*
 * Shared by FragmentPageDownloaded and its subclass FragmentPageDownload, and reads their files,
 * editMode, adapter and context directly. The instanceof test decides whether a tap plays the file
 * or controls its download.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.domain.FileModel;

/**
 * In edit mode a tap ticks the row. Otherwise a finished download plays from that row, and an
 * unfinished one is paused while it runs or waits, and started again when it is paused.
 */
class DownloadedItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentPageDownloaded fragment;

	DownloadedItemClickListener(FragmentPageDownloaded fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileModel file = fragment.files.get(position);
		if (fragment.editMode) {
			// A url with no entry counts as unticked, so the first tap stores true and the next
			// stores false.
			fragment.adapter.checkedMap.put(file.getUrl(), !Boolean.TRUE.equals(fragment.adapter.checkedMap.get(file.getUrl())));
			fragment.adapter.notifyDataSetChanged();
		} else if (!(fragment instanceof FragmentPageDownload)) {
			AppUtils.playFiles(fragment.files, fragment.context, position);
		} else if (file.getStatus() == 1 || file.getStatus() == 3) {
			Intent intent = new Intent(fragment.context, DownloadService.class);
			intent.setAction(DownloadService.ACTION_DOWNLOAD_PAUSE);
			intent.putExtra("extra_tag", file.getUrl());
			fragment.context.startService(intent);
		} else {
			// Any other status, such as paused or failed, hands the row back to the service to
			// download again.
			DownloadService.sendDownloadAction(fragment.context, position, file.getUrl(), file);
		}
	}
}
