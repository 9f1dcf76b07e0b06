/*
 * Posts a single mobile field to api/sendCode. Success means only that the server answered retcode
 * "0", and the answer is kept for getResult without being stored anywhere else.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.CodeResponse;

import java.io.IOException;

/**
 * Has the server send an SMS code to a phone number: execute(phone).
 */
public class SendCodeTask extends ApiTask<CodeResponse> {
	public SendCodeTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, CodeResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		return post("api/sendCode", "mobile", (String) params[0]);
	}

	public CodeResponse getResult() {
		return response;
	}
}
