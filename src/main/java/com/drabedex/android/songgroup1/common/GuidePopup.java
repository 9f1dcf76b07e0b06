/*
 * Shows or hides a set of guide views and their close view together. show also stores 1 under
 * isShow through AppUtils, while dismiss stores nothing.
 */
package com.drabedex.android.songgroup1.common;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The guide shown over the player: its bars and their close button. Shown once a run ("isShow" goes
 * to 1; leaving the app sets it back to 0).
 */
public class GuidePopup {
	private final Context context;
	private final List<View> views;
	private final View closeView;

	public GuidePopup(Context context, List<View> views, View closeView) {
		this.context = context;
		this.views = views;
		this.closeView = closeView;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		AppUtils.putInt(context, 1, "isShow");
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	/**
	 * GONE rather than INVISIBLE, so hidden views take no layout space.
	 */
	private void setVisibility(int visibility) {
		for (View view : views) {
			view.setVisibility(visibility);
		}
		closeView.setVisibility(visibility);
	}
}
