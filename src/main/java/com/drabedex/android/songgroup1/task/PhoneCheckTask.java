/*
 * Posts a single mobile field to api/checkMobile. The callback's 1 or 2 carries the server's
 * verdict, and nothing is stored.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.MobileResponse;

import java.io.IOException;

/**
 * Asks whether a phone number is still free (retcode "0"): execute(phone).
 */
public class PhoneCheckTask extends ApiTask<MobileResponse> {
	public PhoneCheckTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, MobileResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		// params[0] must be a String. Any other type throws ClassCastException on the worker
		// thread, which is reported as 7.
		return post("api/checkMobile", "mobile", (String) params[0]);
	}

	public MobileResponse getResult() {
		return response;
	}
}
