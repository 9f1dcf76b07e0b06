/*
 * Base class for the plain activities. It removes the title bar, registers each instance with
 * ActivityStack from create until destroy, and sets up the feedback agent. It also pairs a full
 * wake lock with analytics session calls across resume and pause. Subclasses override the empty
 * hooks and call them after setting their layout.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class BaseActivity extends Activity {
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
		// The title bar has to be removed before any content is set, so this runs ahead of
		// super.onCreate and the subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		ActivityStack.addActivity(this);
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.closeAudioFeedback();
		feedbackAgent.sync();
		feedbackAgent.openFeedbackPush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
