/*
 * Hides the soft keyboard for the tapped view's window, then closes BannerActivity.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

public class BannerBackClickListener implements View.OnClickListener {
	BannerActivity activity;

	public BannerBackClickListener(BannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		activity.finish();
	}
}
