/*
 * Shows completed downloads in a list. onCreateView inflates the layout, then onActivityCreated
 * finds the ListView and builds a DownloadAdapter over the files list. loadFiles fills that list
 * from FileDao with records whose states is 0 and progress is 100, newest updateTime first, and
 * each call refills the same list object in place. onResume posts a DownloadedRefreshTask through
 * a Handler to run 100 ms later. refreshSelection reloads the rows and, in edit mode, seeds the
 * adapter's checked and selected maps before redrawing.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.adapter.DownloadAdapter;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageDownloaded extends Fragment {
    View view;
    Context context;
    ListView listView;
    public List<FileModel> files;
    DownloadAdapter adapter;
    /**
     * Changed from outside through setEditMode and read only by refreshSelection here.
     */
    boolean editMode = false;
    /**
     * Needs the view set by onCreateView, and must run before initData, because setupAdapter reads
     * listView.
     */
    void initListView(){
        listView = (ListView)view.findViewById(R.id.download_listview);
    }
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    void initData(){
        // The list must exist before setupAdapter, since loadFiles clears and fills it and the
        // adapter is built over it.
        files = new ArrayList<>();
        setupAdapter();
    }
    public void setupAdapter(){
        loadFiles();
        adapter = new DownloadAdapter( context, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DownloadedItemClickListener(this));
    }
    public void refreshSelection(){
        loadFiles();
        if(editMode){
            // Each row is keyed by its URL. A checked state already in the map keeps its value, a
            // URL seen for the first time starts unchecked, and every row is set to true in
            // selectedMap.
            for(int i=0;i<adapter.getCount();i++){
                String id = adapter.items.get(i).getUrl();
                if(adapter.checkedMap.containsKey(id)){
                    if(adapter.checkedMap.get(id)){
                        adapter.checkedMap.put(id,true);
                    }else{
                        adapter.checkedMap.put(id,false);
                    }
                }else{
                    adapter.checkedMap.put(id,false);
                }
                adapter.selectedMap.put(id,true);
            }
        }
        adapter.notifyDataSetChanged();
    }
    void loadFiles() {
        // Clearing first stops repeated loads from stacking duplicate rows.
        files.clear();
        String order = " updateTime desc ";
        String selection = " states = 0 and progress = 100 ";
        for(FileModel file:FileDao.query(getActivity(),selection, order)){
            files.add(file);
        }
    }
    public DownloadAdapter getAdapter(){
        return adapter;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initListView();
        initData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_page_download, null);
        context = getActivity();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        //刷新代码
        new Handler().postDelayed(new DownloadedRefreshTask(FragmentPageDownloaded.this), 100);
    }
}
