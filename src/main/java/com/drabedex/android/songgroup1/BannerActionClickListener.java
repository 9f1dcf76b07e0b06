/*
 * Reads the number of days typed into BannerActivity, hides the keyboard, and either asks again or
 * charges the points.
 */
package com.drabedex.android.songgroup1;

import android.view.View;
import android.widget.Toast;

/**
 * Buys ad-free days: 100 points a day, spent as a negative points record "去广告N天".
 */
public class BannerActionClickListener implements View.OnClickListener {
	BannerActivity activity;

	public BannerActionClickListener(BannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		int days = 0;
		try {
			// Empty, non-numeric or out-of-int-range text throws here and leaves days at 0.
			days = Integer.parseInt(activity.inputView.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if (days <= 0) {
			Toast.makeText(activity, "请输入去广告天数", Toast.LENGTH_SHORT).show();
			activity.inputView.requestFocus();
		} else {
			// For example, 3 days gives changePoints("-300", "去广告3天").
			activity.changePoints("-" + days * 100, "去广告" + days + "天");
		}
	}
}
