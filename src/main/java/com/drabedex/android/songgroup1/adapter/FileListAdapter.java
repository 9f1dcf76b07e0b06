/*
 * Adapter for song rows in file_list_item, with a ViewHolder kept in each row's tag. For each row,
 * getView picks one of four states from progress and status: a status word, a progress bar, a
 * download button, or nothing shown. Download taps go to the listener set through
 * setOnItemClickListener.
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
 * Song rows with their download state: a download button (where a listener takes its taps), the
 * progress while downloading, or a word (downloaded, waiting, error). The row's holder is its tag, so callers can update a visible
 * row directly.
 */
public class FileListAdapter extends BaseAdapter {
	private final Context context;
	public final List<FileModel> items;
	/**
	 * Null until set; while null, the download view stays hidden, so its click listener cannot be
	 * tapped.
	 */
	private ItemClickListener<FileModel> itemClickListener;

	public FileListAdapter(Context context, List<FileModel> items) {
		this.context = context;
		this.items = items;
	}

	public void setOnItemClickListener(ItemClickListener<FileModel> listener) {
		itemClickListener = listener;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FileModel item = items.get(position);
		holder.nameText.setText(item.getName());
		// A null or empty image path shows the placeholder directly and skips Picasso.
		if (item.getImg() == null || item.getImg().length() == 0) {
			holder.image.setImageResource(R.drawable.item_loading);
		} else {
			Picasso.with(context).load(item.getImg()).placeholder(R.drawable.item_loading).error(R.drawable.item_loading).into(holder.image);
		}
		String status = null;
		// Checks run in order: done (progress 100 or status 6) comes before error (5), which comes
		// before waiting (progress -1 or status 1).
		if (item.getProgress() == 100 || item.getStatus() == 6) {
			status = "已下载";
		} else if (item.getStatus() == 5) {
			status = "错误";
		} else if (item.getProgress() == -1 || item.getStatus() == 1) {
			status = "等待";
		}
		// Downloading means no status word and progress above 0; e.g. progress 35 with status 3
		// shows the bar at 35.
		boolean downloading = status == null && item.getProgress() > 0;
		holder.statusText.setText(status);
		holder.statusText.setVisibility(status != null ? View.VISIBLE : View.GONE);
		holder.progressBar.setProgress(item.getProgress());
		holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
		// The button shows only with no word, no bar and a listener set, e.g. progress 0 with
		// status 0.
		holder.downloadView.setVisibility(status == null && !downloading && itemClickListener != null ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, so a recycled row reports this position and item.
		holder.downloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemClickListener.onItemClick(v, position, item);
			}
		});
		return convertView;
	}

	/**
	 * Only the three views that callers may update are public.
	 */
	public static class ViewHolder {
		public final View downloadView;
		public final ProgressBar progressBar;
		public final TextView statusText;
		final ImageView image;
		final TextView nameText;

		ViewHolder(View row) {
			downloadView = row.findViewById(R.id.file_item_download);
			progressBar = (ProgressBar) row.findViewById(R.id.file_item_progress);
			statusText = (TextView) row.findViewById(R.id.file_item_status);
			image = (ImageView) row.findViewById(R.id.file_item_img);
			nameText = (TextView) row.findViewById(R.id.file_item_name);
		}
	}
}
