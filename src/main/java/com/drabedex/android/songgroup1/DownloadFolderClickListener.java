/*
 * Opens DownSaveActivity so the user can pick the download folder.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.view.View;

import com.drabedex.android.songgroup1.domain.DownListEntity;

/**
 * Opens the download folder choice with the settings' list of places ("savelist").
 */
class DownloadFolderClickListener implements View.OnClickListener {
	final MoreActivity activity;

	DownloadFolderClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The list is wrapped in a DownListEntity so it travels in one intent extra.
		DownListEntity entity = new DownListEntity();
		entity.setSavelist(activity.downloadList);
		activity.startActivity(new Intent(activity, DownSaveActivity.class).putExtra("savelist", entity));
	}
}
