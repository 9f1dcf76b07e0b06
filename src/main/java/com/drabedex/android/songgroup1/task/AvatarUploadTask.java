/*
 * Sends an image file's raw bytes as the request body, with the stored user's uid in the query
 * string. On success it writes the returned avatar address into the stored user and saves it.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.response.UploadFileResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads an avatar image for the stored user and saves the address it gets: execute(file).
 */
public class AvatarUploadTask extends ApiTask<UploadFileResponse> {
	public AvatarUploadTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, UploadFileResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		// The whole file is read into memory before sending. A missing or unreadable file throws
		// an IOException, which is reported as 7.
		return send(context, "api/uploadAvatar?uid=" + uid(), "image/png", Files.readAllBytes(((File) params[0]).toPath()));
	}

	@Override
	void onSuccess(UploadFileResponse response) throws IOException {
		// The stored user is read again here, on the worker thread, and the saved copy differs
		// only in the avatar field.
		UserEntity user = AppUtils.getUser(context);
		user.setAvater(response.getData().getAvater());
		saveUser(user);
	}

	public UploadFileResponse getResult() {
		return response;
	}
}
