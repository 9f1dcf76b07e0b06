/*
 * Posts the stored user's uid to api/pointList. With no stored user, uid() sends an empty string.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.domain.Points;
import com.drabedex.android.songgroup1.response.UserPointResponse;

import java.io.IOException;
import java.util.List;

/**
 * Loads the stored user's points records, newest first: execute().
 */
public class PointsListTask extends ApiTask<UserPointResponse> {
	public PointsListTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, UserPointResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		return post("api/pointList", "uid", uid());
	}

	/**
	 * Reads through response and its data. Before a successful answer has been parsed, response is
	 * null and this throws.
	 */
	public List<Points> getResult() {
		return response.getData().getPoints();
	}
}
