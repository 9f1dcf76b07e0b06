/*
 * Application singleton. onCreate records the instance and start time, wires the push handlers,
 * and initializes feedback push and the download manager. getProxyCache builds one CacheProxy
 * lazily per application. exitApp shuts things down and ends the process.
 */
package com.drabedex.android.songgroup1;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.down.ServiceSongData;
import com.drabedex.android.songgroup1.download.DownloadConfig;
import com.drabedex.android.songgroup1.download.DownloadManager;
import com.drabedex.android.songgroup1.videocache.CacheProxy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;

import java.util.Date;

public class MyApplication extends Application {
	private static MyApplication instance;
	public long startTime;

	private CacheProxy proxyCache;
	private PushAgent pushAgent;
	public boolean isExiting = false;

	public static MyApplication getInstance() {
		return instance;
	}

	public static CacheProxy getProxyCache(Context context) {
		// Any context works, since the cast goes through getApplicationContext; the proxy is
		// created on the first request and reused afterwards.
		MyApplication app = (MyApplication) context.getApplicationContext();
		if (app.proxyCache == null) {
			app.proxyCache = app.createProxyCache();
		}
		return app.proxyCache;
	}

	private CacheProxy createProxyCache() {
		return new CacheProxy(this);
	}

	private void initDownloader() {
		DownloadConfig config = new DownloadConfig();
		config.setNetworkType(1);
		config.setMaxTaskCount(3);

		DownloadManager.getInstance().init(getApplicationContext(), config);
	}

	private void initPush() {
		pushAgent = PushAgent.getInstance(this);
		pushAgent.setDebugMode(false);
		PushMessageHandler messageHandler = new PushMessageHandler(this);
		pushAgent.setMessageHandler(messageHandler);
		PushNotificationClickHandler notificationClickHandler = new PushNotificationClickHandler(this);
		pushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	public void exitApp() {
		// The flag is set first, so any code that checks isExiting sees it while services stop and
		// activities finish.
		isExiting = true;
		stopService(new Intent(this, ServiceSongData.class));
		stopService(new Intent(this, DownloadService.class));
		AppUtils.putInt(this, 0, "isShow");

		ActivityStack.finishAll();
		// Analytics are notified before System.exit, since nothing runs after it.
		MobclickAgent.onKillProcess(this);
		System.exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance stays null until this runs, so getInstance must not be called earlier.
		instance = this;
		startTime = new Date().getTime();
		initPush();
		FeedbackPush.getInstance(this).init(false);
		initDownloader();
	}
}
