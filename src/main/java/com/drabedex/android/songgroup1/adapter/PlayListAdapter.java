/*
 * Adapter for the player's side list, built from player_list_item rows. Only the row at
 * currentIndex is coloured yellow1; all other rows are white.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.List;

/**
 * The player's side list: the playing item stands out, and each row tells whether the item is
 * downloaded or waiting to download.
 */
public class PlayListAdapter extends BaseAdapter {
	private final Context context;
	public final List<FileModel> items;
	/**
	 * -1 marks no row as current, because no position equals it.
	 */
	private int currentIndex = -1;

	public PlayListAdapter(Context context, List<FileModel> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Only stores the index; visible rows recolour after notifyDataSetChanged.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.player_list_item, parent, false);
		}
		FileModel item = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.player_list_name);
		name.setText(item.getName());
		// Both colours are set on every bind, so a recycled row that was current turns white
		// again.
		name.setTextColor(position == currentIndex ? context.getResources().getColor(R.color.yellow1) : Color.WHITE);
		int progress = item.getProgress();
		((TextView) convertView.findViewById(R.id.player_list_status)).setText(progress == 100 ? "已下载" : progress == -1 ? "等待" : "");
		return convertView;
	}
}
