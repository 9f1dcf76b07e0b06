/*
 * Background service that refreshes the locally stored song catalogue. Each start command spawns a
 * SyncThread. handleResponse processes a SongResponse: it stores ad settings from the response's
 * ClientVersion in preferences, then compares pc_version with the first stored version row. On a
 * match, only the version row is replaced and the handler gets message 2. Otherwise, or when no
 * version is stored or the response has none, saveContents wipes and rebuilds the category and
 * song tables, saves the version and sends message 3.
 */
package com.drabedex.android.songgroup1.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.common.PrefsHelper;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.ClientVersion;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.internal.util.AppLogger;
import com.drabedex.android.songgroup1.response.SongResponse;

import java.util.ArrayList;
import java.util.List;

public class ServiceSongData extends Service {

    boolean running;
    /**
     * SyncHandler receives this service. It gets message 2 after a version-only update and message
     * 3 after a full rebuild.
     */
    Handler handler = new SyncHandler(this);

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command starts a new thread, whether or not an earlier one is still running.
        fetchData();
        return super.onStartCommand(intent, flags, startId);
    }

    public void fetchData() {
        new SyncThread(this).start();
    }


    void saveDataVersion(int version) {
        AppLogger.debug("==========api更新====" + version);
        AppUtils.savePreference(this, version, "main_data");
    }


    void saveContents(ClientVersion app, List<AgeEntity> contents) {
        long t1 = System.currentTimeMillis();
        int total = contents.size();
        List<AgeEntity> typeList = new ArrayList<AgeEntity>();
        List<SongEntity> songList = new ArrayList<SongEntity>();
        // Both tables are emptied before the loop, so the rebuilt data replaces the stored data
        // rather than merging with it.
        FileDao.clearCategories(this);
        FileDao.clearSongs(this);
        for (int j = 0; j < total; j++) {
            AgeEntity appType = contents.get(j);
            final List<SongEntity> typeApps = appType.getCat_contents();
            int catID = appType.getCatid();
            int subCount = typeApps.size();
            // The banner preference is taken from category 246 whether or not that category has
            // songs.
            if (catID == 246) {
                AppLogger.debug("===WelcomeActivity===banner===" + appType.getAds());
                PrefsHelper.getInstance(this).put("banner", appType.getAds());
            }
            int type = 0;
            String typeName = "";
            // Categories with no songs are left out of typeList, and their typeName stays empty. A
            // category's state follows the same id rules as its songs: category 276 with two songs
            // is saved with states 3, and both songs also get 3.
            if (subCount > 0) {
                if(catID == 274 || catID == 275){
                    appType.setStates(2);
                }else if(catID == 276){
                    appType.setStates(3);
                }else {
                    appType.setStates(type);
                }
                typeList.add(appType);
                typeName = appType.getCatname();
            }
            // Null song entries are skipped. Each kept song takes its category's name and state,
            // so a song from category 274 carries that category's catname and states 2.
            for (SongEntity info : typeApps) {
                if (info != null) {
                    if(catID == 274 || catID == 275){
                        type = 2;
                    }else if(catID == 276){
                        type = 3;
                    }else {
                        type = 0;
                    }
                    info.setStates(type);
                    info.setCatName(typeName);
                    songList.add(info);
                }
            }
        }
        System.out.println("===========****21*");
        // Categories are saved before songs, and the version row is replaced only after both lists
        // are written. If the writes stop part way, the old version stays stored, so the next
        // response with a different version rebuilds again.
        FileDao.saveCategories(this, typeList);
        FileDao.insertAll(this, songList);
        System.out.println("===========****22*");
        FileDao.clearVersion(this);
        FileDao.saveVersion(this, app);
        handler.sendEmptyMessage(3);
        long t2 = System.currentTimeMillis();
        System.out.println("===========****2*项目复制，用时" + (t2 - t1) + "ms*****");
    }

    /**
     * If the response has no ClientVersion, no ad preference is written and the contents are
     * rebuilt.
     */
    void handleResponse(SongResponse response) {
        ClientVersion app = response.getApp();
        if(app != null){
            AppUtils.savePreference(this, app.getAds_interval(), "ads_interval");
            AppUtils.savePreference(this, app.getAds_baidu(), "ads_baidu");
            AppUtils.savePreference(this, app.getAds_qq(), "ads_qq");
            AppUtils.savePreference(this, app.getAds_1(), "ads_1");
            AppUtils.savePreference(this, app.getAds_baidux(), "ads_baidux");
            AppUtils.savePreference(this, app.getAds_kaiping(), "ads_kaiping");
            AppUtils.savePreference(this, app.getAds_kaiping_link(), "ads_kaiping_link");
            AppUtils.savePreference(this, app.getAds_kaiping_start_time(), "ads_kaiping_start_time");
            AppUtils.savePreference(this, app.getAds_kaiping_end_time(), "ads_kaiping_end_time");
        }

        final List<AgeEntity> contents = response.getContents();
        // Only the first stored row is compared; both saveContents and the equal-version branch
        // clear the versions before saving one.
        List<ClientVersion> appList = FileDao.getVersions(this);
        int total = appList.size();
        // With no stored version (first run), or no version in the response, contents are always
        // rebuilt.
        if (total > 0 && app != null) {
            ClientVersion oldApp = appList.get(0);
            System.out.println(oldApp.getPc_version() + "======版本======" + app.getPc_version());

            // When a stored version exists, null or empty opening-ad values are written as empty
            // strings, overwriting what the save above wrote.
            if (app.getAds_kaiping() != null && app.getAds_kaiping().length() > 0) {
                AppUtils.savePreference(this, app.getAds_kaiping(), "ads_kaiping");
            }else{
                AppUtils.savePreference(this,"", "ads_kaiping");
            }
            if (app.getAds_kaiping_link() != null && app.getAds_kaiping_link().length() > 0) {
                AppUtils.savePreference(this, app.getAds_kaiping_link(), "ads_kaiping_link");
            }else{
                AppUtils.savePreference(this,"", "ads_kaiping_link");
            }
            // A pc_version match keeps the song tables as they are and refreshes only the version
            // row, so the other ClientVersion fields still update. A null pc_version on the stored
            // row would throw here.
            if (oldApp.getPc_version().equals(app.getPc_version())) {
                FileDao.clearVersion(this);
                FileDao.saveVersion(this, app);
                handler.sendEmptyMessage(2);
            } else {
                saveContents(app, contents);
            }
        } else {
            saveContents(app, contents);
        }
    }
}
