/*
 * Base adapter for the download pages; DownloadingAdapter extends it through the layout field.
 * Each row shows the file name and a check box whose visibility and tick come from the two
 * url-keyed maps.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.domain.FileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finished downloads. selectedMap shows a row's check box (edit mode), checkedMap ticks it, both
 * keyed by url; selectedItems is rebuilt from checkedMap on every notifyDataSetChanged.
 */
public class DownloadAdapter extends BaseAdapter {
	Context context;
	/**
	 * Subclasses replace this in their constructor, before any row is inflated.
	 */
	int layout = R.layout.item_download;
	public List<FileModel> items;
	/**
	 * A missing key counts as false, and rows with the same url share one entry.
	 */
	public Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Derived from checkedMap, so direct edits are lost at the next rebuild, and it is stale until
	 * notifyDataSetChanged runs after the maps change.
	 */
	public List<FileModel> selectedItems = new ArrayList<FileModel>();

	public DownloadAdapter(Context context, List<FileModel> items) {
		this.context = context;
		this.items = items;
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
	public void notifyDataSetChanged() {
		// Rebuilt in items order before the super call, so observers that redraw rows already see
		// the new selection; e.g. items A, B, C with B and C ticked give [B, C].
		selectedItems.clear();
		for (FileModel item : items) {
			if (Boolean.TRUE.equals(checkedMap.get(item.getUrl()))) {
				selectedItems.add(item);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		FileModel item = items.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
		checkBox.setVisibility(Boolean.TRUE.equals(selectedMap.get(item.getUrl())) ? View.VISIBLE : View.GONE);
		checkBox.setChecked(Boolean.TRUE.equals(checkedMap.get(item.getUrl())));
		return convertView;
	}
}
