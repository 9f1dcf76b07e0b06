/*
 * List adapter for recommended apps, one SongEntity for each item_app row. Rows are recycled
 * through convertView, and every field is rewritten on each bind, so a reused row shows this app's
 * values.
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
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Recommended apps: icon (pic_s), name, intro, and "打开" when installed (catid 1), else "下载".
 */
public class AppListAdapter extends BaseAdapter {
    Context context;
    /**
     * Stored by reference, so changes to the list show once notifyDataSetChanged is called.
     */
    List<SongEntity> apps;

    public AppListAdapter(Context context, List<SongEntity> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; parent supplies layout params, but the row
        // is not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        SongEntity app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.getTitle());
        ((TextView) convertView.findViewById(R.id.app_intro)).setText(app.getIntro());
        ((TextView) convertView.findViewById(R.id.app_state)).setText(app.getCatid() == 1 ? "打开" : "下载");
        // item_loading shows while the icon loads and stays in place if the load fails.
        Picasso.with(context).load(app.getPic_s()).placeholder(R.drawable.item_loading)
                .error(R.drawable.item_loading).into((ImageView) convertView.findViewById(R.id.app_icon));
        return convertView;
    }
}
