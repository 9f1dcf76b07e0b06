/*
 * Adapter for unfinished downloads that reuses DownloadAdapter's row binding and adds progress and
 * status.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.List;

/**
 * Unfinished downloads: the rows of DownloadAdapter with a progress bar and the status the
 * download broadcasts give (1 waiting, 3 progress, 5 error; a row at -1 waits, others are paused).
 */
public class DownloadingAdapter extends DownloadAdapter {

	public DownloadingAdapter(Context context, List<FileModel> items) {
		super(context, items);
		// Set before any getView call, so the shared code inflates item_downloading.
		layout = R.layout.item_downloading;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		FileModel item = items.get(position);
		((ProgressBar) view.findViewById(R.id.item_progress)).setProgress(Math.max(item.getProgress(), 0));
		String text;
		// Order matters: status is checked before progress, so status 3 with progress -1 shows the
		// size text, not 等待.
		if (item.getStatus() == 3) {
			text = item.getDownloadPerSize();
		} else if (item.getStatus() == 5) {
			text = "错误";
		} else if (item.getStatus() == 1 || item.getProgress() < 0) {
			text = "等待";
		} else {
			text = "暂停";
		}
		((TextView) view.findViewById(R.id.item_status)).setText(text);
		return view;
	}
}
