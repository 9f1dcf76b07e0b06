/*
 * Subclass of ApiTask that builds only the points request. The constructor passes
 * UpdateUserPointResponse.class to the base class. getResult returns the base class's response
 * field.
 */
package com.drabedex.android.songgroup1.task;

import android.content.Context;

import com.drabedex.android.songgroup1.response.UpdateUserPointResponse;

import java.io.IOException;

/**
 * Adds a points record (a negative amount spends points) for the stored user; the answer holds
 * the new total: execute(oper, point).
 */
public class AddPointTask extends ApiTask<UpdateUserPointResponse> {
	public AddPointTask(ResultCallback callback, Context context, int taskId) {
		super(callback, context, taskId, UpdateUserPointResponse.class);
	}

	@Override
	String request(Object... params) throws IOException {
		// Both params must be Strings; the casts throw ClassCastException if, for example, the
		// point is passed as an Integer.
		return post("api/addPoint", "uid", uid(), "oper", (String) params[0], "point", (String) params[1]);
	}

	public UpdateUserPointResponse getResult() {
		return response;
	}
}
