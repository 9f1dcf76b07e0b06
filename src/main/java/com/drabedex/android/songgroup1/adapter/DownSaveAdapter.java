/*
 * Adapter for DownSave targets in item_downsave rows. Each row shows a title and a radio button
 * that is ticked for the index AppUtils.getDownSaveIndex returns.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.DownSave;

import java.util.List;

/**
 * The places a download can go, the chosen one marked.
 */
public class DownSaveAdapter extends BaseAdapter {
	Context context;
	/**
	 * Stored by reference; the row count follows the list's current size.
	 */
	List<DownSave> saves;

	public DownSaveAdapter(Context context, List<DownSave> saves) {
		this.context = context;
		this.saves = saves;
	}

	@Override
	public int getCount() {
		return saves.size();
	}

	@Override
	public Object getItem(int position) {
		return saves.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; both fields are rewritten on every
			// bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downsave, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(saves.get(position).getTitle());
		((RadioButton) convertView.findViewById(R.id.item_check)).setChecked(position == AppUtils.getDownSaveIndex(context));
		// The saved index is read again for every row, so after the choice changes,
		// notifyDataSetChanged moves the tick; an index outside the list ticks nothing.
		return convertView;
	}
}
