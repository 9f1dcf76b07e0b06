/*
 * Adapter for search results in item_search rows, showing each song's title and pic_s image. A row
 * tap turns the whole songs list into FileModel entries and passes them, with the tapped position,
 * to AppUtils.playFiles, so playback can continue past the tapped song.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Found songs; a tap plays all of them from the tapped one.
 */
public class SearchResultAdapter extends BaseAdapter {
    Context context;
    List<SongEntity> songs;

    public SearchResultAdapter(Context context, List<SongEntity> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }
        SongEntity song = songs.get(position);
        ((TextView) convertView.findViewById(R.id.search_name)).setText(song.getTitle());
        // item_loading shows during loading and stays if the load fails.
        Picasso.with(context).load(song.getPic_s()).placeholder(R.drawable.item_loading)
                .error(R.drawable.item_loading).into((ImageView) convertView.findViewById(R.id.search_pic));
        // Set on every bind, so a recycled row plays from its current position, which the final
        // parameter captures.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rebuilt at tap time from songs as they are then, so its indexes line up with the
                // row positions.
                List<FileModel> files = new ArrayList<FileModel>();
                for (SongEntity s : songs) {
                    FileModel fm = new FileModel();
                    // fileid and conid both take the song's conid.
                    fm.setFileid(s.getConid());
                    fm.setConid(s.getConid());
                    fm.setCatid(s.getCatid());
                    fm.setCatName(s.getCatName());
                    fm.setName(s.getTitle());
                    fm.setImg(s.getPic_s());
                    // playurl becomes the FileModel url.
                    fm.setUrl(s.getPlayurl());
                    files.add(fm);
                }
                AppUtils.playFiles(files, context, position);
            }
        });
        return convertView;
    }
}
