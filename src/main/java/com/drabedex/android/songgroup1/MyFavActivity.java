/*
 * Shows the saved favourites in a list. initViews calls setupList, which refills favList from
 * AppUtils.getFavorites, marks items already on disk as complete, and binds the list through a
 * FileListAdapter. Back and clear buttons get listeners that hold this activity.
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
 * 我的收藏列表
 * 
 */
public class MyFavActivity extends BaseActivity { // ListView所在的Activity
    
    Context context; 
    TextView titleText;
    ImageView backButton;
    ListView listView;
   
    /**
     * The adapter is given this same list instance, so refilling it changes what the adapter
     * shows.
     */
    List<FileModel> favList = new ArrayList<FileModel>(); //收藏列表
    FileListAdapter adapter;
    ImageView clearButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        titleText.setText("我的收藏");
        // Each call to setupList builds a new adapter and a new item click listener.
        setupList();
    }
    
    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
        clearButton.setOnClickListener(new FavClearClickListener(this));
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    public void setupList() {
        loadFavorites();
        // Must come after loadFavorites so the adapter starts with the filled list.
        adapter = new FileListAdapter(context, favList);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new FavItemClickListener(this));
    }
    
    void loadFavorites() {
        // Cleared first so a repeated load does not append duplicates.
        favList.clear();
        List<FileModel> favorites = AppUtils.getFavorites(context);
        for (FileModel item : favorites) {
            // A downloaded item is forced to progress 100 so it shows as complete. Other items
            // keep whatever progress they already carry.
            if (AppUtils.isDownloaded(context, item)) {
                item.setProgress(100);
            }
            favList.add(item);
        }
    }
    
}
