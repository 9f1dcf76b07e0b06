/*
 * Full-screen player that plays the FileModel list passed in the intent and can put ad clips from
 * PlayerHelper between items. onCreate runs findViews, initViews and bindListeners in that order.
 * initViews copies the playlist, builds the adapter and popup, then posts DelayedStartTask half a
 * second later. Remote items stream through the CacheProxy with this activity registered as
 * CacheListener, so onCacheAvailable can record a finished cache in FileDao; local items play
 * straight from their path. onPlayFinished uses the shared fields currentIndex, isAdPlaying,
 * playMode and positionHistory to choose between playCurrentUrl for an ad and playItem for an
 * item.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drabedex.android.songgroup1.adapter.PlayListAdapter;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.common.GuidePopup;
import com.drabedex.android.songgroup1.common.PlayerHelper;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.PlayListEntity;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.internal.util.AppLogger;
import com.drabedex.android.songgroup1.internal.util.TimeUtils;
import com.drabedex.android.songgroup1.net.NetworkUtils;
import com.drabedex.android.songgroup1.videocache.CacheListener;
import com.drabedex.android.songgroup1.videocache.CacheProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoViewPlayer extends BaseActivity implements CacheListener {


	ImageButton playPauseButton;
	ImageButton sideListButton;
	TextView bufferingText;
	TextView cacheProgressText;
	LinearLayout topContainer;
	LinearLayout bottomContainer;
	ImageView guideCloseImage;
	GuidePopup guidePopup;
	View adView;
	TextView adTimeText;
	Button vipButton;
	ImageButton adBackButton;
	SongEntity currentSong;
	//弹出框
	PopupWindow morePopup;
	View popupView;
	RelativeLayout popupItemOne;
	RelativeLayout popupItemTwo;
	Context appContext;
	RelativeLayout popupItemThree;
	RelativeLayout popupItemFour;
	RelativeLayout popupItemFive;
	ProgressBar progressBar;
	private GestureDetector gestureDetector;
	ImageView backButton;
	TextView titleText;
	View topBar;
	View bottomBar;
	View listContainer;
	/**
	 * Read by onPlayFinished: 2, 3 and 4 finish the activity once playedCount reaches 3, 5 and 10.
	 * Mode 1 also zeroes savedPosition before the next item, and any other value resets
	 * playedCount.
	 */
	int playMode = 0;
	/**
	 * Position in milliseconds that onResume seeks to. onPause stores the current position here,
	 * and playItem(0) replaces it with the newest positive entry of positionHistory.
	 */
	int savedPosition = 0;
	int playedCount = 0;
	boolean isFavorite = false;

	private final int retryLimit = 3;
	private final int maxErrorLimit = 4;
	/**
	 * Milliseconds scheduleAutoHide waits before posting message 4 on uiHandler.
	 */
	private int autoHideDelay = 3000;
	boolean controlsHidden = false;
	/**
	 * showControls and hideControls always set this to the opposite of controlsHidden.
	 */
	boolean controlsVisible = true;
	boolean sideListShown = false;
	// 为true时隐藏控制栏也隐藏中间播放按钮
	boolean unlocked = true;
	// 恢复时是否从保存的位置继续播放
	boolean resumeOnReturn = true;
	int lastProgress = -1;
	int progressCheckInterval = 10000;
	/**
	 * Filled with bottomContainer and topContainer in initViews and handed to GuidePopup by
	 * showGuide.
	 */
	List<View> bottomViews = new ArrayList<View>();
	/**
	 * Makes the 100% branch of onCacheAvailable run once per item; playItem sets it back to false
	 * for each new item.
	 */
	boolean cacheComplete = false;
	int failureCount = 0;
	List<FileModel> failedFiles = new ArrayList<FileModel>();
	/**
	 * updateProgress appends the playback position on every call. The list is cleared when an item
	 * finishes or its cache reaches 100%, so after an error playItem(0) can resume from the last
	 * position reached.
	 */
	List<Integer> positionHistory = new ArrayList<Integer>();
	ImageView playModeIcon;
	/**
	 * Paused in onPause and resumed in onResume.
	 */
	final ProgressTicker progressTicker = new ProgressTicker(this);
	VideoView videoView;
	SeekBar seekBar;
	List<FileModel> playList;
	int currentIndex;
	PlayListEntity playListEntity;
	ListView listView;
	PlayListAdapter listAdapter;
	ImageButton favoriteButton;
	TextView totalTimeText;
	TextView currentTimeText;
	ImageView lockIcon;
	// 广告正在播放
	boolean isAdPlaying = true;
	boolean initialFlag = true;
	/**
	 * Message 4 is the one that playItem, playCurrentUrl, cancelAutoHide and scheduleAutoHide
	 * remove or post.
	 */
	Handler uiHandler = new Handler(new UiMessageHandler(this));

	Runnable retryTask = new RetryTask(this);

	/**
	 * onPause removes this runnable and retryTask from uiHandler, so neither fires while the
	 * activity is paused.
	 */
	Runnable progressCheckTask = new ProgressCheckTask(this);


	/**
	 * With startOver 0 the item resumes from the last positive recorded position. Any other value
	 * starts it without a seek.
	 */
	void playItem(int startOver) {
		// The cache percentage, loading views and ad overlay are reset before the new source is
		// chosen, so nothing from the previous item stays on screen.
		cacheComplete = false;
		progressBar.setVisibility(View.VISIBLE);
		cacheProgressText.setText("0%");
		cacheProgressText.setVisibility(View.VISIBLE);
		bufferingText.setVisibility(View.VISIBLE);
		adView.setVisibility(View.GONE);
		updateFavoriteIcon();
		FileModel currentFile = getCurrentFile();

		String path = getPlayPath(currentFile);

		titleText.setText(currentFile.getName().toString());

		// The list selects the row above the current item, so the current row is not pinned to the
		// top edge; at index 0 there is no row above, so row 0 is selected.
		if (playList.size() > 0) {

			listAdapter.setCurrentIndex(currentIndex);

			listAdapter.notifyDataSetChanged();
			if (currentIndex == 0) {
				listView.setSelection(currentIndex);
			} else {
				listView.setSelection(currentIndex - 1);
			}
		}

		showControls();

		// Any pending message 4 is replaced by one due after 1 ms.
		uiHandler.removeMessages(4);
		uiHandler.sendEmptyMessageDelayed(4, 1);

		// getPlayPath returned the remote URL, so this item streams through the cache proxy
		// instead of a local file.
		if (path.contains("http:")) {

			// The FileDao row for this URL is deleted here; onCacheAvailable inserts it again once
			// the cache reaches 100%.
			FileDao.deleteByUrl(appContext, currentFile.getUrl());
			//是否计算失败次数
			AppUtils.putInt(appContext, 0, "ischecknum");

			// When checkNetwork returns true, a toast has already been shown and the item is not
			// started.
			if (checkNetwork(currentFile.getUrl())) {
				return;
			}
			DownloadService.sendCancelAction(appContext, currentFile.getUrl());

			String url = currentFile.getUrl();
			CacheProxy proxy = MyApplication.getProxyCache(this);
			// The listener is registered before the proxy URL is handed to the VideoView, so
			// onCacheAvailable gets progress for this URL from the start.
			proxy.registerCacheListener(this, url);
			videoView.setVideoPath(proxy.getProxyUrl(url));
			// 从最后一个有效的播放位置继续
			if (startOver == 0) {
				// Walks positionHistory from the newest entry back to the last positive one, e.g.
				// [0, 4200, 8300, 0] gives 8300. If no entry is positive, the item starts at 0.
				savedPosition = 0;
				int i = positionHistory.size();
				do {
					if (i <= 0) {
						break;
					}
					if (positionHistory.get(i - 1) > 0) {
						System.out.println("=="
								+ positionHistory.get(i - 1));
						savedPosition = positionHistory.get(i - 1);
						break;
					}
					i--;
				} while (true);

				System.out.println("============onError=" + savedPosition);
				videoView.seekTo(savedPosition);
			}
			videoView.start();
        } else {
			// Local file: if FileDao has no row for it, one is inserted as finished (states 0,
			// progress 100), and the buffer bar is shown as full.
			if (!FileDao.exists(appContext, currentFile.getUrl())) {
				//插入下载数据
				currentFile.setStates(0);
				currentFile.setUpdateTime(
						new Date().getTime() + "");
				currentFile.setProgress(100);
				FileDao.insert(appContext, currentFile);
			}
			seekBar.setSecondaryProgress(100);
			videoView.setVideoURI(Uri.parse(path));
			videoView.start();
		}
		//保存播放记录
		AppUtils.savePlayRecord(appContext, currentFile);
		//记录统计数据
		MobclickAgent.onEvent(appContext, "play");
		HashMap<String, String> purchasePage = new HashMap<String, String>();
		purchasePage.put("type", "book");
		purchasePage.put("play", "3");
		MobclickAgent.onEvent(appContext, "purchase", purchasePage);
		AppUtils.savePlayStats(appContext, currentFile);
        // Runs after the current item has been started, so fetching the next item does not delay
        // it.
        prefetchNext();
	}

	/**
	 * Marks row i with progress -1 in the adapter and then asks DownloadService to fetch url. An
	 * exception, such as i lying outside the adapter's items, is swallowed before the download
	 * request is sent.
	 */
	private void startDownload(int i, String url, FileModel data) {
		try {
			listAdapter.items.get(i).setProgress(-1);
			listAdapter.notifyDataSetChanged();
			DownloadService.sendDownloadAction(appContext, i, url, data);
		} catch (Exception ex) {
		}
	}

	/**
	 * With an ad URL, the ad plays with the ad overlay shown and the lock icon hidden. Without
	 * one, isAdPlaying is cleared and playItem(1) starts the current item with no seek.
	 */
	final void playCurrentUrl() {
		String url = getPlayUrl();
		if (url.length() > 0) {
			adView.setVisibility(View.VISIBLE);
			lockIcon.setVisibility(View.GONE);
			uiHandler.removeMessages(4);
			uiHandler.sendEmptyMessageDelayed(4, 1);
			if (playList.size() > 0) {

				listAdapter.setCurrentIndex(currentIndex);

				listAdapter.notifyDataSetChanged();
				if (currentIndex == 0) {
					listView.setSelection(currentIndex);
				} else {
					listView.setSelection(currentIndex - 1);
				}
			}

			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		} else {
			isAdPlaying = false;
			playItem(1);
		}
	}

	/**
	 * The seek bar percent is position * 100 / duration; for example, 30000 ms of 120000 gives 25.
	 * During an ad, the countdown is the difference of the two times after TimeUtils.toSeconds
	 * converts each one.
	 */
	final void updateProgress() {
		int position = videoView.getCurrentPosition();
		int duration = videoView.getDuration();
		int progress = position
				* 100 / videoView.getDuration();
		seekBar.setProgress(progress);
		totalTimeText.setText(TimeUtils.formatTime(duration));
		currentTimeText.setText(TimeUtils.formatTime(position));
		positionHistory.add(position);
		if (isAdPlaying) {
			int time = TimeUtils.toSeconds(duration)
					- TimeUtils.toSeconds(position);
			adTimeText.setText("广告还有 " + time + " S");
		}
	}

	/**
	 * Creates morePopup and its five rows, each row with its own PopupClickListener. hideControls
	 * and onDestroy call methods on morePopup, so this runs during initViews.
	 */
	private void initPopup() {
		popupView = LayoutInflater.from(appContext).inflate(R.layout.listpop, null);
		morePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupItemOne = (RelativeLayout) popupView.findViewById(R.id.pop1);
		popupItemTwo = (RelativeLayout) popupView.findViewById(R.id.pop2);
		popupItemThree = (RelativeLayout) popupView.findViewById(R.id.pop3);
		popupItemFour = (RelativeLayout) popupView.findViewById(R.id.pop4);
		popupItemFive = (RelativeLayout) popupView.findViewById(R.id.pop5);
		popupItemOne.setOnClickListener(new PopupClickListener(this));
		popupItemTwo.setOnClickListener(new PopupClickListener(this));
		popupItemThree.setOnClickListener(new PopupClickListener(this));
		popupItemFour.setOnClickListener(new PopupClickListener(this));
		popupItemFive.setOnClickListener(new PopupClickListener(this));
	}

	final void cancelAutoHide() {
		uiHandler.removeMessages(4);
	}

	final void scheduleAutoHide() {
		uiHandler.sendEmptyMessageDelayed(4, autoHideDelay);
	}

	/**
	 * 显示顶部和底部控制栏
	 */
	final void showControls() {
		bottomBar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
		// The side list comes back only if it was open when the controls were hidden.
		if (sideListShown) {
			listContainer.setVisibility(View.VISIBLE);
		}
		if (!isAdPlaying) {
			lockIcon.setVisibility(View.VISIBLE);
		} else {
			lockIcon.setVisibility(View.GONE);
		}

		controlsHidden = false;
		controlsVisible = true;
	}

	final void hideControls() {
		morePopup.dismiss();
		bottomBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);
		controlsHidden = true;
		controlsVisible = false;
		// While hidden, the lock icon stays visible only when unlocked is false and no ad is
		// playing.
		if (unlocked) {
			lockIcon.setVisibility(View.GONE);
		} else {
			if (!isAdPlaying) {
				lockIcon.setVisibility(View.VISIBLE);
			} else {
				lockIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param pModel
	 * @return 播放路径
	 */
	String getPlayPath(FileModel pModel) {
		String path = "";
		String code = AppUtils.getSavedPath(pModel, appContext);
		AppLogger.debug("=====path111======" + code);
		// With a cache record, the saved path is used as it is, even when remote; only an empty
		// saved path falls back to the item URL.
		if (AppUtils.hasCacheRecord(appContext, pModel)) {
			path = code;
			AppUtils.updateCacheState(pModel, appContext);
			if (path.length() == 0) {
				path = pModel.getUrl();
				//记录播放计算开始
				AppUtils.putInt(appContext, 0, "ischecknum");
				AppUtils.prepareCache(pModel, appContext);
            }
        } else {
			// Without a cache record, an empty saved path or an http: saved path both fall back to
			// the item URL.
			if (code.length() == 0 || code.contains("http:")) {
				path = pModel.getUrl();
				//记录播放计算开始
				AppUtils.putInt(appContext, 0, "ischecknum");
				AppUtils.prepareCache(pModel, appContext);
            } else {
				path = code;
				if (!FileDao.exists(appContext, pModel.getUrl())) {
					//插入下载数据
					pModel.setStates(0);
					pModel.setUpdateTime(
							new Date().getTime() + "");
					pModel.setProgress(100);
					FileDao.insert(appContext, pModel);
					//记录播放计算开始
					AppUtils.putInt(appContext, 0, "ischecknum");
                }
            }
        }
		return path;
	}

	@Override
	protected void findViews() {
		videoView = (VideoView) findViewById(R.id.surface_view);

		progressBar = (ProgressBar) findViewById(R.id.player_progress);

		topBar = findViewById(R.id.player_title_bar);

		bottomBar = findViewById(R.id.player_bottom_bar);

		listContainer = findViewById(R.id.player_side_list);

		bufferingText = (TextView) findViewById(R.id.cache_progress_text2);
		cacheProgressText = (TextView) findViewById(R.id.cache_progress_text);
		backButton = (ImageView) topBar.findViewById(R.id.cover_image);
		titleText = (TextView) topBar.findViewById(R.id.player_item_name);
		seekBar = (SeekBar) bottomBar.findViewById(R.id.player_seek);
		// The seek bar works in percent, the same scale as updateProgress and the cache
		// percentages in onCacheAvailable.
		seekBar.setMax(100);
		listView = (ListView) listContainer.findViewById(R.id.listview);
		playModeIcon = (ImageView) topBar.findViewById(R.id.next);
		favoriteButton = (ImageButton) bottomBar.findViewById(R.id.play);

		totalTimeText = (TextView) bottomBar.findViewById(R.id.time);
		currentTimeText = (TextView) bottomBar.findViewById(R.id.time_current);
		lockIcon = (ImageView) findViewById(R.id.play_icon);

		playPauseButton = (ImageButton) bottomBar.findViewById(R.id.previous);

		sideListButton = (ImageButton) bottomBar.findViewById(R.id.list);

		bottomContainer = (LinearLayout) findViewById(R.id.player_bottom);
		topContainer = (LinearLayout) findViewById(R.id.player_top);
		guideCloseImage = (ImageView) findViewById(R.id.back_image);


		adView = findViewById(R.id.start_loading);

		adTimeText = (TextView) findViewById(R.id.ad_timer);
		vipButton = (Button) adView.findViewById(R.id.start_advertise);

		adBackButton = (ImageButton) adView.findViewById(R.id.start_back);

    }

    /**
     * 显示弹出菜单
     * @param anchor 锚点View
     * @param xoff 水平偏移量
     * @param yoff 垂直偏移量
     */

	public void showPopup(View anchor, final int xoff, final int yoff, int data) {
		AppLogger.debug("=======");
		morePopup.showAsDropDown(anchor, xoff, yoff);
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.update();
		if (morePopup.isShowing()) {

		}
	}

	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		// An earlier item may still be caching: only the playing item's URL counts here.
		if (!url.equals(getCurrentFile().getUrl())) {
			return;
		}
		seekBar.setSecondaryProgress(percentsAvailable);
		Log.d("VideoViewPlayer", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
		// Values above 100 leave the percentage text as it was.
		if (percentsAvailable <= 100) {
			cacheProgressText.setText(percentsAvailable + "%");
		}
		if (percentsAvailable == 100) {
			// On the first report of 100% for this item, the FileDao row is inserted or updated to
			// progress 100, the cache state is refreshed, and the position history and failure
			// records are cleared.
			if (!cacheComplete) {
				//缓存100% 设置播放失败为0
				AppUtils.putInt(appContext, 0, "ischecknum");
				cacheComplete = true;
				FileModel pModel = getCurrentFile();
				//更新完成
				if (!FileDao.exists(appContext, pModel.getUrl())) {
					//插入下载数据
					pModel.setStates(0);
					pModel.setProgress(100);
					pModel.setUpdateTime(
							new Date().getTime() + "");
					FileDao.insert(appContext, pModel);
				} else {
					FileDao.updateProgress(appContext, pModel.getUrl(), 100);
				}
				AppUtils.updateCacheState(pModel, appContext);
				positionHistory.clear();
				failedFiles.clear();
				failureCount = 0;
			}
		}
	}

	/**
	 * Returns true after a toast in three cases: there is no connection (the toast appears only
	 * for an http: URL), the Wi-Fi-only setting is on while off Wi-Fi, or AppUtils.canPlay is
	 * false. Returns false only when all three checks pass.
	 */
	boolean checkNetwork(String pPurl) {
		boolean result = true;
		if (!NetworkUtils.isConnected(this)) {
			if (pPurl.contains("http:")) {
				Toast.makeText(
						appContext,
						R.string.error_no_internet,
						Toast.LENGTH_LONG).show();
			}
		} else if (AppUtils.isWifiOnly(appContext)
				&& (!NetworkUtils.isWifi(appContext))) {

			Toast.makeText(appContext,
                    R.string.error_wifi_only,
                    Toast.LENGTH_LONG).show();

		} else if (!AppUtils.canPlay(appContext)) {
			Toast.makeText(appContext,
                    R.string.error_configure_proxy,
                    Toast.LENGTH_LONG).show();
		} else {
			result = false;
		}
		return result;
    }

	@Override
	protected void initViews() {

		listContainer.setVisibility(View.GONE);
		bottomViews.clear();
		bottomViews.add(bottomContainer);
		bottomViews.add(topContainer);

		// pos defaults to 0 and is used as currentIndex without a range check.
		currentIndex = this.getIntent().getIntExtra("pos", 0);
		playListEntity = (PlayListEntity) getIntent().getSerializableExtra("playlist");
		AppLogger.debug("====pos===" + currentIndex);
		playList = new ArrayList<FileModel>();
		// With a missing or empty playlist the activity finishes, and the adapter, popup and
		// delayed start are never set up.
		if (playListEntity == null || playListEntity.getFilelist().size() == 0) {
			Toast.makeText(appContext, "播放列表错误!", Toast.LENGTH_SHORT).show();
			// 退出程序
			this.finish();
        } else {
			playList.clear();
			playList.addAll(playListEntity.getFilelist());

			if (playList.size() > 0) {
				listAdapter = new PlayListAdapter(appContext, playList);
				listView.setAdapter(listAdapter);
			}
			//初始化弹出框数据
			initPopup();
			UserEntity pUser = AppUtils.getUser(appContext);
			if (pUser != null) {
				//当用户vip时间为空或时间小于当前时间判断为过期
				if (pUser.getVip_time() == null || pUser.getVip_time().length() <= 0) {
					showGuide();
				} else {
					// vip_time is parsed as epoch seconds and compared with the current time in
					// seconds; a past value shows the guide, just as a missing value or missing
					// user does.
					if (Long.parseLong(pUser.getVip_time()) < (new Date().getTime() / 1000)) {
						showGuide();

					}
				}
			} else {
				showGuide();
			}
			updateFavoriteIcon();
			// Playback is not started here; DelayedStartTask runs 500 ms later on a new
			// main-thread Handler.
			new Handler().postDelayed(new DelayedStartTask(this), 500);
		}
    }


	@Override
	protected void bindListeners() {
		vipButton.setOnClickListener(new AdLinkClickListener(this));
		adBackButton.setOnClickListener(new BackClickListener(this));
		guideCloseImage.setOnClickListener(new GuideCloseClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
        videoView.setOnErrorListener(new ErrorListener(this));
		videoView.setOnCompletionListener(
				new CompletionListener(this));
		videoView.setOnPreparedListener(
				new PreparedListener(this));
		seekBar.setOnSeekBarChangeListener(
				new SeekBarListener(this));
		// onTouchEvent passes every touch to this detector first.
		gestureDetector = new GestureDetector(
				new GestureListener(this));
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		listView.setOnScrollListener(
				new ListScrollListener(this));
		listView.setOnItemClickListener(
				new ListItemClickListener(this));
		lockIcon.setOnClickListener(new LockClickListener(this));
		playModeIcon.setOnClickListener(new PlayModeListener(this));
		favoriteButton.setOnClickListener(new FavoriteToggleListener(this));
		sideListButton.setOnClickListener(new SideListClickListener(this));
	}

	/**
	 * The guide is shown only while the stored isShow value is 0.
	 */
	void showGuide() {
		if (AppUtils.getInt(appContext,
                "isShow") == 0) {
			guidePopup = new GuidePopup(this,
                    bottomViews, guideCloseImage);
			guidePopup.show();
        }
    }

	/**
	 * When an ad URL exists, playback alternates between ad and item by flipping isAdPlaying.
	 * Otherwise it moves to the next item, or plays the item that a finished ad came before. In
	 * playMode 2, 3 and 4, playedCount counts the items played, and the toast and finish fire at 3,
	 * 5 and 10, with no next item. Any other mode resets the count.
	 */
	void onPlayFinished() {
		// Playback stops first, so the next source always starts from a stopped VideoView.
		videoView.stopPlayback();
		String videoUrl = getPlayUrl();
		if (videoUrl.length() > 0) {
			isAdPlaying = !isAdPlaying;
        } else {
			// After an ad the index already points at the item the ad came before.
			if (!isAdPlaying) {
				advanceIndex();
			}
			isAdPlaying = false;
		}
		// Before an ad, the index is advanced, so the title and currentIndex already show the item
		// that will follow the ad.
		if (isAdPlaying) {
			advanceIndex();
			playCurrentUrl();
        } else {
			// Position history and failed files belong to the item that just ended, so they are
			// cleared before the next item starts.
			positionHistory.clear();
			failedFiles.clear();
			if (playMode == 1) {
				savedPosition = 0;
				playItem(1);
            } else if (playMode == 2) {
				playedCount++;
				if (playedCount == 3) {
					Toast.makeText(appContext, "3部播放停止", Toast.LENGTH_LONG).show();
					videoView.stopPlayback();
					finish();
					return;
				}
				playItem(1);
			} else if (playMode == 3) {
				playedCount++;
				if (playedCount == 5) {
					Toast.makeText(appContext, "5部播放停止", Toast.LENGTH_LONG).show();
					videoView.stopPlayback();
					finish();
					return;
				}
				playItem(1);
			} else if (playMode == 4) {
				playedCount++;
				if (playedCount == 10) {
					Toast.makeText(appContext, "10部播放停止", Toast.LENGTH_LONG).show();
					videoView.stopPlayback();
					finish();
					return;
				}
				playItem(1);
			} else {
				playedCount = 0;
				playItem(1);
			}
		}
    }

	/**
	 * 预缓存下一条数据
	 */
	void prefetchNext() {
		// The next index wraps to 0 past the end; for example, with 5 items and currentIndex 4, i
		// is 0.
		int i = currentIndex + 1;
		if (i < 0) {
			i = playList.size() - 1;
        } else if (i == playList.size()) {
			i = 0;
		}
		int mPrevious = i - 1;
		int mNext = i + 1;
		if (mNext == playList.size()) {
			mNext = -1;
		}
		if (mPrevious < 0) {
			mPrevious = playList.size() - 1;
		}

		FileModel data = playList.get(i);
		// getPlayPath also applies its side effects to the next item, such as inserting a FileDao
		// row for a local file.
		String url = getPlayPath(data);
		// Only a remote source is handed to startDownload; a local saved path needs no fetch.
		if (url.contains("http:")) {
			startDownload(i, data.getUrl(), data);
        }
    }

	/**
	 * 喜欢和取消喜欢
	 */
	void updateFavoriteIcon() {
		FileModel pModel = getCurrentFile();
		// The icon is set on favoriteButton, which bindListeners wires to FavoriteToggleListener.
		if (AppUtils.isFavorite(appContext,
                pModel)) {
			// isFavorite is kept in step with AppUtils.isFavorite for the current item.
			isFavorite = true;
			favoriteButton.setImageResource(R.drawable.but_play_favorite);
        } else {
			isFavorite = false;
			favoriteButton.setImageResource(R.drawable.but_play_favorited);
        }
    }

	/**
	 * 喜欢和取消喜欢
	 */
	void toggleFavorite() {
		FileModel pModel = getCurrentFile();
		AppUtils.toggleFavorite(appContext, pModel);
    }

	/**
	 * Hides the guide close image and both guide containers, and makes the bottom container's
	 * background transparent.
	 */
	void closeGuide() {
		guideCloseImage.setVisibility(View.INVISIBLE);
		bottomContainer.setVisibility(View.INVISIBLE);
		topContainer.setVisibility(View.INVISIBLE);
		bottomContainer.setBackgroundColor(getResources().getColor(R.color.transparency));
    }

	/**
	 * @return 广告播放地址，没有广告时为空
	 */
	String getPlayUrl() {
		String url = "";
		SongEntity song = PlayerHelper.getInstance().getSong(appContext);
		// Besides returning the path, this stores the song in currentSong and shows vipButton only
		// when the song's pic_s is not empty.
		if (song != null) {
			currentSong = song;

			//广告与VIP按钮切换
			if (currentSong.getPic_s().length() == 0) {
				vipButton.setVisibility(View.GONE);
			} else {
				vipButton.setVisibility(View.VISIBLE);
			}

			url = PlayerHelper.getInstance().getSongPath(appContext, song);

		}
		return url;
	}

	/**
	 * @return 当前FileModel
	 */
	FileModel getCurrentFile() {
		// Relies on currentIndex having been kept inside the list by advanceIndex.
		return playList.get(currentIndex);
	}

    /**
     * 下一集的设置
     */
	void advanceIndex() {
		// Wraps past the last item; for example, 3 items at index 2 go to 0. The negative branch
		// applies only when currentIndex was below -1 before the increment.
		currentIndex++;
		if (currentIndex < 0) {
			currentIndex = playList.size() - 1;
        } else if (currentIndex == playList.size()) {
			currentIndex = 0;
		}
		FileModel currentFile = getCurrentFile();
		titleText.setText(currentFile.getName().toString());
    }

    /**
     * 初始UI组件
     *
     * @param savedInstanceState
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		// appContext is set before initViews, which uses it for toasts, the adapter, the popup and
		// AppUtils calls.
		appContext = this;

        //初始化findViews
		findViews();

        //初始initViews
        initViews();

        //初始绑定事件
        bindListeners();

    }

	/**
	 * 结束Activity
	 */
	@Override
	public void onDestroy() {
		// The popups are dismissed before super.onDestroy. Playback stops and the cache listener
		// registered in playItem is removed afterwards.
		if (guidePopup != null) {
			guidePopup.dismiss();
		}
		if (morePopup != null) {
			morePopup.dismiss();
		}
		super.onDestroy();
		videoView.stopPlayback();
		MyApplication.getProxyCache(this)
				.unregisterCacheListener(this);
	}

	/**
	 * Activity暂停（Activity被另外一个Activity覆盖或锁屏）
	 */
	@Override
	public void onPause() {
		System.out.println("==========onPause==");
		// Stores the position for onResume to seek back to, then removes both runnables from
		// uiHandler.
		savedPosition = videoView.getCurrentPosition();
		uiHandler.removeCallbacks(progressCheckTask);
		uiHandler.removeCallbacks(retryTask);
		super.onPause();
		progressTicker.pause();
    }

	/**
	 * 开始播放
	 */
	@Override
	public void onResume() {
		// When resumeOnReturn is true, playback resumes from savedPosition and the auto-hide
		// message is rescheduled.
		if (resumeOnReturn) {
			videoView.seekTo(savedPosition);
			videoView.start();
			cancelAutoHide();
			scheduleAutoHide();
		}
		super.onResume();
		progressTicker.resume();
    }

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector handles the touch first; only touches it does not consume go to the
		// activity's default handling.
		boolean result = gestureDetector.onTouchEvent(event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

}
