/*
 * Chooses between launching an app and opening its link for a tapped row of MyAppActivity's list.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.drabedex.android.songgroup1.domain.SongEntity;

/**
 * An installed app (catid 1) is opened; another one's download link (playurl) is opened.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {
	final MyAppActivity activity;

	AppItemClickListener(MyAppActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes songList directly, so the list must match the adapter's rows.
		SongEntity app = activity.songList.get(position);
		// getPic_b is used as the package name; getLaunchIntentForPackage returns null when that
		// package is absent or has no launcher activity.
		Intent intent = app.getCatid() == 1
				? activity.getPackageManager().getLaunchIntentForPackage(app.getPic_b())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPlayurl()));
		// A null intent makes the tap do nothing.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
