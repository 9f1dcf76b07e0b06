/*
 * Handles incoming push messages. It parses the "body" extra as JSON into a UMessage, logs the
 * message, custom, title and text fields, and reports the message as clicked through UTrack.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;

import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();


    @Override
    protected void onMessage(Context context, Intent intent) {
        // The base service handles the message first, before the body is parsed here.
        super.onMessage(context, intent);
        // A missing or malformed body throws inside this block. Only the exception message is
        // logged, and no click is tracked.
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            Log.d(TAG, "message=" + message);
            Log.d(TAG, "custom=" + msg.custom);
            Log.d(TAG, "title=" + msg.title);
            Log.d(TAG, "text=" + msg.text);

            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }
}
