/*
 * Adapter for points records in item_points rows: the operation, the points value, and the update
 * time formatted through AppUtils.formatDate.
 */
package com.drabedex.android.songgroup1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.Points;

import java.util.List;

public class PointsAdapter extends BaseAdapter {
	Context context;
	/**
	 * Stored by reference; getCount follows the list's current size.
	 */
	List<Points> points;

	public PointsAdapter(Context context, List<Points> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, so they shift when records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; all three fields are rewritten on every
			// bind, so a reused row keeps no old values.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_points, parent, false);
		}
		Points item = points.get(position);
		((TextView) convertView.findViewById(R.id.points_oper)).setText(item.getOper());
		((TextView) convertView.findViewById(R.id.points_value)).setText(item.getOper_point());
		((TextView) convertView.findViewById(R.id.points_time)).setText(AppUtils.formatDate(item.getUpdate_time()));
		return convertView;
	}
}
