/*
 * Umeng notification click handler bound to MyApplication.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * A tapped notification opens the app at its tabs.
 */
class PushNotificationClickHandler extends UmengNotificationClickHandler {
	final MyApplication application;

	PushNotificationClickHandler(MyApplication application) {
		this.application = application;
	}

	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
		// starts the screen; msg is not read.
		application.startActivity(new Intent(application, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
