/*
 * Loading screen that blocks the back key. initViews stores 0 under "main_data", reads the app's
 * version code and posts InitDelayRunnable after 200 ms. While the screen is visible, pollRunnable
 * runs on UpdateHandler: it is posted 100 ms after each onResume and removed in onPause. Four
 * query helpers read SQLite rows into SongEntity, AgeEntity or PlayEntity lists, and each returns
 * an empty list when nothing matches.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.PlayEntity;
import com.drabedex.android.songgroup1.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class MyUpdateActivity extends BaseActivity {
	Context context;
	TextView statusText;
	TextView retryText;
	boolean dataLoaded;
	int pollInterval = 1000;
	
	List<SongEntity> songs = new ArrayList<SongEntity>();
	List<SongEntity> hotSongs = new ArrayList<SongEntity>();
	List<SongEntity> latestSongs = new ArrayList<SongEntity>();
	

	/**
	 * Stays 0 if the package lookup throws NameNotFoundException.
	 */
	private int versionCode = 0; // 客户端版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_update);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}

	@Override
	protected void findViews() {
		statusText = (TextView) findViewById(R.id.loadingText);
		retryText = (TextView) findViewById(R.id.retryText);
	}

	@Override
	protected void initViews() {
		// Reset to 0 every time this screen is created.
		AppUtils.putInt(this, 0, "main_data");
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
		// A 200 ms delay before InitDelayRunnable, posted on a fresh Handler tied to the calling
		// thread's looper.
		new Handler().postDelayed(new InitDelayRunnable(this), 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not visible. onResume posts it again, so polling
		// resumes on each return.
		handler.removeCallbacks(pollRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(pollRunnable, 100);
	}

	@Override
	protected void bindListeners() {
		retryText.setVisibility(View.GONE);
		retryText.setOnClickListener(new RetryClickListener(this));
	}

	/**
	 * Restores the loading text and hides the retry link, then runs LoadDataRunnable after 200 ms.
	 */
	void startLoading() {
		statusText.setText("数据加载中...");
		retryText.setVisibility(View.GONE);
		new Handler().postDelayed(new LoadDataRunnable(this), 200);
	}

	/**
	 * Field initialisers run at construction, before onCreate, so pollRunnable and handler already
	 * exist when onResume first uses them.
	 */
	Runnable pollRunnable = new PollRunnable(this);

	Handler handler = new UpdateHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first down event of a back press is consumed. Repeat events from a held key
			// go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//查询数据库所有数据
	List<SongEntity> querySongs(String dbname, SQLiteDatabase database) {

		// Reads all columns with no filter, highest conid first.
		Cursor cs = database.query(dbname, null, null, null, null, null,
				" conid desc");
		List<SongEntity> plist = new ArrayList<SongEntity>();
		try {
			// An empty table gives an empty list. If a read throws, for example getInt on index -1
			// for a missing column, the exception is printed and the rows read so far are
			// returned.
			while (cs.moveToNext()) {
				SongEntity entity = new SongEntity();
				int indexConid = cs.getColumnIndex("conid");
				int indexCatid = cs.getColumnIndex("catid");
				int indexTitle = cs.getColumnIndex("title");
				int indexPlayurl = cs.getColumnIndex("playurl");
				int indexPlayurl_h = cs.getColumnIndex("playurl_h");
				int indexPic_b = cs.getColumnIndex("pic_b");
				int indexPic_s = cs.getColumnIndex("pic_s");
				int indexStar = cs.getColumnIndex("star");
				entity.setConid(cs.getInt(indexConid));
				entity.setTitle(cs.getString(indexTitle));
				entity.setCatid(cs.getInt(indexCatid));
				entity.setPlayurl(cs.getString(indexPlayurl));
				entity.setPlayurl_h(cs.getString(indexPlayurl_h));
				entity.setPic_b(cs.getString(indexPic_b));
				entity.setPic_s(cs.getString(indexPic_s));
				entity.setStar(cs.getString(indexStar));
				plist.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even after an exception.
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return plist;
	}
	
	//根据歌曲id查询数据
	List<SongEntity> querySongsById(String dbname, SQLiteDatabase database,int conid) {

		// The id is bound as a string argument: conid 42 becomes "42" for the placeholder.
		Cursor cs = database.query(dbname, null, "conid = ?",new String[] { conid+"" }, null, null,
				" conid desc");
		List<SongEntity> plist = new ArrayList<SongEntity>();
		try {
			while (cs.moveToNext()) {
				SongEntity entity = new SongEntity();
				int indexConid = cs.getColumnIndex("conid");
				int indexCatid = cs.getColumnIndex("catid");
				int indexTitle = cs.getColumnIndex("title");
				int indexPlayurl = cs.getColumnIndex("playurl");
				int indexPlayurl_h = cs.getColumnIndex("playurl_h");
				int indexPic_b = cs.getColumnIndex("pic_b");
				int indexPic_s = cs.getColumnIndex("pic_s");
				int indexStar = cs.getColumnIndex("star");
				entity.setConid(cs.getInt(indexConid));
				entity.setTitle(cs.getString(indexTitle));
				entity.setCatid(cs.getInt(indexCatid));
				entity.setPlayurl(cs.getString(indexPlayurl));
				entity.setPlayurl_h(cs.getString(indexPlayurl_h));
				entity.setPic_b(cs.getString(indexPic_b));
				entity.setPic_s(cs.getString(indexPic_s));
				entity.setStar(cs.getString(indexStar));
				plist.add(entity);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return plist;
	}
	
	//查询分类数据
	List<AgeEntity> queryCategories(String dbname, SQLiteDatabase database,int catid) {

		// Only rows whose catid equals the given value are returned. Since they all share that
		// catid, the ordering does not change their order.
		Cursor cs = database.query(dbname, null, "catid = ?",new String[] { catid+"" }, null, null,
				" catid desc");
		List<AgeEntity> list = new ArrayList<AgeEntity>();
		try {
			while (cs.moveToNext()) {
				AgeEntity entity = new AgeEntity();
				int indexCatid = cs.getColumnIndex("catid");
				int indexCatname = cs.getColumnIndex("catname");
				int indexIntroduction = cs.getColumnIndex("introduction");
				int indexCatpic = cs.getColumnIndex("catpic");
				entity.setCatid(cs.getInt(indexCatid));
				entity.setCatname(cs.getString(indexCatname));
				entity.setIntroduction(cs.getString(indexIntroduction));
				entity.setCatpic(cs.getString(indexCatpic));
				list.add(entity);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return list;
	}
	
	//按播放类型查询
	List<PlayEntity> queryPlays(String dbname,String type, SQLiteDatabase database) {
		
		// The type string is matched against playtype, which is then read back as an int into the
		// entity.
		Cursor cs = database.query(dbname, null, "playtype = ?",new String[] { type }, null, null,
				" conid desc");
		List<PlayEntity> plist = new ArrayList<PlayEntity>();
		try {
			while (cs.moveToNext()) {
				PlayEntity entity = new PlayEntity();
				int indexConid = cs.getColumnIndex("conid");
				int indexCatid = cs.getColumnIndex("catid");
				int indexPlaytype = cs.getColumnIndex("playtype");
				int indexStates = cs.getColumnIndex("states");
				entity.setConid(cs.getInt(indexConid));
				entity.setCatid(cs.getInt(indexCatid));
				entity.setPlaytype(cs.getInt(indexPlaytype));
				entity.setStates(cs.getInt(indexStates));
				plist.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return plist;
	}	
}
