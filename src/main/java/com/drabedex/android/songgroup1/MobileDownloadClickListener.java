/*
 * A settings switch in MoreActivity.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Switches downloading over WiFi only (off allows mobile data).
 */
class MobileDownloadClickListener implements View.OnClickListener {
	final MoreActivity activity;

	MobileDownloadClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Writes the opposite of what isMobileDownloadAllowed reports, then asks again to pick the
		// icon; when mobile download is allowed the icon is switch_off.
		AppUtils.putInt(activity, AppUtils.isMobileDownloadAllowed(activity) ? 0 : 1, "mobile_down");
		activity.switchIcon2.setImageResource(AppUtils.isMobileDownloadAllowed(activity) ? R.drawable.switch_off : R.drawable.switch_on);
	}
}
