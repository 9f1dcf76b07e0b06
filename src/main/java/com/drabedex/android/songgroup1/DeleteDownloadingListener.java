/*
 * Delete confirmation for the downloading page, reusing the parent's loop, tick clearing and
 * toast.
 */
package com.drabedex.android.songgroup1;

import com.drabedex.android.songgroup1.adapter.DownloadingAdapter;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.domain.FileModel;

/**
 * As DeleteDownloadedListener, cancelling each download first.
 */
class DeleteDownloadingListener extends DeleteDownloadedListener {

	DeleteDownloadingListener(MyDownActivity activity, int count, DownloadingAdapter adapter) {
		super(activity, count, adapter);
	}

	@Override
	void remove(FileModel file) {
		// Each download is cancelled through DownloadService before the parent's remove takes away
		// its file and record.
		DownloadService.sendCancelAction(activity, file.getUrl());
		super.remove(file);
	}
}
