/*
 * Posts the phone number, SMS code and new password to api/resetPassword. Unlike registration it
 * stores no user, and it reads the retcode and msg through RegisterResponse.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.RegisterResponse;

import java.io.IOException;

/**
 * Sets a new password with the SMS code: execute(phone, code, password).
 */
public class ResetPasswordTask extends ApiTask<RegisterResponse> {
	public ResetPasswordTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, RegisterResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		return post("api/resetPassword", "mobile", (String) params[0], "code", (String) params[1], "password", (String) params[2]);
	}

	public RegisterResponse getResult() {
		return response;
	}
}
