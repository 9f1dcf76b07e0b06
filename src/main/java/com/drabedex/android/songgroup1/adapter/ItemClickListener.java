/*
 * Gives the tapped view, the row position and that row's item.
 */
package com.drabedex.android.songgroup1.adapter;

import android.view.View;

/**
 * Told when a row's own button (a list's download button) is tapped.
 */
public interface ItemClickListener<T> {

	void onItemClick(View view, int position, T entity);
}
