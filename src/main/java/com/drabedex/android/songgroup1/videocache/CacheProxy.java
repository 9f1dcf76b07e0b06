/*
 * A daemon acceptor thread hands each connection to a daemon worker of its own. serve reads the
 * request line and Range header, then finds or creates the URL's Source under the sources lock.
 * Source.run fetches into the part file while Source.send streams from disk behind it. The
 * Source's fields are guarded by its own monitor: run advances available and sets ready, done or
 * failed with notifyAll, and send waits on those. A Source is listed in sources only while its
 * fetch runs.
 */
package com.drabedex.android.songgroup1.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabedex.android.songgroup1.common.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local HTTP proxy on 127.0.0.1 for streamed videos. The first request for a URL starts one
 * download of it into its saved file (where a finished download goes, so a whole one counts as
 * downloaded); every request (a thread each) is served from that file while it grows. Listeners registered for the URL hear the percent cached, and once the file is
 * whole getProxyUrl hands out its path instead of the proxy's address.
 */
public class CacheProxy {

	private final Context context;
	private final ServerSocket serverSocket;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read by runnables posted to the main thread and written by register and unregister. Each
	 * URL's list is a CopyOnWriteArrayList, so a listener can unregister inside its own callback
	 * without disturbing the loop over the list.
	 */
	private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<String, List<CacheListener>>();
	/**
	 * Always accessed inside synchronized (sources), which is why a plain HashMap is enough. It
	 * holds only Sources whose fetch is running, so two requests for one URL share a single
	 * download.
	 */
	private final Map<String, Source> sources = new HashMap<String, Source>();

	public CacheProxy(Context context) {
		this.context = context;
		try {
			// Port 0 lets the system pick a free port. The backlog is 8 and the socket is bound to
			// loopback only; getProxyUrl reads the chosen port.
			serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// Any accept failure ends the acceptor for good, and no new connections
						// are served after that.
						return;
					}
				}
			}
		}, "CacheProxy");
		// Daemon threads do not keep the process alive on their own.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void registerCacheListener(CacheListener listener, String url) {
		List<CacheListener> list = listeners.get(url);
		if (list == null) {
			list = new CopyOnWriteArrayList<CacheListener>();
			listeners.put(url, list);
		}
		list.add(listener);
	}

	public void unregisterCacheListener(CacheListener listener) {
		// The caller does not say which URL the listener was for, so it is removed from every
		// list.
		for (List<CacheListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	public String getProxyUrl(String url) {
		File file = AppUtils.getSavedFile(url, context);
		// A finished download exists under its saved name, so the player gets a local path.
		// Listeners hear 100 through a post, which runs after this method returns.
		if (file.exists()) {
			notifyListeners(url, file, 100);
			return file.getAbsolutePath();
		}
		try {
			return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void notifyListeners(final String url, final File file, final int percent) {
		mainHandler.post(new Runnable() {
			public void run() {
				List<CacheListener> list = listeners.get(url);
				if (list != null) {
					for (CacheListener listener : list) {
						listener.onCacheAvailable(file, url, percent);
					}
				}
			}
		});
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line = in.readLine();
			// The request line looks like "GET /<encoded url> HTTP/1.1". Its second token, minus
			// the slash, decodes to the remote URL. An empty connection gives a null line, which
			// throws into the catch and closes the socket.
			String url = URLDecoder.decode(line.split(" ")[1].substring(1), "UTF-8");
			long offset = 0;
			// Headers are read up to the blank line that ends them. Only Range is used.
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range: bytes=")) {
					// 13 is the length of "range: bytes=", and only the start of the range is
					// parsed. "Range: bytes=1000-" gives 1000; any end value is ignored, and the
					// answer runs to the end of the file.
					offset = Long.parseLong(line.substring(13, line.indexOf('-')).trim());
				}
			}
			Source source;
			// Lookup and creation share the lock, so concurrent first requests for one URL get the
			// same Source. The constructor lists itself while the lock is still held.
			synchronized (sources) {
				source = sources.get(url);
				if (source == null) {
					// When the file is already whole, the new Source is not listed and serves that
					// file directly.
					source = new Source(url);
				}
			}
			// Any failure, including a fetch failure reported by send, lands in the catch and the
			// socket is closed.
			source.send(socket.getOutputStream(), offset);
		} catch (Exception e) {
			// The player closed the connection or the remote fetch failed: this request ends.
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * One fetch of a URL into its cache file, read by every request for that URL.
	 */
	private final class Source implements Runnable {
		final String url;
		final File file;
		final File partFile;
		String type = "video/mp4";
		/**
		 * Stays -1 until the response arrives, and stays -1 when the server sends no length. send
		 * then omits Content-Length and answers every Range with a full 200.
		 */
		long length = -1;
		/**
		 * The count of bytes already written to partFile. send never reads past it.
		 */
		long available;
		/**
		 * ready means the headers are known and partFile exists; done means the file has its final
		 * name; failed means the fetch ended with an IOException. All three change only under this
		 * Source's monitor and are followed by notifyAll.
		 */
		boolean ready;
		boolean done;
		boolean failed;

		/**
		 * Called with the sources lock held: a whole file is served as it is, otherwise the fetch
		 * starts and this source stays listed until it ends.
		 */
		Source(String url) {
			this.url = url;
			file = AppUtils.getSavedFile(url, context);
			partFile = new File(file.getPath() + ".cache");
			if (file.exists()) {
				// A whole file starts out ready and done with its full length available, so send
				// never waits on it.
				length = available = file.length();
				ready = done = true;
			} else {
				sources.put(url, this);
				new Thread(this, "CacheProxy fetch").start();
			}
		}

		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				// The parent folders are created before partFile is opened so that the open can
				// succeed.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(partFile);
				// ready is set only after partFile has been created, so a waiting sender never
				// opens a file that does not exist.
				synchronized (this) {
					length = conn.getContentLength();
					if (conn.getContentType() != null) {
						type = conn.getContentType();
					}
					ready = true;
					notifyAll();
				}
				byte[] buffer = new byte[8192];
				int percent = -1;
				int count;
				try {
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						synchronized (this) {
							// available grows only after the bytes are written, so senders never
							// read beyond what is on disk.
							available += count;
							notifyAll();
						}
						// Each whole percent below 100 is posted once; 100 is posted only for the
						// finished file. For example, with length 1000 and available 256 the value
						// is 25, posted only if the last one was not 25.
						if (length > 0 && available * 100 / length != percent && available < length) {
							percent = (int) (available * 100 / length);
							notifyListeners(url, partFile, percent);
						}
					}
				} finally {
					out.close();
				}
				// With a known length, a stream that ends early counts as a failure, so a
				// truncated download never gets the final name.
				if (length > 0 && available != length) {
					throw new IOException("short read");
				}
				synchronized (this) {
					// This also replaces an unknown length of -1 with the real size once the
					// stream has ended.
					length = available;
					// The rename and done change together under the monitor, so a sender that
					// opens afterwards picks file rather than the moved partFile.
					partFile.renameTo(file);
					done = true;
					notifyAll();
				}
				notifyListeners(url, file, 100);
			} catch (IOException e) {
				synchronized (this) {
					failed = true;
					notifyAll();
				}
				// Waiting senders wake on failed and throw. The partial data is removed, so a
				// later request starts from nothing.
				partFile.delete();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Unlisting in finally lets the next request for this URL start a new fetch after
				// a failure, or serve the finished file.
				synchronized (sources) {
					sources.remove(url);
				}
			}
		}

		void send(OutputStream out, long offset) throws IOException, InterruptedException {
			RandomAccessFile data;
			long total;
			synchronized (this) {
				// Waits until the headers are known or the fetch has failed.
				while (!ready && !failed) {
					wait();
				}
				if (failed) {
					throw new IOException("fetch failed");
				}
				// The file is chosen under the lock, so the choice matches done at that moment.
				data = new RandomAccessFile(done ? file : partFile, "r");
				total = length;
			}
			try {
				// An unknown length, or an offset at or past the end, falls back to a full 200
				// answer from byte 0.
				if (total < 0 || offset >= total) {
					offset = 0;
				}
				// For example, with total 5000 and offset 1000 the answer is 206 with
				// Content-Length 4000 and Content-Range bytes 1000-4999/5000.
				StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
				head.append("Accept-Ranges: bytes\r\nContent-Type: ").append(type).append("\r\n");
				if (total >= 0) {
					head.append("Content-Length: ").append(total - offset).append("\r\n");
				}
				if (offset > 0) {
					head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
				}
				out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
				data.seek(offset);
				byte[] buffer = new byte[8192];
				long position = offset;
				while (true) {
					long end;
					synchronized (this) {
						// Blocks until bytes beyond position are on disk or the fetch has ended.
						while (available <= position && !done && !failed) {
							wait();
						}
						if (failed) {
							throw new IOException("fetch failed");
						}
						end = available;
					}
					// Reached only once the fetch is done with nothing left to send, because a
					// running fetch keeps the wait going and a failed one throws. This ends the
					// body.
					if (position >= end) {
						break;
					}
					// Reads at most one buffer and never past the bytes already counted in
					// available.
					int count = data.read(buffer, 0, (int) Math.min(buffer.length, end - position));
					out.write(buffer, 0, count);
					position += count;
				}
				out.flush();
			} finally {
				data.close();
			}
		}
	}
}
