/*
 * Runs the catalogue request off the main thread. It posts to "api/songs", parses the body with
 * Gson into SongResponse and passes the result to the service's handleResponse. Only a retcode of
 * "0" counts as success.
 */
package com.drabedex.android.songgroup1.down;

import com.drabedex.android.songgroup1.response.SongResponse;
import com.drabedex.android.songgroup1.task.ApiTask;
import com.google.gson.GsonBuilder;

/**
 * Fetches the catalogue from the server and hands it to the service; any failure is message 1.
 */
class SyncThread extends Thread {
	ServiceSongData service;

	SyncThread(ServiceSongData service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			SongResponse response = new GsonBuilder().create()
					.fromJson(ApiTask.post(service, "api/songs"), SongResponse.class);
			// Any other code becomes an exception carrying the server message; a null response
			// also throws here, so both cases reach the catch.
			if (!"0".equals(response.getRetcode())) {
				throw new IllegalStateException(response.getMsg());
			}
			service.handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			// Reports through the main-thread handler, which saves state 1.
			service.handler.sendEmptyMessage(1);
		}
	}
}
