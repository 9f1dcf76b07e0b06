package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.ClientVersion;

import java.util.List;

/**
 * Response type adding a ClientVersion app and a list of AgeEntity contents to ObjectResponse, the
 * same shape as AppResponse and BannerResponse. Both fields stay null until set.
 */
public class SongResponse extends ObjectResponse {
    ClientVersion app;
    List<AgeEntity> contents;
    public ClientVersion getApp() {
        return app;
    }

    public List<AgeEntity> getContents() {
        return contents;
    }

    public void setApp(ClientVersion app) {
        this.app = app;
    }

    public void setContents(List<AgeEntity> contents) {
        this.contents = contents;
    }



}
