/*
 * Bound to the main looper, so saveDataVersion always runs on the main thread even when SyncThread
 * posts from its worker thread; the message's what value is the only data passed.
 */
package com.drabedex.android.songgroup1.down;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Saves each sync state the service reports (1 failed, 2 unchanged, 3 rebuilt) as "main_data".
 */
class SyncHandler extends Handler {
	ServiceSongData service;

	SyncHandler(ServiceSongData service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.saveDataVersion(msg.what);
	}
}
