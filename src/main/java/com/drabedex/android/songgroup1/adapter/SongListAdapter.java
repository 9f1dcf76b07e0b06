/*
 * Adapter for one category's songs in item_song rows, with views cached in a SongViewHolder kept
 * as the row tag. getView sets the name and picture, then bind chooses which of the status word,
 * progress bar and download button shows. Row taps go to onPlay and download taps go to
 * onDownload. bind is public and takes a holder, so a visible row can be refreshed without
 * getView.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The songs of one category, each with its download state: a download button, "等待" while
 * queued (progress -1 or status 1), a progress bar while loading (status 3), "已下载" when done.
 */
public class SongListAdapter extends BaseAdapter {
    /**
     * Receives only positions; the receiver looks the item up in its own list, so that list must
     * match items.
     */
    public interface ItemCallback {
        void onPlay(int position);

        void onDownload(int position);
    }

    Context context;
    public List<FileModel> items;
    /**
     * Must be set before any row is tapped, because the click listeners call it without a null
     * check.
     */
    ItemCallback itemCallback;

    public SongListAdapter(Context context, List<FileModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
            holder = new SongViewHolder();
            holder.picView = (ImageView) convertView.findViewById(R.id.song_pic);
            holder.nameText = (TextView) convertView.findViewById(R.id.song_name);
            holder.downloadView = (TextView) convertView.findViewById(R.id.song_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.song_progress);
            holder.statusText = (TextView) convertView.findViewById(R.id.song_status);
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }
        FileModel fm = items.get(position);
        holder.nameText.setText(fm.getName());
        Picasso.with(context).load(fm.getImg()).placeholder(R.drawable.item_loading)
                .error(R.drawable.item_loading).into(holder.picView);
        bind(holder, fm);
        // Listeners are replaced on each bind, so recycled rows report their new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemCallback.onPlay(position);
            }
        });
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemCallback.onDownload(position);
            }
        });
        return convertView;
    }

    public void bind(SongViewHolder holder, FileModel fm) {
        String status = null;
        // The first match wins: done (progress at least 100 or status 6), then error (5), then
        // paused (4), then waiting (progress -1 or status 1).
        if (fm.getProgress() >= 100 || fm.getStatus() == 6) {
            status = "已下载";
        } else if (fm.getStatus() == 5) {
            status = "错误";
        } else if (fm.getStatus() == 4) {
            status = "暂停";
        } else if (fm.getProgress() == -1 || fm.getStatus() == 1) {
            status = "等待";
        }
        // Loading needs no status word and status 3; e.g. status 3 with progress 60 shows the bar
        // at 60, while status 3 with progress -1 shows 等待.
        boolean loading = status == null && fm.getStatus() == 3;
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.progressBar.setProgress(fm.getProgress());
        holder.statusText.setVisibility(status != null ? View.VISIBLE : View.GONE);
        holder.statusText.setText(status);
        // The button shows only when neither the word nor the bar does, e.g. status 0 with
        // progress 0.
        holder.downloadView.setVisibility(status == null && !loading ? View.VISIBLE : View.GONE);
    }
}
