/*
 * Base class for screens that host fragments. It removes the title bar, records the display size,
 * sets up the feedback agent, and holds a full wake lock while the screen is in the foreground.
 * Subclasses override the empty hooks and call them after they set their layout.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class AbsCommonActivity extends FragmentActivity {
	/**
	 * Static, so all instances share one value; each onCreate overwrites it with the current
	 * display width in pixels.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public FeedbackAgent feedbackAgent;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	protected void findViews() {
	}

	protected void initViews() {
	}

	protected void bindListeners() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.closeAudioFeedback();
		feedbackAgent.sync();
		feedbackAgent.openFeedbackPush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Released here and acquired in onResume, so the lock is held only between resume and
		// pause.
		this.wakeLock.release();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.wakeLock.acquire();
		MobclickAgent.onResume(this);
	}
}
