/*
 * Posts the uid together with four profile fields to api/updateUser. On retcode "0" it replaces
 * the stored user with the one the server returns.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.UpdateUserResponse;

import java.io.IOException;

/**
 * Changes the stored user's nickname, birth date, sex and vip_time (an empty value leaves a
 * field as it is) and saves the user it returns: execute(nickname, birth, sex, vipTime).
 */
public class UpdateUserTask extends ApiTask<UpdateUserResponse> {
	public UpdateUserTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, UpdateUserResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		// All four params must be present, even when empty. With fewer than four, params[3] throws
		// ArrayIndexOutOfBoundsException and the task ends as 7.
		return post("api/updateUser", "uid", uid(), "baby_nikename", (String) params[0], "baby_birth", (String) params[1],
				"baby_sex", (String) params[2], "vip_time", (String) params[3]);
	}

	@Override
	void onSuccess(UpdateUserResponse response) throws IOException {
		saveUser(response.getData().getUser());
	}

	public UpdateUserResponse getResult() {
		return response;
	}
}
