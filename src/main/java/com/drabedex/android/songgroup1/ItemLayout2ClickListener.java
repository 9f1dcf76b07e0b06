package com.drabedex.android.songgroup1;

import android.view.View;

import com.drabedex.android.songgroup1.common.AppUtils;

/**
 * Switches downloads over mobile data.
 */
class ItemLayout2ClickListener implements View.OnClickListener {
	final MoreActivity activity;

	ItemLayout2ClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AppUtils.setSecondOption(activity, !AppUtils.isSecondOptionSet(activity));
		activity.switchIcon2.setImageResource(AppUtils.isSecondOptionSet(activity) ? R.drawable.switch_off : R.drawable.switch_on);
	}
}
