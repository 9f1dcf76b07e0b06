/*
 * A reusable click listener that starts the given screen class.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Opens one screen.
 */
public class OpenScreenClickListener implements View.OnClickListener {
	final Context context;
	final Class<?> screen;

	public OpenScreenClickListener(Context context, Class<?> screen) {
		this.context = context;
		this.screen = screen;
	}

	public void onClick(View v) {
		// context should be an Activity: Android requires FLAG_ACTIVITY_NEW_TASK otherwise, and
		// none is set here.
		context.startActivity(new Intent(context, screen));
	}
}
