/*
 * Lists recommended apps, stored as SongEntity rows with state 1. initViews binds the adapter to
 * songList and starts AppListTask with id 2. On success, onResult replaces the stored rows with
 * the fetched list, minus this app's own package, and reloads. loadLocalSongs marks each row
 * installed or not and refreshes the list; it also runs on every resume to show the stored rows.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.adapter.AppListAdapter;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.task.AppListTask;
import com.drabedex.android.songgroup1.task.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class MyAppActivity extends BaseActivity implements ResultCallback {
	List<SongEntity> songList;
	ImageView backButton;
	TextView titleText;
	ListView appListView;
	AppListAdapter listAdapter;
	Context context;
	AppListTask loadTask;
	/**
	 * Overwritten in initViews with getPackageName, so the running package is the one filtered
	 * out.
	 */
	String packageName = "com.drabedex.android.songgroup1";

	private void startLoadTask() {
		loadTask = new AppListTask(this, this,
				2);
		loadTask.setShowProgress(true);
		loadTask.execute();
	}

	@Override
	protected void findViews() {
		backButton = (ImageView) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		appListView = (ListView) findViewById(R.id.appListView);
	}

	/**
	 * Type 1 shows a toast when nothing is stored, and type 0 stays silent. Each row's catid
	 * becomes 1 if its pic_b package is installed, else 0, before the list is sorted and the
	 * adapter notified.
	 */
	void loadLocalSongs(int type) {
		// songList is the adapter's backing list, so it is cleared and refilled in place rather
		// than replaced.
		songList.clear();
		List<SongEntity> oldList = FileDao.querySongs(
				context, "states = 1");
		if (oldList != null && oldList.size() > 0) {
			for (SongEntity songEntity : oldList) {
				if (songEntity != null) {
					// pic_b holds the package name of the recommended app
					if (AppUtils.isPackageInstalled(
							context, songEntity.getPic_b())) {
						songEntity.setCatid(1);
					} else {
						songEntity.setCatid(0);
					}
				}
			}
			songList.addAll(oldList);
			AppUtils.sortSongs(songList);
			listAdapter.notifyDataSetChanged();
		} else {
			if (type == 1) {
				Toast.makeText(context, "没有相关信息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResult(int requestType, int result) {
		switch (requestType) {
		case 2:
			// Result 1 means the fetch succeeded; any other value falls back to the stored rows,
			// with a toast if there are none.
			if (result == 1) {
				List<SongEntity> netList = ((AgeEntity) loadTask.getResult()
						.getContents().get(0)).getCat_contents();
				if (netList != null && netList.size() > 0) {
					// Old state-1 rows are deleted before the insert, so the stored set mirrors
					// the latest fetch. Example: a fetch of 5 entries where one carries this app's
					// package stores 4.
					FileDao.deleteByState(context, 1);
					List<SongEntity> addList = new ArrayList<SongEntity>();
					for (SongEntity songEntity : netList) {
						if (songEntity != null && !songEntity.getPic_b().equals(packageName)) {
							songEntity.setStates(1);
							addList.add(songEntity);
						}
					}
					FileDao.insertAll(context,
							addList);
					loadLocalSongs(0);

				} else {
					Toast.makeText(context, "没有相关信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				loadLocalSongs(1);
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("应用推荐");
		packageName=this.getPackageName();
		songList = new ArrayList<SongEntity>();
		listAdapter = new AppListAdapter(context, songList);
		appListView.setAdapter(listAdapter);
		appListView.setOnItemClickListener(new AppItemClickListener(this));
		startLoadTask();
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapp);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate, so songList and listAdapter already exist here.
		super.onResume();
		loadLocalSongs(0);
	}
}
