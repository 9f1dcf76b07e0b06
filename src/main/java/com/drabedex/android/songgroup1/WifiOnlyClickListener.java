/*
 * Settings tap on the more screen that flips the "wifi_only" int between 0 and 1 and redraws
 * switchIcon1.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Switches playing over WiFi only.
 */
class WifiOnlyClickListener implements View.OnClickListener {
	final MoreActivity activity;

	WifiOnlyClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AppUtils.putInt(activity, AppUtils.isWifiOnly(activity) ? 0 : 1, "wifi_only");
		// The icon is chosen after the write: switch_off when isMobilePlayAllowed returns true,
		// switch_on otherwise.
		activity.switchIcon1.setImageResource(AppUtils.isMobilePlayAllowed(activity) ? R.drawable.switch_off : R.drawable.switch_on);
	}
}
