/*
 * Shows a header made of a banner and two category tiles above a list of stored songs, and keeps
 * each row's download state in step with the download service. Building the page waits on an int
 * stored under "main_data": onActivityCreated builds at once when it is 2 or 3, otherwise
 * refreshTask polls it every second and passes it to handler, whose message 3 (setupBanner, then
 * setupAdapter) builds the page and whose message 1 shows the reload prompt. Songs read with
 * states = 3 pass through AppUtils.filterSongs into songList, and toFileModels turns them into
 * fileList, the list the adapter shows. Download clicks go to DownloadService once storage
 * permission is granted, and DownloadReceiver, registered in onResume and unregistered in onPause,
 * updates fileList and the visible rows from its broadcasts. Adapter indexes are one less than
 * ListView positions because the header takes row 0.
 */
package com.drabedex.android.songgroup1.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.CommonWebActivity;
import com.drabedex.android.songgroup1.SongSingleListActivity;
import com.drabedex.android.songgroup1.adapter.FileListAdapter;
import com.drabedex.android.songgroup1.adapter.ItemClickListener;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.banner.ConvenientBanner;
import com.drabedex.android.songgroup1.banner.BannerItemHolder;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.banner.HolderCreator;
import com.drabedex.android.songgroup1.banner.BannerItemClickListener;
import com.squareup.picasso.Picasso;
import com.drabedex.android.songgroup1.download.DownloadManager;
import com.drabedex.android.songgroup1.internal.util.AppLogger;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.down.ServiceSongData;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载
 */

public class FragmentPage4 extends Fragment {
    /**
     * Inflated in onCreateView; onActivityCreated looks up its child views, so it must run after
     * that.
     */
    View rootView;
    /**
     * Songs with states = 3 after AppUtils.filterSongs; refreshFileList rebuilds fileList from
     * this list without querying songs again.
     */
    List<SongEntity> songList;
    /**
     * The list handed to FileListAdapter; loadDownloadedSongs and refreshFileList clear and refill
     * this same instance, and the receiver matches broadcasts against it by url.
     */
    List<FileModel> fileList;
    ListView listView;
    FileListAdapter adapter;
    Context context;
    /**
     * Replaced by a freshly inflated header on each setupBanner call; message 3 removes the old
     * one from the list before calling it.
     */
    View headerView;
    ConvenientBanner banner;
    /**
     * Cleared and refilled by setupBanner with one picture url per banner row, in query order, so
     * a page index lines up with the songs list used by the click listener.
     */
    List<String> bannerUrls;
    LinearLayout noDataLayout;
    /**
     * Set only by message 3 and turned back off when that build fails; while it is false
     * refreshTask keeps forwarding the stored state.
     */
    boolean dataLoaded;
    private FragmentPage4.DownloadReceiver receiver;
    TextView downloadStatusText, resetDownloadView;
    /**
     * Poll interval for refreshTask, in milliseconds.
     */
    int refreshDelay = 1000;
    //循环检查数据状态
    Runnable refreshTask = new Runnable() {
        public void run() {
            // Reposted before the check, so the poll keeps running every second until onPause
            // removes it, even after dataLoaded turns true, when each run does nothing more.
            handler.postDelayed(this, refreshDelay);
            //判断读取状态
            if (!dataLoaded) {
                // The stored loading state becomes the message code: 1 shows the failure, 2 and 3
                // lead to building, 4 redraws, and any other value keeps the no-data layout
                // showing.
                int d = AppUtils.getInt(context, "main_data");
                handler.sendEmptyMessage(d);
            }
        }
    };
    //加载歌曲数据
    Runnable loadTask = new Runnable() {
        public void run() {
            if (adapter != null) {
                loadDownloadedSongs();
                handler.sendEmptyMessage(4);
            }
        }
    };
    //消息处理
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            // For state 2 the failure text shows only if the query finds no rows. Otherwise the
            // no-data layout stays hidden, and the page is built as for state 3 when it was not
            // built yet (the state was 1 when the tab opened).
            if (what == 2) {
                noDataLayout.setVisibility(View.GONE);
                // Counts downloaded songs straight from the database, so the outcome depends on
                // stored rows, not on songList.
                List<SongEntity> list = FileDao.querySongs(getActivity(), "states = 3");
                if (list.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    downloadStatusText.setText("儿歌加载失败...");
                    resetDownloadView.setVisibility(View.VISIBLE);
                } else if (adapter == null) {
                    // Handled by a direct recursive call rather than a queued message, so the page
                    // is built in this same pass.
                    handleMessage(obtainMessage(3));
                } else {
                    // The page already exists; dataLoaded stays false on this path, so while the
                    // state stays 2 the poll sends this message again each second and repeats the
                    // query.
                    return;
                }
            } else if (what == 3) {
                try {
                    // Set before building so the catch below can turn it off again if any step
                    // throws.
                    dataLoaded = true;
                    noDataLayout.setVisibility(View.GONE);
                    // Removes the header of an earlier build before setupBanner inflates a new
                    // one, so a rebuild does not stack two headers; message 3 rebuilds even when
                    // onActivityCreated already built the page.
                    listView.removeHeaderView(headerView);
                    setupBanner();
                    listView.addHeaderView(headerView);
                    setupAdapter();
                } catch (Exception e) {
                    // The page is not built: the failure shows with its reload, and the next poll
                    // tries again.
                    dataLoaded = false;
                    handleMessage(obtainMessage(1));
                }

            } else if (what == 4) {
                if (adapter != null) {
                    // Redraws rows from their models; skipped until an adapter exists.
                    adapter.notifyDataSetChanged();
                }
            } else if (what == 1) {
                noDataLayout.setVisibility(View.VISIBLE);
                downloadStatusText.setText("儿歌加载失败...");
                resetDownloadView.setVisibility(View.VISIBLE);

            } else {
                // Any other state, such as 0, counts as still loading: the no-data layout stays
                // visible with its current text.
                noDataLayout.setVisibility(View.VISIBLE);
                System.out.println("========加载中=======");
            }

        }
    };

    //=============================start===============================================
    //查找歌曲位置
    private int findPosition(List<SongEntity> songlist, SongEntity entry) {
        // Scans every row and keeps the last match, so with duplicate conid values the later index
        // wins, and with no match the result is 0, the first row; for conids [5, 9, 5] and an
        // entry with 5 it returns 2.
        int mRow = 0;
        int colLast = songlist.size();
        for (int i = 0; i < colLast; i++) {
            if (songlist.get(i).getConid() == (entry.getConid())) {
                mRow = i;
            }
        }
        return mRow;
    }

    /**
     * Turns a text id into a number after trimming spaces: " 42 " gives 42, while null or "4x"
     * give null, which callers treat as "do nothing".
     */
    private static Integer parseId(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Takes an adapter index; ListView positions count the header as row 0, hence position + 1.
     * With ListView rows 3 to 8 on screen, adapter indexes 2 to 7 count as visible.
     */
    private boolean isItemVisible(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (firstPosition <= position + 1 && (position + 1) <= lastPosition) {
            return true;
        }
        return false;
    }

    private FileListAdapter.ViewHolder getViewHolder(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        // Child views are numbered from the first visible row, so the ListView position (index +
        // 1) minus the first visible position picks the child: first visible 3 and index 4 give
        // child 2. The row must be on screen, otherwise getChildAt returns null and getTag throws.
        int index = position + 1 - firstPosition;
        FileListAdapter.ViewHolder viewHolder = (FileListAdapter.ViewHolder) listView.getChildAt(index).getTag();
        return viewHolder;
    }

    private void registerDownloadReceiver() {
        //注册下载广播接收
        receiver = new FragmentPage4.DownloadReceiver();
        // Listens on the local broadcast bus for two actions: per-file download state and the
        // mobile-network prompt.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.android.songgroup1:action_download_broad_cast");
        filter.addAction("com.drabedex.android.songgroup1:action_alert_show");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void unregisterDownloadReceiver() {
        // Does nothing if no receiver was ever registered.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Builds one new FileModel per song in the same order, so indexes in the result match the
     * input list. Progress comes from the first stored file row with states = 0 and the same url,
     * or 0 when there is none; every model gets status 7 and the current time in milliseconds as
     * its update time.
     */
    List<FileModel> toFileModels(List<SongEntity> songs) {
        List<FileModel> listFile = new ArrayList<FileModel>();
        for (SongEntity song : songs) {
            FileModel model = new FileModel();
            // Both the file id and the conid carry the song's conid.
            model.setFileid(song.getConid());
            model.setCatid(song.getCatid());
            model.setCatName(song.getCatName());
            model.setConid(song.getConid());
            model.setImg(song.getPic_s());
            model.setIsPaused(0);
            model.setName(song.getTitle());
            //转义单引号，避免破坏查询语句
            String playurl = song.getPlayurl() == null ? null : song.getPlayurl().replace("'", "''");
            // A url such as a'b is searched as 'a''b'; a null playurl is concatenated as the text
            // null inside the quotes. This runs one database query per song.
            List<FileModel> list = FileDao.queryFiles(getActivity(), " states = 0 and url = '" + playurl + "' ");
            if (list != null && list.size() > 0) {
                model.setProgress(list.get(0).getProgress());
            } else {
                model.setProgress(0);
            }
            model.setUpdateTime("" + new Date().getTime());
            // The raw url is stored, not the escaped one, because the receiver and the alert
            // dialog compare it with urls from broadcasts.
            model.setUrl(song.getPlayurl());
            model.setDownloadPerSize("");
            model.setStatus(7);
            listFile.add(model);
        }
        return listFile;
    }

    /**
     * Inflates a new header on each call and fills it from the database; the caller removes any
     * earlier header from the list and adds headerView afterwards.
     */
    void setupBanner() {
        //加header
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpage_layout_banner, null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        //设置bannner大小
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Keeps a 268:720 height-to-width ratio plus one pixel: on a 1080 px wide screen 268 *
        // 1080 / 720 = 402, plus 1 gives 403.
        int bannerViewHeight = (int) (268.0f * screenWidth / 720.0f + 1);
        banner.setMinimumHeight(bannerViewHeight);
        //轮播时开启
        banner.setCanLoop(true);
        // Banner rows are stored with states = 2 and catid = 274; songs is final so the click
        // listener below can look rows up by page.
        final List<SongEntity> songs = FileDao.querySongs(getActivity(), " states = 2 and catid = 274 ");
        int itemCount = songs.size();
        // The url list is reused across rebuilds, so it is emptied first to avoid duplicated
        // pages.
        bannerUrls.clear();
        for (int i = 0; i < itemCount; i++) {
            SongEntity cat = songs.get(i);
            String tit = cat.getPic_s();
            bannerUrls.add(tit);
        }
        banner.setPages(new HolderCreator() {
            @Override
            public Object create() {
                return createHolder();
            }
            public BannerItemHolder createHolder() {
                return new BannerItemHolder();
            }
        }, bannerUrls)
                //设置指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new BannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Looks up the clicked row by the reported position in the same list
                        // bannerUrls was filled from.
                        SongEntity cat = songs.get(position);
                        AppLogger.debug("===FragmentPage1===getPlayurl_h===" + cat.getPlayurl_h());
                        // For banner rows, playurl holds a link type and playurl_h its target: 4
                        // plays a song, 3 opens a category list, 2 opens a web page, and any other
                        // value does nothing.
                        String type = cat.getPlayurl();
                        if ("4".equals(type)) {
                            // Target song id; a value that is not a number ends the click.
                            Integer conid = parseId(cat.getPlayurl_h());
                            if (conid == null) {
                                return;
                            }
                            List<SongEntity> list = FileDao.querySongs(getActivity(), " states = 0 and conid = " + conid);
                            if (list.size() > 0) {
                                SongEntity entry = list.get(0);
                                //获取数据库信息
                                List<SongEntity> bookList = FileDao.querySongs(getActivity(), " catid = " + entry.getCatid() + " and states = 0 ");
                                if (bookList != null && bookList.size() > 0) {
                                    int mRow = findPosition(bookList, entry);
                                    List<FileModel> listFile = toFileModels(bookList);
                                    AppUtils.playFiles(listFile, getActivity(), mRow);
                                }
                            }
                        } else if ("3".equals(type)) {
                            Integer catID = parseId(cat.getPlayurl_h());
                            if (catID == null) {
                                return;
                            }
                            // The category's name and picture are passed to the list screen;
                            // nothing opens if no matching category is stored.
                            List<AgeEntity> list = FileDao.queryAges(getActivity(), " states = 0 and catid = " + catID);
                            if (list.size() > 0) {
                                String catName = list.get(0).getCatname();
                                String catpic = list.get(0).getCatpic();
                                int playCatid = catID;
                                Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                                intent.putExtra("title", catName);
                                intent.putExtra("img", catpic);
                                intent.putExtra("catid", playCatid);
                                startActivity(intent);
                            }
                        } else if ("2".equals(type)) {
                            // The target is passed to the web screen as it is, without parsing.
                            String linkurl = cat.getPlayurl_h();
                            Intent intent = new Intent(context, CommonWebActivity.class);
                            intent.putExtra("url", linkurl);
                            context.startActivity(intent);
                        }
                    }
                });

        //新闻模块
        final List<SongEntity> songs1 = FileDao.querySongs(getActivity(), " states = 2 and catid = 275 ");
        if (songs1.size() > 1) {
            // Here each row's playurl holds a category id; one that is not a number gives an empty
            // list, and then neither tile is filled.
            Integer catID1 = parseId(songs1.get(0).getPlayurl());
            Integer catID2 = parseId(songs1.get(1).getPlayurl());
            List<AgeEntity> list = catID1 == null ? new ArrayList<AgeEntity>() : FileDao.queryAges(getActivity(), " states = 0 and catid = " + catID1);
            List<AgeEntity> list1 = catID2 == null ? new ArrayList<AgeEntity>() : FileDao.queryAges(getActivity(), " states = 0 and catid = " + catID2);
            // Both categories must exist, otherwise neither tile is filled.
            if (list.size() > 0 && list1.size() > 0) {
                AgeEntity data = list.get(0);
                AgeEntity data1 = list1.get(0);
                final String catpic = data.getCatpic();
                final String catpic1 = data1.getCatpic();
                ImageView newsPic = (ImageView) headerView.findViewById(R.id.news_pic);
                // An empty picture url shows a local image instead of asking Picasso to load one.
                if (catpic.length() == 0) {
                    newsPic.setImageResource(R.drawable.item_loading1);
                } else {
                    Picasso.with(context).load(catpic).placeholder(R.drawable.item_loading).error(R.drawable.item_loading).into(newsPic);
                }
                // Each tile is half of a 480:270 frame: on a 1080 px wide screen 1080 * 270 / 480
                // / 2 = 303.75, cut to 303 px. The same params object is set on both images.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 270.0f / 480.0f / 2));
                newsPic.setLayoutParams(params);
                ImageView newsPic1 = (ImageView) headerView.findViewById(R.id.news_pic1);
                newsPic1.setLayoutParams(params);
                if (catpic1.length() == 0) {
                    newsPic1.setImageResource(R.drawable.item_loading1);
                } else {
                    Picasso.with(context).load(catpic1).placeholder(R.drawable.item_loading).error(R.drawable.item_loading).into(newsPic1);
                }
                // Copied into finals so the click listeners below can use them.
                final String catName1 = data.getCatname();
                final String catName2 = data1.getCatname();
                final int catid1 = data.getCatid();
                final int catid2 = data1.getCatid();
                ((TextView) headerView.findViewById(R.id.news_title)).setText(catName1);
                ((TextView) headerView.findViewById(R.id.news_title1)).setText(catName2);
                ((TextView) headerView.findViewById(R.id.down_ok)).setText(data.getIntroduction());
                ((TextView) headerView.findViewById(R.id.down_ok1)).setText(data1.getIntroduction());

                // Each tile opens the song list screen with its own category's name, picture and
                // id.
                newsPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到对应的歌曲列表页面
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", catName1);
                        intent.putExtra("img", catpic);
                        intent.putExtra("catid", catid1);
                        startActivity(intent);
                    }
                });

                newsPic1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到对应的歌曲列表页面
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", catName2);
                        intent.putExtra("img", catpic1);
                        intent.putExtra("catid", catid2);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    //加载当前下载歌曲
    void loadDownloadedSongs() {
        // Only a non-empty query replaces the lists; an empty result leaves songList and fileList
        // as they were.
        List<SongEntity> list = FileDao.querySongs(getActivity(), "states = 3");
        if (list != null && list.size() > 0) {
            songList.clear();
            fileList.clear();
            // songList keeps only the songs filterSongs returns, which may be fewer than the query
            // found, and fileList is then rebuilt from them.
            songList.addAll(AppUtils.filterSongs(getActivity(), list));
            if (songList != null && songList.size() > 0) {
                List<FileModel> fl = toFileModels(songList);
                fileList.addAll(fl);
            }
        }
    }

    //刷新文件列表
    void refreshFileList() {
        // Rebuilds the models from the current songList, which re-reads progress from the file
        // table and resets every status to 7; an empty songList leaves fileList as it is.
        if (songList != null && songList.size() > 0) {
            fileList.clear();
            List<FileModel> temp = toFileModels(songList);
            fileList.addAll(temp);
        }
    }
    //创建文件列表适配器
    public void setupAdapter() {
        // Fills both lists before the adapter is created over fileList.
        loadDownloadedSongs();
        // With no songs the header is hidden, the no-data layout shows and FileDao.cleanUp runs;
        // an adapter is still created over the empty list.
        if (songList.size() == 0) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);
            FileDao.cleanUp(getActivity());
        }
        adapter = new FileListAdapter(getActivity(), fileList);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<FileModel>() {
            @Override
            public void onItemClick(View view, final int position, FileModel entity) {
                // downloadSong treats position as an index into fileList and adds one for the
                // header when it looks up the row view.
                downloadSong(position, entity.getUrl(), entity);
            }
        });
        //点击播放，列表第0行是banner
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 plays from fileList index 2; tapping the header at position 0 does
                // nothing.
                if (position > 0) {
                    AppUtils.playFiles(fileList, getActivity(), position - 1);
                }
            }
        });
    }

    //下载歌曲
    private void downloadSong(final int maskPosition, final String url, final FileModel entity) {
        // Asks for storage read and write at click time; nothing is sent to the service until the
        // request is granted, and a refusal only shows a toast.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) {
                        if (granted == false) {
                            Toast.makeText(context, "在设置中打开应用权限", Toast.LENGTH_SHORT).show();
                        } else {
                            // The clicked row is taken to be on screen when the result arrives;
                            // getViewHolder does not check this.
                            FileListAdapter.ViewHolder viewHolder = getViewHolder(maskPosition);
                            viewHolder.downloadView.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.statusText.setVisibility(View.VISIBLE);
                            viewHolder.statusText.setText("等待");
                            // Progress -1 is written into the adapter's items list so the row
                            // counts as waiting before the service replies.
                            adapter.items.get(maskPosition).setProgress(-1);
                            // The service gets the index, url and model; its broadcasts come back
                            // to DownloadReceiver, which finds rows by url.
                            DownloadService.sendDownloadAction(getActivity(), maskPosition, url, entity);
                        }
                    }
                });
    }

    //=============================end===============================================

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化界面
        listView = (ListView) rootView.findViewById(R.id.listview);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_txt_lin);
        downloadStatusText = (TextView) rootView.findViewById(R.id.user_download_name_text);
        resetDownloadView = (TextView) rootView.findViewById(R.id.reset_download);
        noDataLayout.setVisibility(View.VISIBLE);
        // The lists are created before either build path or the receiver can use them.
        songList = new ArrayList<SongEntity>();
        fileList = new ArrayList<FileModel>();
        bannerUrls = new ArrayList<String>();
        int state = AppUtils.getInt(context, "main_data");//读取状态
        // If data is already loaded (state 2 or 3) the list is built here. Otherwise refreshTask
        // polls and message 3 (or 2, once songs are stored) builds it later.
        if (state == 2 || state == 3) {
            noDataLayout.setVisibility(View.GONE);
            setupBanner();//加载banner
            listView.addHeaderView(headerView);
            setupAdapter();
        }
        //timer
        Handler timer = new Handler();
        // The startup routines run 300 ms later on the main thread, after the views are set up.
        timer.postDelayed(new Runnable() {
            public void run() {
                AppUtils.startupInit(context);
                AppUtils.startupCheck(context);
            }
        }, 300);
        //事件
        resetDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload link hides itself and the status text returns to loading while
                // ServiceSongData fetches the data again; the poll then picks up the new state.
                resetDownloadView.setVisibility(View.GONE);
                downloadStatusText.setText("儿歌加载中...");
                getActivity().startService(new Intent(getActivity(), ServiceSongData.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. context is set here and stays null until this runs, yet the
        // other methods depend on it.
        rootView = inflater.inflate(R.layout.fragment_1, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止轮播
        if (banner != null) {
            // The banner exists only once a build has run.
            banner.stopTurning();
        }
        // Cancels the pending poll; onResume posts a new one.
        handler.removeCallbacks(refreshTask);
        // Paired with registerDownloadReceiver in onResume. The receiver field is not cleared, so a
        // second call unregisters the same object again.
        unregisterDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        if (banner != null) {
            // Banner pages turn every 5000 ms while the fragment is resumed.
            banner.startTurning(5000L);
        }
        // One poll is posted per resume and removed again in onPause.
        handler.postDelayed(refreshTask, refreshDelay);
        // Redraws when DownloadManager reports a change or while ischecknum is 0; the flag is set
        // to 1 only when an adapter exists, so with no page yet the check repeats on the next
        // resume.
        if (DownloadManager.getInstance().hasChanged() || AppUtils.getInt(context, "ischecknum") == 0) {
            if (adapter != null) {
                AppUtils.putInt(context, 1, "ischecknum");
                refreshFileList();
                adapter.notifyDataSetChanged();
            }
        }
        // Registered after the list refresh and undone in onPause.
        registerDownloadReceiver();
    }


    //====================START=================================
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.drabedex.android.songgroup1:action_download_broad_cast")) {
                // The position extra only gates handling, with -1 meaning absent; rows are found
                // by comparing urls.
                int maskPosition = intent.getIntExtra("extra_position", -1);
                FileModel entity = (FileModel) intent.getSerializableExtra("extra_app_info");
                FileListAdapter.ViewHolder viewHolder;
                if (entity != null && maskPosition != -1) {
                    // Every row with an equal url is updated, so rows sharing a url all change.
                    int row = fileList.size();
                    for (int i = 0; i < row; i++) {
                        // Each row has its own try, so a failure on one row, such as a null url in
                        // the broadcast model, skips only that row and the empty catch hides it.
                        try {
                            FileModel e = fileList.get(i);
                            if (entity.getUrl().equals(e.getUrl())) {
                                int status = entity.getStatus();
                                // Status codes from the broadcast: 1 waiting, 3 downloading with
                                // progress, 4 stored with no view change, 5 error, 6 finished; any
                                // other code leaves the model as it was.
                                switch (status) {
                                    case 1:
                                        e.setStatus(1);
                                        if (isItemVisible(i)) {
                                            viewHolder = getViewHolder(i);
                                            viewHolder.downloadView.setVisibility(View.GONE);
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.statusText.setVisibility(View.VISIBLE);
                                            viewHolder.statusText.setText("等待");
                                        }
                                        break;
                                    case 3:
                                        e.setStatus(3);
                                        AppLogger.debug("==========" + entity.getProgress());
                                        // Progress and the per-size text are kept on the model as
                                        // well as drawn, since only visible rows are touched here.
                                        e.setProgress(entity.getProgress());
                                        e.setDownloadPerSize(entity.getDownloadPerSize());
                                        if (isItemVisible(i)) {
                                            viewHolder = getViewHolder(i);
                                            viewHolder.downloadView.setVisibility(View.GONE);
                                            viewHolder.statusText.setVisibility(View.GONE);
                                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                                            viewHolder.progressBar.setProgress(e.getProgress());
                                        }
                                        break;
                                    case 4:
                                        e.setStatus(4);
                                        if (isItemVisible(i)) {
                                            getViewHolder(i);
                                        }
                                        break;
                                    case 5:
                                        e.setStatus(5);
                                        // The per-size text is cleared on error.
                                        e.setDownloadPerSize("");
                                        if (isItemVisible(i)) {
                                            viewHolder = getViewHolder(i);
                                            viewHolder.downloadView.setVisibility(View.GONE);
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.statusText.setVisibility(View.VISIBLE);
                                            viewHolder.statusText.setText("错误");
                                        }
                                        break;
                                    case 6:
                                        e.setStatus(6);
                                        e.setProgress(entity.getProgress());
                                        e.setDownloadPerSize(entity.getDownloadPerSize());
                                        if (isItemVisible(i)) {
                                            viewHolder = getViewHolder(i);
                                            viewHolder.downloadView.setVisibility(View.GONE);
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.statusText.setVisibility(View.VISIBLE);
                                            viewHolder.statusText.setText("已下载");
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Download broadcasts end here and never reach the alert branch.
                return;
            }
            if (action.equals("com.drabedex.android.songgroup1:action_alert_show")) {
                // The tag holds the url of the file waiting for consent to download over a mobile
                // network.
                final String tag = intent.getStringExtra("extra_tag");
                final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                dlg.show();
                // The custom layout replaces the window content once the dialog is shown; the
                // buttons below are looked up in it.
                dlg.getWindow().setContentView(R.layout.box_pop);
                TextView txt_2 = (TextView) dlg.getWindow().findViewById(R.id.txt_2);
                txt_2.setText("是否开启2G/3G/4G网络下载");
                dlg.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After mobile download is enabled, each row with the tagged url is sent
                        // to the service again with its current index.
                        AppUtils.enableMobileDownload(getActivity());
                        try {
                            int row = fileList.size();
                            for (int i = 0; i < row; i++) {
                                FileModel fileModel = fileList.get(i);
                                if (fileModel.getUrl().equals(tag)) {
                                    DownloadService.sendDownloadAction(getActivity(), i, fileModel.getUrl(), fileModel);
                                }
                            }
                        } catch (Exception e) {
                        }
                        dlg.dismiss();
                    }
                });
                dlg.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining only closes the dialog, so the download is not sent again.
                        dlg.dismiss();
                    }
                });
            }
        }
    }
//====================end=================================

}
