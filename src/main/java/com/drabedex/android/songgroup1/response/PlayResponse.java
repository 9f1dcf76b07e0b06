/*
 * Response type adding one PlayRecordEntity field, playEntity, to ObjectResponse, read and written
 * through plain accessors; null until set.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;
import com.drabedex.android.songgroup1.domain.PlayRecordEntity;

public class PlayResponse extends ObjectResponse {
    PlayRecordEntity playEntity;

    public PlayRecordEntity getPlayEntity() {
        return playEntity;
    }

    public void setPlayEntity(PlayRecordEntity playEntity) {
        this.playEntity = playEntity;
    }
}
