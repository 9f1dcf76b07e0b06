/*
 * Response type whose data field is a nested MyAvater carrying one avater string, with plain
 * accessors.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;

import java.io.Serializable;

public class UploadFileResponse extends ObjectResponse {
    MyAvater data;

    public MyAvater getData() {
        return data;
    }

    public void setData(MyAvater data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing UploadFileResponse; its
     * avater string is null until set.
     */
    public class MyAvater implements Serializable {
        String avater;

        public String getAvater() {
            return avater;
        }

        public void setAvater(String avater) {
            this.avater = avater;
        }

    }
}
