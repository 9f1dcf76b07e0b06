/*
 * Shows the recently played list and follows the favourites screen's pattern. setupList refills
 * recentList from AppUtils.getRecentFiles, sets progress 100 on items already downloaded, and
 * binds the list through a FileListAdapter. Back and clear buttons get listeners that hold this
 * activity.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.adapter.FileListAdapter;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放列表
 * 
 */
public class RecentlyPlayActivity extends BaseActivity { // ListView所在的Activity
    
    Context context;
    TextView titleText;
    ImageView backButton;
    ListView listView;
    List<FileModel> recentList = new ArrayList<FileModel>(); //最近列表
    FileListAdapter adapter;
    ImageView clearButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the favourites layout, so the view ids looked up below come from activity_my_fav.
        setContentView(R.layout.activity_my_fav);
        context = this;
        findViews();
        initViews();
        bindListeners();
    }
    
    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.backButton);
        clearButton = (ImageView) findViewById(R.id.clearButton);
        listView = (ListView) findViewById(R.id.listView);
    }
    
    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("最近播放");
        setupList();
    }
    
    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
        clearButton.setOnClickListener(new RecentClearClickListener(this));
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    public void setupList() {
        // Must fill recentList before the adapter is built over it.
        loadRecent();
        adapter = new FileListAdapter(context, recentList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecentItemClickListener(this));
    }
    
    
    
    void loadRecent() {
        // Cleared first so repeated calls do not duplicate entries.
        recentList.clear();
        List<FileModel> recents = AppUtils.getRecentFiles(context);
        for (FileModel item : recents) {
            // Downloaded items are marked complete. Other items keep their existing progress.
            if (AppUtils.isDownloaded(context, item)) {
                item.setProgress(100);
            }
            recentList.add(item);
        }
    }
    
}
