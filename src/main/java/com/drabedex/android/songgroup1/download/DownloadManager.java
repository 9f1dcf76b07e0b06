/*
 * Process-wide singleton, and init must run before enqueue, which reads the stored context and
 * config. Task states change only under the manager's lock. Each running task works on its own
 * thread and reports back through post and the synchronized finish, reading only the volatile stop
 * flag. This is why pause, resume and cancel ask the worker to stop rather than touching its
 * stream. cancel removes the task and calls schedule at once, so its slot is reused while the
 * worker winds down.
 */
package com.drabedex.android.songgroup1.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue of HTTP downloads keyed by tag: at most maxTaskCount run at once, the rest wait in
 * order. A paused task keeps its partial file and resumes with a Range request. Callbacks run
 * on the main thread.
 */
public class DownloadManager {

	public interface Callback {
		void onWaiting();

		/** Asked on enqueue when the active network is not the configured type; false drops the request. */
		boolean onOtherNetwork();

		void onProgress(long finished, long total, int progress);

		void onPaused();

		void onFailed(Exception e);

		void onCompleted(File file);
	}

	/**
	 * Values of Task.state; post reuses them as event codes, and finish posts -1 for a final
	 * outcome.
	 */
	static final int WAITING = 0, RUNNING = 1, PAUSED = 2;

	private static DownloadManager instance;
	private Context context;
	private DownloadConfig config;
	/**
	 * Insertion order makes schedule start waiting tasks first come, first served.
	 */
	private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by cancel and by finish on success or failure; cleared when hasChanged reads it.
	 */
	private boolean changed;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void init(Context context, DownloadConfig config) {
		this.context = context;
		this.config = config;
	}

	public synchronized void enqueue(DownloadRequest request, String tag, Callback callback) {
		// An existing tag keeps its file and state; only the callback is swapped, and a paused
		// task goes back to waiting.
		Task task = tasks.get(tag);
		if (task != null) {
			task.callback = callback;
			resume(tag);
			return;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network (info is null) the callback is not asked and the task is queued
		// anyway.
		if (info != null && info.getType() != config.networkType && !callback.onOtherNetwork()) {
			return;
		}
		task = new Task(request, tag, callback);
		tasks.put(tag, task);
		post(task, WAITING, null);
		schedule();
	}

	public synchronized void pause(String tag) {
		Task task = tasks.get(tag);
		if (task == null || task.state == PAUSED) {
			return;
		}
		// A waiting task has no worker yet, so it pauses at once; a running one is only flagged,
		// and finish posts onPaused after the worker leaves its read loop.
		if (task.state == WAITING) {
			task.state = PAUSED;
			post(task, PAUSED, null);
		} else {
			task.stop = PAUSED;
		}
	}

	public synchronized void resume(String tag) {
		Task task = tasks.get(tag);
		if (task == null) {
			return;
		}
		if (task.state == PAUSED) {
			task.state = WAITING;
			post(task, WAITING, null);
			schedule();
		} else if (task.state == RUNNING) {
			// Clears a pause the worker has not acted on yet. If the worker already left its loop,
			// finish sees stop 0, puts the task back to waiting, and schedule restarts it with a
			// Range request.
			task.stop = 0;
		}
	}

	public synchronized void cancel(String tag) {
		Task task = tasks.remove(tag);
		if (task == null) {
			return;
		}
		changed = true;
		if (task.state == RUNNING) {
			// The worker deletes the partial file in finish once it sees -1.
			task.stop = -1;
		} else {
			// No worker owns the file, so the partial data is removed here.
			task.file.delete();
		}
		schedule();
	}

	public synchronized void pauseAll() {
		for (String tag : new ArrayList<String>(tasks.keySet())) {
			pause(tag);
		}
	}

	public synchronized void cancelAll() {
		// Iterates over a copy because cancel removes each entry from the map.
		for (String tag : new ArrayList<String>(tasks.keySet())) {
			cancel(tag);
		}
	}

	/** The file a tag's task writes, or null when no task has that tag. */
	public synchronized String getPath(String tag) {
		Task task = tasks.get(tag);
		return task == null ? null : task.file.getPath();
	}

	/** True when no task writes to path, so a download to it has to be started afresh. */
	public synchronized boolean canStart(String path) {
		for (Task task : tasks.values()) {
			if (task.file.getPath().equals(path)) {
				return false;
			}
		}
		return true;
	}

	public synchronized List<DownloadRequest> getTasks() {
		List<DownloadRequest> list = new ArrayList<DownloadRequest>();
		for (Task task : tasks.values()) {
			list.add(task.request);
		}
		return list;
	}

	/** True once after a task has finished, failed or been cancelled. */
	public synchronized boolean hasChanged() {
		boolean c = changed;
		changed = false;
		return c;
	}

	/**
	 * For example, with maxTaskCount 2, one task running and two waiting, only the first waiting
	 * task in map order starts.
	 */
	private void schedule() {
		int running = 0;
		for (Task task : tasks.values()) {
			if (task.state == RUNNING) {
				running++;
			}
		}
		for (Task task : tasks.values()) {
			if (running >= config.maxTaskCount) {
				break;
			}
			if (task.state == WAITING) {
				task.state = RUNNING;
				task.stop = 0;
				running++;
				new Thread(task).start();
			}
		}
	}

	private void post(final Task task, final int event, final Object arg) {
		// Captured now, so a callback swapped in by a later enqueue receives only events posted
		// after the swap.
		final Callback callback = task.callback;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event == WAITING) {
					callback.onWaiting();
				} else if (event == PAUSED) {
					callback.onPaused();
				} else if (event == RUNNING) {
					long[] p = (long[]) arg;
					callback.onProgress(p[0], p[1], (int) p[2]);
				} else if (arg instanceof Exception) {
					callback.onFailed((Exception) arg);
				} else {
					callback.onCompleted((File) arg);
				}
			}
		});
	}

	private synchronized void finish(Task task, boolean whole, Exception error) {
		if (task.stop == -1) {
			task.file.delete();
			return;
		}
		// Both success and failure drop the tag, so a later enqueue starts a new task, which
		// appends to any partial file left behind.
		if (whole || error != null) {
			tasks.remove(task.tag);
			changed = true;
			post(task, -1, whole ? task.file : error);
		} else if (task.stop == PAUSED) {
			task.state = PAUSED;
			post(task, PAUSED, null);
		} else {
			// Only reached when resume cleared stop before the worker finished; the task waits,
			// and schedule starts it again.
			task.state = WAITING;
		}
		schedule();
	}

	class Task implements Runnable {
		final DownloadRequest request;
		final String tag;
		final File file;
		Callback callback;
		int state = WAITING;
		/**
		 * Written under the manager's lock and read by the worker without it: 0 means run, PAUSED
		 * means pause, -1 means cancel.
		 */
		volatile int stop;

		Task(DownloadRequest request, String tag, Callback callback) {
			this.request = request;
			this.tag = tag;
			this.callback = callback;
			file = new File(request.folder, request.name);
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			boolean whole = false;
			Exception error = null;
			try {
				request.folder.mkdirs();
				// Bytes already on disk; for example, 1000 sends "bytes=1000-".
				long done = file.length();
				conn = (HttpURLConnection) new URL(request.url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// A 200 means the whole file is coming, so counting restarts and the stream
					// below overwrites the file instead of appending.
					done = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + request.url);
				}
				long length = conn.getContentLength();
				// For example, 1000 bytes on disk plus 9000 sent gives 10000; an unknown length
				// gives 0, and progress then stays 0.
				long total = length < 0 ? 0 : done + length;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, done > 0);
				try {
					byte[] buffer = new byte[8192];
					int n = 0;
					long last = -1;
					while (stop == 0 && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// For example, 5000 of 10000 gives 50; a post goes out only when the whole
						// percent changes.
						long progress = total > 0 ? done * 100 / total : 0;
						if (progress != last) {
							last = progress;
							post(this, RUNNING, new long[]{done, total, progress});
						}
					}
					// True only when the stream ran out, not when stop ended the loop.
					whole = n == -1;
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// An error raised after stop was set is dropped, so a pause or cancel is not reported
			// as a failure.
			finish(this, whole, stop == 0 ? error : null);
		}
	}
}
