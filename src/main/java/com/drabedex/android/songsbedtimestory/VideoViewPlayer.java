/*
 * Runs a full-screen player that alternates optional ad clips with items from a playlist passed in
 * the launching intent. Local files play directly, and remote ones play through a caching HTTP
 * proxy. onCreate runs initViews, initData and bindListeners in that order, and initData calls
 * playVideo 500 ms later. Completion and error callbacks lead to playFinished or the retry
 * runnable. These choose the next clip from shared state: currentIndex, adPlaying, playMode with
 * modeCount, and the positions list that ProgressTicker fills every 500 ms. A Handler shows and
 * hides the control bars after a delay.
 */
package com.drabedex.android.songsbedtimestory;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songsbedtimestory.adapter.PlayListAdapter;
import com.drabedex.android.songsbedtimestory.common.TipHelper;
import com.drabedex.android.songsbedtimestory.common.AppPrefs;
import com.drabedex.android.songsbedtimestory.common.SongManager;
import com.drabedex.android.songsbedtimestory.database.FileStore;
import com.drabedex.android.songsbedtimestory.domain.FileModel;
import com.drabedex.android.songsbedtimestory.domain.PlayListEntity;
import com.drabedex.android.songsbedtimestory.domain.SongEntity;
import com.drabedex.android.songsbedtimestory.down.DownloadService;
import com.drabedex.android.songsbedtimestory.download.DownloadManager;
import com.drabedex.android.songsbedtimestory.internal.util.LogUtil;
import com.drabedex.android.songsbedtimestory.internal.util.TimeUtil;
import com.drabedex.android.songsbedtimestory.net.NetworkUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements CacheListener so the proxy reports caching percentages to onCacheAvailable.
 * playCurrent registers it for each remote URL, and onDestroy unregisters it.
 */
public class VideoViewPlayer extends BaseActivity implements CacheListener{
    VideoView videoView;
    SeekBar seekBar;
    TextView totalTimeTv, currentTimeTv,downloadRateTv,loadRateTv;
    ImageButton playPauseBtn, playListBtn, favImg;
    View topBar;
    View bottomBar;
    View rightBar;
    ListView listView;
    ImageView backImg,songTypeImg,itemDelImg, lockImg;
    TextView titleTv;
    PlayListAdapter adapter;
    List<FileModel> playList;
    int currentIndex;
    PlayListEntity playlistEntity;
    /**
     * Holds 0 to 4, one value per popup row. For values 2, 3 and 4, playFinished counts items
     * against 3, 5 and 10.
     */
    int playMode = 0;
    private PlaybackReceiver playbackReceiver;
    /**
     * Playback position in milliseconds. The pause button, onPause and the error retry set it, and
     * onResume and the play button seek back to it.
     */
    private int savedPosition = 0;
    PopupWindow modePopup;
    /**
     * Counts playFinished arrivals under a counted mode. Choosing any mode resets it to 0, and
     * mode 0 keeps it at 0.
     */
    int modeCount = 0;
    private GestureDetector gestureDetector;
    boolean isFav = false;
    LinearLayout advLayout,advLayout1;
    Context context;
    SongEntity currentSong;
    View bannerView;
    TextView bannerTimeTv;
    Button bannerWebBtn;
    ImageButton bannerBackBtn;
    /**
     * The what values that uiHandler dispatches to showControls and hideControls.
     */
    private final int MSG_SHOW_CONTROLS = 3;
    private final int MSG_HIDE_CONTROLS = 4;
    private ProgressBar progressBar;
    /**
     * Delay in milliseconds before a hide message queued by scheduleHide hides the bars.
     */
    private int hideDelay = 3000;

    /**
     * These two flags are only written together in showControls and hideControls, so they always
     * hold opposite values.
     */
    private boolean controlsHidden = false;
    private boolean controlsShown = true;


    /**
     * All five popup rows share this listener. It matches the clicked view against each row to
     * pick playMode and the top-bar icon, and dismisses the popup first. Resetting modeCount
     * restarts the count whenever a mode is picked, including the current one.
     */
    public class PlayModeClickListener implements View.OnClickListener {
        public void onClick(View view) {
            modePopup.dismiss();
            modeCount = 0;

            if (view.equals(modeCircleRow)) {
                playMode = 0;
                songTypeImg.setImageResource(R.drawable.circle_mode);
            }else if (view.equals(modeSingleRow)) {
                playMode = 1;
                songTypeImg.setImageResource(R.drawable.single_mode);
            } else if (view.equals(mode3Row)) {
                playMode = 2;
                songTypeImg.setImageResource(R.drawable.play3songs);
            } else if (view.equals(mode5Row)) {
                playMode = 3;
                songTypeImg.setImageResource(R.drawable.play5songs);
            } else if (view.equals(mode10Row)) {
                playMode = 4;
                songTypeImg.setImageResource(R.drawable.play10songs);
            }
        }
    }

    View popupView;
    RelativeLayout modeCircleRow, modeSingleRow, mode3Row, mode5Row, mode10Row;


    TipHelper tipHelper;
    /**
     * Remembers whether the user opened the side list, so showControls shows rightBar again only
     * in that case.
     */
    boolean playListVisible = false;
    /**
     * While true, taps toggle the bars. While false, taps do nothing and hideControls leaves only
     * the lock icon on screen.
     */
    boolean locked = true;

    /**
     * The user's play or pause choice. onResume restarts playback only when it is true.
     */
    boolean playing = true;

    /**
     * A self-rescheduling Handler: each message refreshes progress and posts the next one 500 ms
     * later. start and stop therefore bracket a polling loop. onResume starts it, and onPause and
     * seek-bar drags stop it.
     */
    private final class ProgressTicker extends Handler {

        public void start() {
            sendEmptyMessage(0);
        }


        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            sendEmptyMessageDelayed(0, 500);
        }
    }

    private final ProgressTicker progressTicker = new ProgressTicker();

    /**
     * Plays the content item at currentIndex. Remote paths, those containing "http:", stream
     * through the cache proxy once checkNetwork allows it. Local paths are added to FileStore when
     * missing and play directly. isFirst is 1 for normal starts and 0 for the error retry, which
     * seeks back. The method ends by recording the play and preloading the next item.
     */
    private void playCurrent(int isFirst) {
        // Cleared so the 100% branch in onCacheAvailable runs once for this item.
        cacheDone = false;
        progressBar.setVisibility(View.VISIBLE);
        loadRateTv.setText("0%");
        loadRateTv.setVisibility(View.VISIBLE);
        downloadRateTv.setVisibility(View.VISIBLE);
        bannerView.setVisibility(View.GONE);
        updateFavIcon();
        FileModel model = currentModel();
        String path = resolvePath(model);
        titleTv.setText(model.getName().toString());
        if (playList.size() > 0) {
            adapter.setSelectedIndex(currentIndex);
            adapter.notifyDataSetChanged();
            // Scrolls the list so the row above the current one is at the top, which puts the
            // current row second. Index 0 has no row above it.
            if (currentIndex == 0) {
                listView.setSelection(currentIndex);
            } else {
                listView.setSelection(currentIndex - 1);
            }
        }
        showControls();
        // showControls has just set the shown state. The hide queued 1 ms later clears the bars
        // again, and removing pending hides first leaves only this one queued.
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 1);

        if (path.contains("http:")) {
            // Remote playback first removes any FileStore row for the URL and resets the
            // "ischecknum" counter.
            FileStore.deleteByUrl(context, model.getUrl());
            AppPrefs.saveInt(context,0,"ischecknum");
            // checkNetwork returns true when playback must not go ahead, usually after a toast.
            // The method then returns with the progress bar still visible and no source set.
            if(checkNetwork(model.getUrl())){
                return;
            }
            // Cancels any DownloadService task for this URL before the proxy fetches it.
            DownloadService.cancelDownload(context,model.getUrl());
            String url=model.getUrl();
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            // The listener is registered per URL. onCacheAvailable still filters out URLs other
            // than the playing one.
            proxy.registerCacheListener(this, url);
            String proxyUrl = proxy.getProxyUrl(url);
            videoView.setVideoPath(proxyUrl);
            // isFirst 0 is the retry path from the error handler, which resumes from the last
            // positive position the ticker recorded. With positions [0, 1500, 3000, 0], playback
            // seeks to 3000 ms; with none positive, to 0.
            if(isFirst==0) {
                savedPosition = 0;
                for (int i = positions.size(); i > 0; i--) {
                    if (positions.get((i - 1)) > 0) {
                        System.out.println("==" + positions.get((i - 1)));
                        savedPosition = positions.get((i - 1));
                        break;
                    }
                }

                System.out.println("============onError=" + savedPosition);
                videoView.seekTo(savedPosition);
            }


        } else {
            // A local file missing from FileStore is inserted as complete, with state 0, progress
            // 100 and the current time in milliseconds as its update time.
            boolean eof = FileStore.exists(context, model.getUrl());
            if(!eof) {
                model.setStates(0);
                model.setUpdateTime("" + new Date().getTime());
                model.setProgress(100);
                FileStore.insert(context, model);
            }
            // A local file is fully available, so the seek limit is set to 100 and drags can reach
            // any point.
            seekBar.setSecondaryProgress(100);
            videoView.setVideoURI(Uri.parse(path));
        }


        // Both branches reach this start. In the retry case the seek above was issued before
        // start.
        videoView.start();
        AppPrefs.recordPlay(context, model);
        MobclickAgent.onEvent(context,"play");
        // Analytics events sent on every content play. The map tags the event with fixed type and
        // play values.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "book");
        map.put("play", "3");
        MobclickAgent.onEvent(context, "purchase", map);
        AppPrefs.recordLastPlayed(context, model);
        preloadNext();
    }


    /**
     * Marks the list row's progress as -1 and asks DownloadService to fetch the item in the
     * background. Any exception stays inside this method and does not reach preloadNext or
     * playCurrent.
     */
    private void retryDownload(int index, String url, FileModel model) {
        try {
            adapter.items.get(index).setProgress(-1);
            adapter.notifyDataSetChanged();
            DownloadService.startDownload(context, index, url, model);
        } catch (Exception e) {
        }
    }

    /**
     * The two ad layouts, handed to TipHelper in initData.
     */
    List<View> viewsToHide = new ArrayList<>();

    /**
     * Binds the view fields. Children of the top, bottom and right bars are looked up inside those
     * bars, so the bars must be found first.
     */
    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.buffer);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        topBar = findViewById(R.id.videotop);
        bottomBar=findViewById(R.id.videobottom);
        rightBar=findViewById(R.id.videoright);
        downloadRateTv = (TextView) findViewById(R.id.download_rate);
        loadRateTv = (TextView) findViewById(R.id.load_rate);
        backImg=(ImageView)topBar.findViewById(R.id.back_img);
        titleTv = (TextView) topBar.findViewById(R.id.title_tv);

        seekBar=(SeekBar)bottomBar.findViewById(R.id.video_seekbar);
        // Both progress and secondary progress are percentages from 0 to 100 throughout this
        // class.
        seekBar.setMax(100);
        listView = (ListView) rightBar.findViewById(R.id.listview);
        songTypeImg = (ImageView) topBar.findViewById(R.id.song_type_img);
        favImg = (ImageButton) bottomBar.findViewById(R.id.song_fav_img);
        totalTimeTv=(TextView)bottomBar.findViewById(R.id.video_time_total);
        currentTimeTv=(TextView)bottomBar.findViewById(R.id.video_time_current);
        lockImg=(ImageView) findViewById(R.id.lock_img);
        playPauseBtn=(ImageButton)bottomBar.findViewById(R.id.video_play_pause);
        playListBtn=(ImageButton)bottomBar.findViewById(R.id.video_play_list);
        advLayout=(LinearLayout)findViewById(R.id.adv_layout);
        advLayout1=(LinearLayout)findViewById(R.id.adv_layout_1);
        itemDelImg=(ImageView)findViewById(R.id.item_del_img);
        bannerView=findViewById(R.id.videoBanner);
        bannerTimeTv=(TextView)findViewById(R.id.banner_time_tv);
        bannerWebBtn=(Button)bannerView.findViewById(R.id.banner_web_btn);
        bannerBackBtn=(ImageButton) bannerView.findViewById(R.id.banner_back);
    }

    /**
     * Anchors the mode popup below v at offset x, y. The focus and outside-touch settings take
     * effect through the update() call that follows.
     */
    public void showPopup(View v, int x, int y, int hasTitle) {
        LogUtil.debug("=======");
        modePopup.showAsDropDown(v, x, y);
        modePopup.setFocusable(true);
        modePopup.setOutsideTouchable(true);
        modePopup.update();
        modePopup.isShowing();
    }

    private void initPopup() {

        popupView = LayoutInflater.from(context).inflate(R.layout.listview_pop, null);
        modePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable on the PopupWindow lets touches outside it dismiss the
        // popup.
        modePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        modeCircleRow = (RelativeLayout) popupView.findViewById(R.id.rel1);
        modeSingleRow = (RelativeLayout) popupView.findViewById(R.id.rel2);
        mode3Row = (RelativeLayout) popupView.findViewById(R.id.rel3);
        mode5Row = (RelativeLayout) popupView.findViewById(R.id.rel4);
        mode10Row = (RelativeLayout) popupView.findViewById(R.id.rel5);
        // Each row gets its own listener instance. They keep no state of their own, so one could
        // be shared.
        modeCircleRow.setOnClickListener(new PlayModeClickListener());
        modeSingleRow.setOnClickListener(new PlayModeClickListener());
        mode3Row.setOnClickListener(new PlayModeClickListener());
        mode5Row.setOnClickListener(new PlayModeClickListener());
        mode10Row.setOnClickListener(new PlayModeClickListener());
    }


    /**
     * Reads the start index and the serialized playlist from the intent. It finishes with a toast
     * when the list is missing or empty. It then builds the adapter and mode popup and starts
     * TipHelper while the "isShow" preference is 0. After 500 ms it hides the bars, shows the
     * banner and calls playVideo, with adPlaying still at its initial true.
     */
    @Override
    protected void initData() {
        rightBar.setVisibility(View.GONE);
        viewsToHide.clear();
        viewsToHide.add(advLayout);
        viewsToHide.add(advLayout1);
        // Defaults to 0 when the intent carries no "pos" extra.
        currentIndex = getIntent().getIntExtra("pos", 0);
        playlistEntity = (PlayListEntity) getIntent().getSerializableExtra("playlist");
        LogUtil.debug("====pos===" + currentIndex);
        playList = new ArrayList<>();
        if (playlistEntity == null || playlistEntity.getFilelist().size() == 0) {
            Toast.makeText(context, "播放列表错误!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        playList.clear();
        playList.addAll(playlistEntity.getFilelist());
        // Always true at this point, because the empty case returned above.
        if (playList.size() > 0) {
            adapter = new PlayListAdapter(context, playList);
            listView.setAdapter(adapter);
        }

        initPopup();


        if (AppPrefs.getInt(context, "isShow") == 0) {
            tipHelper = new TipHelper(this, viewsToHide,itemDelImg);
            tipHelper.start();
        }
        updateFavIcon();
        //加载完毕在加载
        new Handler().postDelayed(new Runnable() {
            public void run() {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                rightBar.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                playVideo();
            }
        }, 500);

    }

    /**
     * When getPlayUrl returns a non-empty path, this plays that ad and leaves adPlaying as the
     * caller set it. Otherwise it clears adPlaying and plays the item itself with playCurrent(1).
     * Ads hide the lock icon, select the current row and play through setVideoURI. They bypass the
     * cache proxy and the network checks.
     */
    private void playVideo() {
        String videoUrl=getPlayUrl();
        if(videoUrl.length()>0) {
            bannerView.setVisibility(View.VISIBLE);
            lockImg.setVisibility(View.GONE);
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 1);
            if (playList.size() > 0) {
                adapter.setSelectedIndex(currentIndex);
                adapter.notifyDataSetChanged();
                if (currentIndex == 0) {
                    listView.setSelection(currentIndex);
                } else {
                    listView.setSelection(currentIndex - 1);
                }
            }
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }else {
            adPlaying=false;
            playCurrent(1);
        }

    }

    /**
     * ProgressTicker calls this every 500 ms. The seek bar gets position*100/duration, so 30000 ms
     * of a 120000 ms clip gives 25. Each position is appended to positions, which the error retry
     * scans from the end. During an ad, the banner shows the difference of the two
     * TimeUtil.toSeconds values.
     */
    private void updateProgress(){
        int currentPosition=videoView.getCurrentPosition();
        int durationTotal= videoView.getDuration();
        int currentPercent=currentPosition*100/videoView.getDuration();
        seekBar.setProgress(currentPercent);
        totalTimeTv.setText(TimeUtil.formatTime(durationTotal));
        currentTimeTv.setText(TimeUtil.formatTime(currentPosition));
        positions.add(currentPosition);
        if(adPlaying){
            int totalSecond= TimeUtil.toSeconds(durationTotal);
            int currentSecond=TimeUtil.toSeconds(currentPosition);
            int aa=totalSecond-currentSecond;
            bannerTimeTv.setText("广告还有 "+aa+" S");
        }
    }


    /**
     * Main-thread Handler for the show and hide messages and for the delayed retry runnable.
     * Callers remove a what before sending it, so at most one of each stays pending.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_CONTROLS:
                    showControls();
                    break;
                case MSG_HIDE_CONTROLS:
                    hideControls();
                    break;
            }
            return false;
        }
    });



    private void removeHideMessage() {
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
    }

    /**
     * Callers pair this with removeHideMessage, so each interaction restarts a single 3000 ms
     * countdown instead of stacking several hides.
     */
    private void scheduleHide() {
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelay);
    }

    /**
     * Shows the top and bottom bars, and the side list only if the user opened it. The lock icon
     * stays hidden during an ad.
     */
    private void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        if (playListVisible)
            rightBar.setVisibility(View.VISIBLE);
        if(!adPlaying) {
            lockImg.setVisibility(View.VISIBLE);
        }else {
            lockImg.setVisibility(View.GONE);
        }
        controlsHidden = false;
        controlsShown = true;
    }

    /**
     * Also dismisses the mode popup so it does not stay open over hidden bars. The lock icon stays
     * visible only when locked is false and no ad is playing.
     */
    private void hideControls() {
        modePopup.dismiss();
        bottomBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        rightBar.setVisibility(View.GONE);
        controlsHidden = true;
        controlsShown = false;
        if(locked || adPlaying) {
            lockImg.setVisibility(View.GONE);
        }else {
            lockImg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * True while the current clip is an ad. It starts true, so the first playVideo treats its clip
     * as an ad. playFinished flips it, and hideAdRunnable and item clicks set it. Gestures are
     * ignored while it is true.
     */
    boolean adPlaying = true;

    /**
     * Posted 3 s after a playback error and removed in onPause. Whichever clip failed, the next
     * attempt plays the content item, not an ad.
     */
    private Runnable hideAdRunnable = new Runnable() {
        public void run() {
            // After a failed ad the item starts from its beginning.
            int isFirst = adPlaying ? 1 : 0;
            adPlaying = false;
            playCurrent(isFirst);
        }
    };

    /**
     * Returns a local path when AppPrefs has one, otherwise the remote URL. Taking the URL branch
     * sets a pending-check flag. On the next call the flag is cleared and any non-empty local path
     * is accepted. Without the flag, only a path lacking "http:" is accepted, and the model is
     * first added to FileStore as complete if it is missing. An empty local path always leads to
     * the URL branch.
     */
    String resolvePath(FileModel model) {
        String path = AppPrefs.getLocalPath(model,context);
        LogUtil.debug("=====path111======"+path);
        boolean status = AppPrefs.isPendingCheck(context,model);
        if (status) {
            AppPrefs.clearPendingCheck(model,context);
            if(path.length()!=0){
                return path;
            }
        } else if (path.length() != 0 && !path.contains("http:")) {
            boolean eof = FileStore.exists(context, model.getUrl());
            if(!eof) {
                model.setStates(0);
                model.setUpdateTime("" + new Date().getTime());
                model.setProgress(100);
                FileStore.insert(context, model);
                AppPrefs.saveInt(context, 0, "ischecknum");
            }
            return path;
        }
        path = model.getUrl();
        AppPrefs.saveInt(context,0,"ischecknum");
        AppPrefs.setPendingCheck(model,context);
        return path;
    }

     /**
      * Returns false only when playback may go ahead: connected, not blocked by the Wi-Fi-only
      * preference, and with storage space reported by AppPrefs. Every other case returns true,
      * after a long toast, except when offline with a URL lacking "http:", which returns true
      * silently.
      */
     boolean checkNetwork(String url){
        if (!NetworkUtil.isConnected(this)) {
            if(url.contains("http:"))
            Toast.makeText(context, R.string.no_net_tip,Toast.LENGTH_LONG).show();
        } else if (AppPrefs.isWifiOnly(context) && !NetworkUtil.isWifi(context)) {
            Toast.makeText(context, R.string.no_wifi_tip,Toast.LENGTH_LONG).show();
        }else{
            boolean booll = AppPrefs.hasStorageSpace(context);
            if (booll) {
                return false;
            } else {
                Toast.makeText(context, R.string.no_save_work,Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    /**
     * Registers every UI and player callback. It dereferences the view fields, so it must run
     * after initViews, and onCreate calls it last.
     */
    @Override
    protected void bindListeners() {
        bannerWebBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getPlayUrl sets currentSong when it picks an ad. This button opens that ad's
                // pic_s value as the page URL in CommonWebActivity.
                if (currentSong != null) {
                    String url = currentSong.getPic_s();
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }

            }
        });
        bannerBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        itemDelImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideAdBanner();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Counts consecutive failures per item. failedModels holds items that have already failed,
        // and a newly failing item restarts errorRetry at 0 before the increment. The tenth
        // failure shows a toast, cancels the download, deletes the FileStore and download records,
        // and moves on through playFinished. Returning true tells VideoView the error is handled,
        // so it shows no error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                System.out.println("============onError=");
                // During an ad, currentIndex already points at the upcoming item, so an ad failure
                // is counted against that item.
                FileModel errorModel = playList.get(currentIndex);
                boolean haveinit=AppPrefs.containsModel(failedModels, errorModel);
                if(!haveinit){
                    errorRetry=0;
                    failedModels.add(errorModel);
                }
                errorRetry++;
                if (errorRetry==10){
                    AppPrefs.saveInt(context,0,"ischecknum");
                    positions.clear();
                    failedModels.clear();
                    errorRetry=0;
                    if (!NetworkUtil.isConnected(VideoViewPlayer.this)) {
                        Toast.makeText(context, R.string.no_net_tip,Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(context, "视频文件不完整，请重新下载该文件",Toast.LENGTH_LONG).show();
                    }
                    DownloadService.cancelDownload(context, errorModel.getUrl());
                    AppPrefs.saveInt(context,0,"ischecknum");
                    FileStore.deleteByUrl(context, errorModel.getUrl());
                    FileStore.deleteDownload(context, DownloadManager.getInstance().findTask(errorModel.getUrl()));
                    AppPrefs.setPendingCheck(errorModel,context);
                    AppPrefs.clearPendingCheck(errorModel,context);
                    // The failed clip is treated as finished, so the usual ad and item alternation
                    // picks what plays next.
                    playFinished();
                }else {
                    // Below ten failures, retry after 3 seconds through hideAdRunnable, which
                    // resumes from the last recorded position (an item whose ad failed starts over).
                    progressBar.setVisibility(View.VISIBLE);
                    // Each retry in the first nine takes 3 s, so an item that keeps failing is
                    // abandoned after about 27 s of retries.
                    uiHandler.postDelayed(hideAdRunnable, 3000);
                }

                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playFinished();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Called when the clip is ready. It hides the loading indicators, restarts the hide
            // countdown and, for an ad, shows its full length in whole seconds.
            public void onPrepared(MediaPlayer mediaPlayer) {
                System.out.println("==================onPrepared=");
                progressBar.setVisibility(View.GONE);
                loadRateTv.setVisibility(View.GONE);
                downloadRateTv.setVisibility(View.GONE);
                removeHideMessage();
                scheduleHide();
                if(adPlaying){
                    int totalSecond= TimeUtil.toSeconds(videoView.getDuration());
                    int aa=0+totalSecond;
                    bannerTimeTv.setText("广告还有 "+aa+" S");

                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && seekBar.getSecondaryProgress() >= progress) {//只能拖动到当前缓存完的进度处
                    // Converts a percentage back to milliseconds, so 40 on a 90000 ms clip seeks
                    // to 36000. Drags past the secondary progress do not seek, and the next tick
                    // resets the thumb to the playing position.
                    int duration = videoView.getDuration();
                    int videoProgress = progress * duration / 100;
                    videoView.seekTo(videoProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the ticker while the finger is down keeps updateProgress from moving the
                // thumb during the drag.
                progressTicker.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTicker.start();
            }

        });



        // Receives events from onTouchEvent. Both taps are ignored during an ad and while locked
        // is false. Otherwise each tap toggles the bars and restarts the countdown. Double tap
        // reads controlsHidden and single tap reads controlsShown, and since these always hold
        // opposite values both act alike.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {
            }

            public boolean onDoubleTap(MotionEvent e) {
                if(adPlaying){
                    return true;
                }else {
                    if (locked) {
                        if (controlsHidden) {
                            showControls();
                        } else {
                            hideControls();
                        }
                        removeHideMessage();
                        scheduleHide();
                    }
                    return true;
                }
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                if(adPlaying){
                    return true;
                }else {
                    if (locked) {
                        if (!controlsShown) {
                            showControls();
                        } else {
                            hideControls();
                        }
                        removeHideMessage();
                        scheduleHide();
                    }
                    return true;
                }
            }
        });
        // Pause stores the current position. Resume seeks to the stored position, which onPause
        // may also have updated, before starting. Both restart the hide countdown.
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playing) {
                    removeHideMessage();
                    scheduleHide();
                    savedPosition = videoView.getCurrentPosition();
                    LogUtil.debug("=====positions222======"+savedPosition);
                    videoView.pause();
                    playing = false;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_play);
                } else {
                    removeHideMessage();
                    scheduleHide();
                    LogUtil.debug("=====positions111======"+savedPosition);
                    videoView.seekTo(savedPosition);
                    videoView.start();
                    playing = true;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_pause);
                }
            }
        });



        // Every scroll state change restarts the hide countdown, so the bars stay visible while
        // the list is being browsed.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                removeHideMessage();
                scheduleHide();
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Clears the error tracking and the resume positions of the old item. Setting
                // adPlaying makes playVideo play an ad before the chosen item when one is
                // available.
                positions.clear();
                failedModels.clear();
                currentIndex = pos;
                adPlaying = true;
                // The new item plays, so a pause of the last one no longer holds.
                playing = true;
                playPauseBtn.setImageResource(R.drawable.mediacontroller_pause);
                playVideo();
            }
        });
        lockImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From true, queues a hide 1 ms later and switches to false, so hideControls
                // leaves only the lock icon. From false, queues a show, restarts the countdown and
                // switches back to true.
                if (locked) {
                    uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 1);
                    locked = false;
                    lockImg.setImageResource(R.drawable.video_player_lock);
                } else {
                    uiHandler.removeMessages(MSG_SHOW_CONTROLS);
                    uiHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLS, 1);
                    removeHideMessage();
                    scheduleHide();
                    locked = true;
                    lockImg.setImageResource(R.drawable.video_player_unlock);
                }

            }
        });
        songTypeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeHideMessage();
                scheduleHide();
                // Drops the popup just below the top bar, with its left edge 126 px in from the
                // bar's right edge.
                showPopup(topBar, topBar.getWidth() - 126, 0, 0);
            }
        });

        favImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips isFav and the stored favorite together. updateFavIcon re-reads the stored
                // state on every playCurrent.
                if (isFav) {
                    Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
                    favImg.setImageResource(R.drawable.fav_false);
                    removeFavorite();
                    isFav = false;
                } else {
                    isFav = true;
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    favImg.setImageResource(R.drawable.fav_true);
                    FileModel model = currentModel();
                    AppPrefs.addFavorite(context, model);
                }
            }
        });

        // Toggles the side list and records the choice in playListVisible, which showControls
        // reads.
        playListBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeHideMessage();
                scheduleHide();
                if (!playListVisible) {
                    playListVisible = true;
                    rightBar.setVisibility(View.VISIBLE);
                } else {
                    playListVisible = false;
                    rightBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Failure count for the latest failing item. It is reset on the tenth failure and when the
     * item fully caches.
     */
    int errorRetry = 0;
    List<FileModel> failedModels = new ArrayList<>();
    /**
     * Positions sampled by updateProgress. It is cleared when an item finishes, is picked from the
     * list, fully caches or reaches ten errors, and between clears it grows by one entry per 500
     * ms tick.
     */
    List<Integer> positions = new ArrayList<>();
    /**
     * Logs every 10 s whether progressBar's progress changed since the last check. It posts its
     * next run before recording the current value, and onPause removes it.
     */
    Runnable progressRunnable = new Runnable() {

        public void run() {
            try {
                if (lastProgress == progressBar.getProgress()) {//进度条没有更新
                    LogUtil.debug("===============pb==进度条没有更新");
                } else {
                    LogUtil.debug("===============pb.getProgress=" + progressBar.getProgress());
                }
                uiHandler.postDelayed(progressRunnable, progressCheckInterval);
                lastProgress = progressBar.getProgress();
            } catch (Exception e) {
            }

        }
    };
    /**
     * Starting at -1 means the first check logs the bar's value, because any progress from 0 up
     * differs from it.
     */
    int lastProgress = -1;
    int progressCheckInterval = 10000;

    /**
     * Ads and content alternate when an ad is available. A finished ad flips adPlaying to false
     * and the same item plays. A finished item flips it to true, moves to the next index and plays
     * an ad. With no ad, the index advances and the next item plays directly, unless an ad has
     * just finished. A play mode that closes the player starts no next item.
     */
    void playFinished() {
        // Stops the finished clip so the next one starts from a released player.
        videoView.stopPlayback();
        if(getPlayUrl().length()>0) {
            adPlaying = !adPlaying;
        }else {
            // After an ad the index already points at the item the ad came before.
            if (!adPlaying) {
                advanceIndex();
            }
            adPlaying=false;
        }
        // Example with ads: item 2 ends, adPlaying goes from false to true, the index becomes 3
        // and an ad plays. That ad ends, adPlaying goes back to false, and item 3 plays through
        // playCurrent. So with ads, modeCount is counted after each ad, just before its item.
        if (adPlaying) {
            advanceIndex();
            playVideo();
        } else {
            // Resume positions and error tracking belong to the finished clip, so both are cleared
            // before the next item.
            positions.clear();
            failedModels.clear();
            if (playMode == 1) {
                // Mode 1 only resets the saved position. The index has already moved when ads are
                // off or an ad preceded this point.
                savedPosition = 0;
            } else if (playMode == 2) {
                // Mode 2 example: the first item plays from initData uncounted. The next two
                // arrivals here play items 2 and 3, and the third arrival finishes the activity.
                // The same pattern gives 5 items for mode 3 and 10 for mode 4.
                modeCount++;
                if (modeCount == 3) {
                    Toast.makeText(context, "3部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
            } else if (playMode == 3) {
                modeCount++;
                if (modeCount == 5) {
                    Toast.makeText(context, "5部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
            } else if (playMode == 4) {
                modeCount++;
                if (modeCount == 10) {
                    Toast.makeText(context, "10部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
            } else {
                // Mode 0 loops through the list indefinitely and keeps the counter at 0.
                modeCount=0;
            }
            playCurrent(1);
        }
    }

    /**
     * Wraps currentIndex+1 to 0 past the end. The negative branch cannot arise from a non-negative
     * index. Calling resolvePath here has its usual side effects on the next item: it sets the
     * pending-check flag or adds a FileStore record. A remote next item starts downloading through
     * retryDownload.
     */
    void preloadNext() {
        int nxtPos = currentIndex + 1;
        if (nxtPos < 0) {
            nxtPos = playList.size() - 1;
        } else if (nxtPos == playList.size()) {
            nxtPos = 0;
        }

        FileModel fm = playList.get(nxtPos);
        String path = resolvePath(fm);
        if (path.contains("http:")) {
            retryDownload(nxtPos, fm.getUrl(), fm);
        }
    }

    /**
     * Syncs isFav and the star icon with the stored favorite state of the current item.
     */
    void updateFavIcon() {
        FileModel currentFileModel = currentModel();
        if (AppPrefs.isFavorite(context, currentFileModel)) {
            isFav = true;
            favImg.setImageResource(R.drawable.fav_true);
        } else {
            isFav = false;
            favImg.setImageResource(R.drawable.fav_false);
        }
    }

    void removeFavorite() {
        FileModel model = currentModel();
        AppPrefs.deleteFavorite(context, model);

    }
    /**
     * INVISIBLE, unlike GONE, keeps the ad layouts' space in the layout while hiding them.
     */
    void hideAdBanner() {
        itemDelImg.setVisibility(View.INVISIBLE);
        advLayout.setVisibility(View.INVISIBLE);
        advLayout1.setVisibility(View.INVISIBLE);
        advLayout.setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * Asks SongManager for an ad. When one exists, it stores the ad in currentSong, shows the web
     * button only if pic_s is non-empty and returns the ad's path. Otherwise it returns an empty
     * string. Callers treat a non-empty result as "an ad is available".
     */
    String getPlayUrl(){
        String fileUrl="";
        SongEntity songEntity = SongManager.getInstance().pickAdSong(context);
        if (songEntity != null) {
            currentSong=songEntity;
            if(currentSong.getPic_s().length()==0){
                bannerWebBtn.setVisibility(View.GONE);
            }else {
                bannerWebBtn.setVisibility(View.VISIBLE);
            }
            fileUrl= SongManager.getInstance().getAdPath(context, songEntity);
        }

        return fileUrl;
    }
    /**
     * Every caller indexes playList with currentIndex through this method, so currentIndex must
     * stay within the list.
     */
    FileModel currentModel() {
        return playList.get(currentIndex);
    }


    /**
     * Moves to the next item, wrapping from the last to 0, so index 4 in a 5-item list becomes 0.
     * It updates the title at once, even while an ad plays.
     */
    void advanceIndex() {
        currentIndex++;
        if (currentIndex < 0) {
            currentIndex = playList.size() - 1;
        } else if (currentIndex == playList.size()) {
            currentIndex = 0;
        }

        FileModel currentFileModel = currentModel();
        titleTv.setText(currentFileModel.getName().toString());
    }


    /**
     * Set on the first 100% report for the playing item. playCurrent clears it for each new item.
     */
    boolean cacheDone = false;

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Called by the proxy as the remote file caches; this value also sets the seek limit. An
        // earlier item may still be caching: only the playing item's URL counts here.
        if (!url.equals(currentModel().getUrl())) {
            return;
        }
        seekBar.setSecondaryProgress(percentsAvailable);
        Log.d("VideoViewPlayer", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
        // A value above 100 leaves the label unchanged, while the seek limit above still takes it.
        if(percentsAvailable<=100) {
            loadRateTv.setText(percentsAvailable + "%");
        }
        if (percentsAvailable == 100) {//缓冲达到100%

            // Runs once per item. It records the item as complete in FileStore, by inserting it or
            // updating its progress. It clears the item's pending-check flag and resets its resume
            // and error data.
            if(!cacheDone) {
                AppPrefs.saveInt(context, 0, "ischecknum");
                cacheDone = true;
                FileModel currentFileModel = currentModel();
                boolean eof = FileStore.exists(context, currentFileModel.getUrl());
                if(!eof) {
                    currentFileModel.setStates(0);
                    currentFileModel.setProgress(100);
                    currentFileModel.setUpdateTime("" + new Date().getTime());
                    FileStore.insert(context, currentFileModel);
                }else {
                    FileStore.updateProgress(context, currentFileModel.getUrl(), percentsAvailable);
                }
                AppPrefs.clearPendingCheck(currentFileModel, context);
                positions.clear();
                failedModels.clear();
                errorRetry=0;
            }
        }



    }

    /**
     * Requests the phone-state and storage permissions without waiting; a denial only shows a
     * toast, and setup continues either way. Registers the receiver for the app's pause and resume
     * broadcasts, then runs initViews, initData and bindListeners in that order.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        context = this;
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe( new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) {
                        if (!granted) {
                            showToast("在设置中打开应用权限");
                        }
                    }
                });


        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.ACTION_PAUSE);
        filter.addAction(MyApplication.ACTION_RESUME);
        registerReceiver(playbackReceiver, filter);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Pauses or resumes the TipHelper on the app's broadcasts and leaves playback alone. tipHelper
     * is null when no tip was started.
     */
    class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.ACTION_PAUSE)) {
                if (tipHelper != null)
                    tipHelper.pause();
            } else if (action.equals(MyApplication.ACTION_RESUME)) {
                if (tipHelper != null)
                    tipHelper.resume();
            }
        }
    }


    /**
     * Stops the tip, popup and playback, unregisters this listener from the proxy and unregisters
     * the broadcast receiver.
     */
    public void onDestroy() {
        if (tipHelper != null)
            tipHelper.destroy();
        if(modePopup!=null)
            modePopup.dismiss();

        super.onDestroy();
        videoView.stopPlayback();
        MyApplication.getProxy(this).unregisterCacheListener(this);
        if (playbackReceiver != null)
            unregisterReceiver(playbackReceiver);

    }

    /**
     * Stores the position for onResume, cancels the pending retry and the progress check, and
     * stops the ticker.
     */
    public void onPause() {

        System.out.println("==========onPause==");
        savedPosition = videoView.getCurrentPosition();

        uiHandler.removeCallbacks(progressRunnable);
        uiHandler.removeCallbacks(hideAdRunnable);
        super.onPause();
        progressTicker.stop();
    }

    /**
     * Restarts playback from the stored position only if the user had not paused. The ticker
     * restarts in every case.
     */
    @Override
    public void onResume() {
        if (playing) {
            videoView.seekTo(savedPosition);
            videoView.start();

            removeHideMessage();
            scheduleHide();
        }
        super.onResume();
        progressTicker.start();

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The detector's result decides whether the activity's own handling still runs.
        boolean isDoubleTap = gestureDetector.onTouchEvent(event);
        // In case gesture detector does not consume the event above
        boolean eventConsumed = isDoubleTap;

        if (!eventConsumed) {
            eventConsumed = super.onTouchEvent(event);
        }

        return eventConsumed;
    }
}
