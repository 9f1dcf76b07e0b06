/*
 * Shows finished downloads from FileDao in a list whose adapter shares the files list, so
 * refreshData only refills that list and notifies the adapter. A tap plays the whole list,
 * starting at the tapped row.
 */
package com.drabedex.android.songgroup1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.adapter.FileListAdapter;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载: the finished downloads, newest first; a tap plays them from the tapped one.
 */
public class FragmentPage3 extends Fragment {
    ListView listView;
    View emptyView;
    /**
     * The same instance the adapter holds; it is refilled in place and never replaced, so the
     * adapter always sees the current rows.
     */
    List<FileModel> files = new ArrayList<FileModel>();
    FileListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_3, container, false);
        listView = (ListView) view.findViewById(R.id.downloaded_list);
        emptyView = view.findViewById(R.id.downloaded_empty);
        adapter = new FileListAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AppUtils.playFiles(files, getActivity(), position);
            }
        });
        // Runs after emptyView and adapter are assigned, which refreshData needs; calling it
        // before onCreateView fails on null.
        refreshData();
        return view;
    }

    public View getDataView() {
        return listView;
    }

    public void refreshData() {
        files.clear();
        // DownloadListener writes progress 100 on completion, so only finished files match.
        files.addAll(FileDao.query(getActivity(), " states = 0 and progress = 100 ", " updateTime desc "));
        // Shows the placeholder when no row is finished.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
