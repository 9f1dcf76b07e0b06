package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.view.View;

public class ConversationBackClickListener implements View.OnClickListener {
	private final Activity activity;

	public ConversationBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
