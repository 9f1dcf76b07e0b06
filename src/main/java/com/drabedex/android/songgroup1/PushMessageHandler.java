/*
 * Umeng push message handler bound to MyApplication.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * A custom push message is only reported back, as MyPushIntentService does.
 */
class PushMessageHandler extends UmengMessageHandler {
	final MyApplication application;

	PushMessageHandler(MyApplication application) {
		this.application = application;
	}

	@Override
	public void dealWithCustomMessage(Context context, UMessage msg) {
		// Only trackMsgClick is called, so custom messages show nothing to the user.
		UTrack.getInstance(application).trackMsgClick(msg);
	}
}
