/*
 * Lists the songs of the category in the "catid" extra, with the cover and title taken from the
 * "img" and "title" extras, and starts downloads through DownloadService. initViews loads and
 * sorts the SongEntity rows, and loadFileModels turns each one into a FileModel whose progress
 * comes from a stored file record with the same url. onResume rebuilds fileModels in place and
 * refreshes the adapter. A local broadcast receiver for download actions is registered in onResume
 * and unregistered in onPause, so it listens only while the screen is in front.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.adapter.SongListAdapter;
import com.drabedex.android.songgroup1.adapter.SongViewHolder;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SongSingleListActivity extends BaseActivity {
	TextView titleText;
	ImageView backButton;
	TextView countText;
	ImageView coverImage;
	ListView listView;
	LinearLayout playAllLayout, downloadAllLayout;
	SongListAdapter adapter;

	Context context;
	boolean loaded, paused;
	List<SongEntity> songs;
	List<FileModel> fileModels;
	int catId;

	private DownloadReceiver downloadReceiver;

	/**
	 * Sets the row's progress to -1 and refreshes the list before handing the download to
	 * DownloadService. An exception at any step, for example a position outside the adapter's
	 * items, stops the remaining steps without being reported.
	 */
	final void startDownload(int position, String url, FileModel fm) {
		try {
			adapter.items.get(position).setProgress(-1);
			adapter.notifyDataSetChanged();
			DownloadService.sendDownloadAction(context, position, url, fm);
		} catch (Exception e) {

		}
	}

	/**
	 * True when the row is laid out on screen, counting both ends: with rows 3 to 9 visible,
	 * position 9 is true and 10 is false.
	 */
	final boolean isPositionVisible(int position) {
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		if (start <= position && position <= end) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts an adapter position to a child index counted from the first visible row, so
	 * position 7 with row 3 first visible gives child 2. The position must be visible, as
	 * isPositionVisible checks, because getChildAt returns null for an index outside the laid-out
	 * children.
	 */
	final SongViewHolder getItemHolder(int position) {
		int index = position - listView.getFirstVisiblePosition();
		View view = listView.getChildAt(index);
		return (SongViewHolder) view.getTag();
	}

	// 下载消息通知
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Receives both the download-progress action and the alert action.
		filter.addAction("com.drabedex.android.songgroup1:action_download_broad_cast");
		filter.addAction("com.drabedex.android.songgroup1:action_alert_show");
		LocalBroadcastManager.getInstance(context).registerReceiver(
				downloadReceiver, filter);
	}

	/**
	 * Does nothing if no receiver has been created yet.
	 */
	private void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					downloadReceiver);
		}
	}

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(R.id.toolbar_title);
		countText = (TextView) findViewById(R.id.albumTitleTextView);
		coverImage = (ImageView) findViewById(R.id.imageview);
		backButton = (ImageView) findViewById(R.id.imgv_back);
		listView = (ListView) findViewById(R.id.lv_content);
		playAllLayout = (LinearLayout) findViewById(R.id.playall_layout);
		downloadAllLayout = (LinearLayout) findViewById(R.id.download_layout);

	}

	@Override
	protected void initViews() {
		String title = getIntent().getStringExtra("title");
		String img = getIntent().getStringExtra("img");
		catId = getIntent().getIntExtra("catid", 0);

		// Reads the rows for catId with states = 0, and catId is 0 if the extra is missing. size()
		// is called without a null check, so querySongs must return a list.
		songs = FileDao.querySongs(context, " states = 0 and catid = " + catId);
		if (songs.size() > 0) {
			AppUtils.sortSongs(songs);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		// The cover keeps a 480:270 ratio at full width; a 1080 px wide screen gives 607.5, cut to
		// 607 px.
		float height = width * 270 / 480;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(int) height);
		coverImage.setLayoutParams(params);

		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		countText.setText("(共" + songs.size() + "首)");

		Picasso.with(context).load(img).into(coverImage);

		fileModels = new ArrayList<FileModel>();

		loadFileModels();

		adapter = new SongListAdapter(this, fileModels);
		listView.setAdapter(adapter);
		adapter.setItemCallback(new SongItemCallback(SongSingleListActivity.this));
	}

	@Override
	protected void bindListeners() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new BackClickListener(this));
		playAllLayout.setOnClickListener(new PlayAllClickListener(this));
		downloadAllLayout.setOnClickListener(new DownloadAllClickListener(this));
	}

	/**
	 * Clears fileModels and rebuilds it in the order of songs. It first reads every stored record
	 * with states = 0, and only if there are any does it look up each song's url and copy the
	 * first match's progress; otherwise progress is 0. Each model also gets the current time in ms
	 * as its update time, status 7 and an empty per-size string.
	 */
	void loadFileModels() {

		fileModels.clear();
		if (songs != null && songs.size() > 0) {
			List<FileModel> records = FileDao.queryFiles(context,
					" states = 0 ");

			for (SongEntity song : songs) {
				FileModel fm = new FileModel();
				fm.setFileid(song.getConid());
				fm.setCatid(song.getCatid());
				fm.setCatName(song.getCatName());
				fm.setConid(song.getConid());
				fm.setImg(song.getPic_s());
				fm.setIsPaused(0);
				fm.setName(song.getTitle());
				if (records != null && records.size() > 0) {
					String playUrl = song.getPlayurl();
					// single quotes are doubled so the url stays inside the SQL literal
					List<FileModel> tempRecords = FileDao.queryFiles(context,
							" states = 0 and url = '"
									+ (playUrl == null ? null : playUrl.replace("'", "''"))
									+ "' ");
					if (tempRecords != null && tempRecords.size() > 0) {
						fm.setProgress(tempRecords.get(0).getProgress());
					} else {
						fm.setProgress(0);
					}
				} else {
					fm.setProgress(0);
				}
				fm.setUpdateTime("" + new Date().getTime());
				fm.setUrl(song.getPlayurl());
				fm.setDownloadPerSize("");
				fm.setStatus(7);
				fileModels.add(fm);
			}
		}
	}

	/**
	 * Starts a download only for models whose progress is 0 to 99; a model at 100 or with a
	 * negative value is skipped.
	 */
	void downloadAll() {
		for (int i = 0; i < fileModels.size(); i++) {
			FileModel fm = fileModels.get(i);
			if (fm.getProgress() >= 0 && fm.getProgress() < 100) {
				startDownload(i, fm.getUrl(), fm);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songlist);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterDownloadReceiver();
	}

	/**
	 * The rebuild is skipped only before initViews has created the adapter; after that, every
	 * return to the screen reloads progress from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerDownloadReceiver();
		if (adapter != null) {
			loadFileModels();
			adapter.notifyDataSetChanged();
		}
	}
}
