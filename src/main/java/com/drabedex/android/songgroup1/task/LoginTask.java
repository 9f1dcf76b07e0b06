/*
 * Posts the phone number and password as the mobile and password fields to api/login. On retcode
 * "0" the user in the answer replaces the stored one before the callback hears 1, so a caller can
 * read it from AppUtils as soon as it is told of success.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.LoginResponse;

import java.io.IOException;

/**
 * Logs in and saves the user it returns: execute(phone, password).
 */
public class LoginTask extends ApiTask<LoginResponse> {
	public LoginTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, LoginResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		return post("api/login", "mobile", (String) params[0], "password", (String) params[1]);
	}

	@Override
	void onSuccess(LoginResponse response) throws IOException {
		saveUser(response.getData().getUser());
	}

	public LoginResponse getResult() {
		return response;
	}
}
