/*
 * Runs one HTTP request per execute call on a new thread and reports how it ended on the main
 * thread. Each subclass supplies request(), which builds its body and calls post or send. The base
 * parses the answer with Gson into the class given to the constructor and stores it in response.
 * On retcode "0" it then runs onSuccess on the worker thread before the callback is posted, so
 * anything onSuccess stores is already in place when the callback hears 1. uid and saveUser read
 * and write the stored user through AppUtils.
 */
package com.drabedex.android.songgroup1.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.client.ObjectResponse;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.internal.util.ObjectHashMap;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request to the server at the api_url setting, run on its own thread; the JSON answer is read
 * into the task's response class and the callback gets, on the main thread, 1 (retcode "0"), 2 (a
 * refusal, its text in the response's msg) or 7 (an I/O or network failure).
 */
public abstract class ApiTask<T extends ObjectResponse> {
	ResultCallback callback;
	Context context;
	int taskId;
	Class<T> type;
	boolean showProgress;
	/**
	 * Written by the worker thread before the callback is posted, and read by the subclasses'
	 * getResult methods, so it is only meaningful once onResult has arrived. A failure before
	 * parsing leaves the previous value, which is null on a task's first run.
	 */
	T response;

	ApiTask(ResultCallback callback, Context context, int taskId, Class<T> type) {
		this.callback = callback;
		this.context = context;
		this.taskId = taskId;
		this.type = type;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void execute(final Object... params) {
		// The dialog is created here, on the calling thread, and dismissed in the runnable posted
		// to the main looper, before the callback is called.
		final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, null, "请稍候...") : null;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int result;
				try {
					response = new GsonBuilder().create().fromJson(request(params), type);
					// An empty body parses to null, so getRetcode throws and the catch reports 7.
					// A parsed answer with any retcode other than "0" gives 2.
					result = "0".equals(response.getRetcode()) ? 1 : 2;
					if (result == 1) {
						// onSuccess runs before the result is posted. An IOException from it turns
						// the result into 7 even though the server answered "0".
						onSuccess(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 7;
				}
				// The result is copied into a final local so the anonymous Runnable can capture
				// it.
				final int code = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						callback.onResult(taskId, code);
					}
				});
			}
		}.start();
	}

	abstract String request(Object... params) throws IOException;

	void onSuccess(T response) throws IOException {
	}

	String uid() {
		UserEntity user = AppUtils.getUser(context);
		return user == null ? "" : String.valueOf(user.getUid());
	}

	void saveUser(UserEntity user) throws IOException {
		AppUtils.saveUser(context, new GsonBuilder().create(), user);
	}

	String post(String path, String... pairs) throws IOException {
		return post(context, path, pairs);
	}

	/**
	 * Posts the name/value pairs that ObjectHashMap keeps (those with text) as a form to api_url +
	 * path and returns the answer's text.
	 */
	public static String post(Context context, String path, String... pairs) throws IOException {
		ObjectHashMap params = new ObjectHashMap();
		// Pairs are taken two at a time as name and value, so callers pass an even count. For
		// example ("mobile", "138", "password", "x") puts mobile and password into the map.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Only values are URL-encoded and names go out as given. Every entry except the first
			// is preceded by '&', giving for example mobile=138&password=x, in the map's iteration
			// order.
			form.append(form.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return send(context, path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	static String send(Context context, String path, String contentType, byte[] body) throws IOException {
		// The path, including any query string a caller adds, is appended unchanged to the api_url
		// string resource.
		HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.api_url) + path).openConnection();
		try {
			// Allows 10 s to connect and 30 s for each read. A timeout surfaces as an IOException,
			// which execute reports as 7.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// HttpURLConnection throws an IOException here for an HTTP error status, so only a
			// successful answer's body is read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} finally {
			// Runs whether reading succeeded or threw, so the connection is always released.
			conn.disconnect();
		}
	}
}
