/*
 * Fetches the recommended-app list with an empty form post to api/apps. It stores nothing, and
 * getResult returns the parsed answer once the callback has reported.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.AppResponse;

import java.io.IOException;

/**
 * Loads the recommended apps: execute().
 */
public class AppListTask extends ApiTask<AppResponse> {
	public AppListTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, AppResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		return post("api/apps");
	}

	public AppResponse getResult() {
		return response;
	}
}
