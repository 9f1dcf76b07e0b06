/*
 * Keeps a static registry of open activities that screens add to and remove from, so finishAll can
 * close them all together.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities now open, in the order they were created.
 */
public class ActivityStack {
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Loops over a copy, so the list may change during the loop (for instance through
		// removeActivity) without a ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
