/*
 * Shows the splash screen, then hands off to JumpRunnable. onCreate reads the installed
 * versionCode, schedules two delayed UI tasks and calls loadSplashAd. If an http: ad image is
 * stored, Picasso loads it with AdLoadCallback; otherwise checkStartupTasks runs at once. That
 * method either posts JumpRunnable after one second when the stored my_update1 value is 0, or
 * sends pending downloads back to DownloadService and calls checkVersion. checkVersion compares
 * versionCode with the first stored ClientVersion and either jumps after updateCheckDelay or shows
 * an update dialog.
 */
package com.drabedex.android.songgroup1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.callback.ResultCallback;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.ClientVersion;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.down.ServiceSongData;
import com.drabedex.android.songgroup1.internal.util.AppLogger;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements ResultCallback {

    /**
     * Set in onCreate from the package info and stays 0 if the lookup fails; with 0, any stored
     * version above 0 leads to the update dialog.
     */
    private int versionCode = 0;
    //显示最小闪屏时间
    int minSplashDelay = 100;
    //检测更新时间
    int updateCheckDelay = 1000;
    //跳入首页时间
    int jumpDelay = 1000;
    int retryCount = 0;
    /**
     * jumpAfter removes jumpRunnable from this handler before posting a new JumpRunnable
     * elsewhere.
     */
    Handler handler = new SplashHandler(this);
    Runnable jumpRunnable = new JumpRunnable(this);
    Context appContext;
    Button startButton;
    ClientVersion clientVersion;

    /**
     * Every outcome of checkVersion except the dialog ends here, with updateCheckDelay as the
     * delay.
     */
    void jumpAfter(int delayMillis) {
        // Drops any pending jumpRunnable on handler, then posts a new JumpRunnable on a new Handler.
        handler.removeCallbacks(this.jumpRunnable);
        new Handler().postDelayed(new JumpRunnable(this), delayMillis);
    }

    /**
     * 加载欢迎页广告
     */
    void loadSplashAd() {
        String url = AppUtils.getString(appContext, "ads_kaiping");
        //获取广告链接
        String curl = AppUtils.getString(appContext, "ads_kaiping_link");
        final ImageView adImage = (ImageView) findViewById(R.id.ad_splash_image);
        // A click listener is set only for an http: link; any other link leaves the image without
        // one.
        if (curl.length() > 0) {
            if (curl.contains("http:")) {
                //设置点击事件
                adImage.setOnClickListener(
                        new AdClickListener(this, curl));
            }
        }
        // Without an http: image URL, the image is hidden and startup checks run now; otherwise
        // AdLoadCallback receives the Picasso result.
        if (url.length() > 0 && url.contains("http:")) {
            Picasso.with(appContext)
                    .load(url)
                    .placeholder(R.drawable.empty_cover)
                    .error(R.drawable.empty_cover)
                    .into(adImage, new AdLoadCallback(this));
        } else {
            adImage.setVisibility(View.GONE);
            adImage.setImageResource(R.drawable.empty_cover);
            checkStartupTasks();
        }
    }

    /**
     * 检测更新
     * 检测是否正在下载文件
     */
    void checkStartupTasks() {
        AppLogger.debug("====WelcomeActivity=====");
        int netUpdateStatus = AppUtils.getInt(this,
                "my_update1");
        if (netUpdateStatus == 0) {
            //如果是0,执行检查程序更新
            new Handler().postDelayed(
                    new JumpRunnable(this), 1000);
        } else {
            //继续未完成的下载
            List<FileModel> cacheData = FileDao.queryFiles(appContext, " states = 0 and progress = -1 ");
            for (int i = 0; i < cacheData.size(); i++) {
                FileModel data = cacheData.get(i);
                DownloadService.sendDownloadAction(this, i, data.getUrl(), data);
            }
            //检查客户端版本
            checkVersion();
        }
    }

    /**
     * 检测更新
     */
    void checkVersion() {
        try {
            // ServiceSongData is started before the stored version rows are read, and it is
            // started even when the read then fails.
            startService(new Intent(this, ServiceSongData.class));
            List<ClientVersion> dbdata = FileDao.getVersions(appContext);
            if (dbdata.size() > 0) {
                clientVersion = dbdata.get(0);
                String androidVersion = clientVersion.getAndroid_version();
                // A dotted version such as "3.0" is rewritten without its dots ("30") so
                // Integer.valueOf can parse it.
                if (androidVersion.contains(".")) {
                    // For example, a stored "3.1" becomes "31"; versionCode 31 or more jumps on,
                    // while 30 shows the dialog.
                    clientVersion.setAndroid_version(androidVersion.replace(".", ""));
                }
                if (clientVersion != null) {
                    if ((clientVersion.getAndroid_version() == null) || (clientVersion.getAndroid_version().equals(""))
                            || (versionCode >= Integer.valueOf(clientVersion.getAndroid_version()))) {
                        jumpAfter(updateCheckDelay);
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("检测到新版本,点击确定进行下载!")
                                // 更新
                                .setPositiveButton("确定",
                                        new UpdatePositiveListener(this))
                                // 稍后更新
                                .setNegativeButton("取消",
                                        new UpdateNegativeListener(this)).show();
                    }
                } else {
                    jumpAfter(updateCheckDelay);
                }
            } else {
                jumpAfter(updateCheckDelay);
            }
        } catch (Exception e) {
            // Any exception, including a version string that Integer.valueOf cannot parse, still
            // moves on through jumpAfter.
            jumpAfter(updateCheckDelay);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		appContext = this;

        //错误信息记录
        CrashReport.initCrashReport(getApplicationContext());

        //当前版本号

        TextView version = (TextView) findViewById(R.id.tv_splash);
        String content = " @" + getResources().getString(R.string.app_name)
                + " 2015";
        version.setText("");
        //检查更新版本控制
        try {
            String verName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            // checkVersion compares this value with the stored version.
            this.versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Two UI tasks are delayed by 300 ms and 600 ms, while the skip button's listener is
        // attached right away.
        new Handler().postDelayed(new ShowAppNameTask(this), 300);
        new Handler().postDelayed(new ShowSkipButtonTask(this), 600);
        //点击跳过按钮跳入首页
        startButton = (Button) findViewById(R.id.button_start);
        startButton.setOnClickListener(new StartClickListener(this));
        //加载服务器广告
        loadSplashAd();
    }

    @Override
    public void onProgress(int foregroundBytes, int backgroundBytes) {

    }
}
