/*
 * Posts the phone number, SMS code and password to api/register. On retcode "0" it stores the
 * returned user on the worker thread before the callback hears 1.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.RegisterResponse;

import java.io.IOException;

/**
 * Registers a user with the SMS code and saves the user it returns: execute(phone, code, password).
 */
public class RegisterTask extends ApiTask<RegisterResponse> {
	public RegisterTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, RegisterResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		// The three params are used in order as mobile, code and password. Each is cast to String,
		// so another type ends as 7.
		return post("api/register", "mobile", (String) params[0], "code", (String) params[1], "password", (String) params[2]);
	}

	@Override
	void onSuccess(RegisterResponse response) throws IOException {
		saveUser(response.getData().getUser());
	}

	public RegisterResponse getResult() {
		return response;
	}
}
