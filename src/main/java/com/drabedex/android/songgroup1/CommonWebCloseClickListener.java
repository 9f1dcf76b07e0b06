/*
 * Leaves the web page straight for MainActivity and skips the page history that the back button
 * walks.
 */
package com.drabedex.android.songgroup1;

import android.view.View;

class CommonWebCloseClickListener implements View.OnClickListener {
	final CommonWebActivity activity;

	CommonWebCloseClickListener(CommonWebActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.goBackToMain();
	}
}
