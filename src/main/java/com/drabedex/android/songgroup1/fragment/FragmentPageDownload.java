/*
 * Subclass of FragmentPageDownloaded that swaps in a DownloadingAdapter and hears DownloadService
 * broadcasts only between onResume and onPause. Each broadcast carries the updated FileModel under
 * "extra_app_info". Its status, progress and size are copied onto the row with the same url.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songgroup1.adapter.DownloadingAdapter;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.domain.FileModel;

/**
 * The unfinished downloads (states 0, progress below 100), kept current by the download
 * broadcasts; a finished one leaves the list for the downloaded page.
 */
public class FragmentPageDownload extends FragmentPageDownloaded {

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			FileModel entity = (FileModel) intent.getSerializableExtra("extra_app_info");
			// With status 6 the finished file now has progress 100, so reloading drops it from
			// this list.
			if (entity.getStatus() == 6) {
				loadFiles();
				// The finished one shows on the downloaded page beside this one.
				for (Fragment page : getFragmentManager().getFragments()) {
					// The exact class match skips this page itself, since it is a subclass.
					if (page.getClass() == FragmentPageDownloaded.class) {
						((FragmentPageDownloaded) page).refreshSelection();
					}
				}
			}
			// Rows are matched by url; after a reload for status 6 the finished row is gone, so
			// nothing matches.
			for (FileModel file : files) {
				if (file.getUrl().equals(entity.getUrl())) {
					file.setStatus(entity.getStatus());
					file.setProgress(entity.getProgress());
					file.setDownloadPerSize(entity.getDownloadPerSize());
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void setupAdapter() {
		loadFiles();
		adapter = new DownloadingAdapter(context, files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DownloadedItemClickListener(this));
	}

	@Override
	void loadFiles() {
		files.clear();
		files.addAll(FileDao.query(getActivity(), " states = 0 and progress < 100 ", " updateTime desc "));
	}

	@Override
	public DownloadingAdapter getAdapter() {
		// The cast holds because setupAdapter always assigns a DownloadingAdapter.
		return (DownloadingAdapter) adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while the page is showing; broadcasts sent while it is paused are
		// missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				new IntentFilter(DownloadService.ACTION_DOWNLOAD_BROAD_CAST));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
}
