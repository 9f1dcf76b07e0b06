/*
 * Tests the singleton DownloadManager against a local JDK HttpServer that serves DATA slowly and
 * honours a Range start offset, so pause, resume and cancel can land mid-transfer. Every callback
 * appends a "tag:kind" string to events, and the tests assert on the order of those strings. setUp
 * allows wifi only, caps running tasks at 2 and sets wifi as the active network. tearDown cancels
 * every task, because the manager outlives each test.
 */
package com.drabedex.android.songgroup1.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/** Served slowly (chunks of 10000 bytes, 30 ms apart) and from a Range offset. */
	public static final byte[] DATA = new byte[200000];
	static {
		// A fixed seed gives the same bytes on every run, so downloaded files can be compared byte
		// for byte.
		new Random(1).nextBytes(DATA);
	}

	public static HttpServer serve() throws Exception {
		// Port 0 lets the system pick a free port; callers read it back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Every non-digit is stripped and the rest is parsed as the start offset:
			// "bytes=50000-" gives 50000, answered with 206 and 150000 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// Writing 10000-byte chunks 30 ms apart stretches the full 200000 bytes to 20
				// chunks, about 600 ms, long enough to pause or cancel partway.
				for (int i = from; i < DATA.length; i += 10000) {
					out.write(DATA, i, Math.min(10000, DATA.length - i));
					out.flush();
					Thread.sleep(30);
				}
			} catch (Exception ignored) {
			}
		});
		// Without an executor the JDK server handles exchanges on its single dispatcher thread;
		// the cached pool serves parallel downloads at the same time.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/**
	 * Polls up to 1500 × 20 ms, about 30 s, idling the main looper each pass so posted work runs,
	 * then asserts, so a timeout fails the test.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	HttpServer server;
	File folder;
	/**
	 * The manager is a singleton shared across tests; init in setUp applies the config again each
	 * time.
	 */
	DownloadManager manager = DownloadManager.getInstance();
	final List<String> events = new ArrayList<String>();
	/**
	 * The value onOtherNetwork returns to the manager; false unless a test sets it.
	 */
	boolean allowOther;

	@Before
	public void setUp() throws Exception {
		server = serve();
		Context context = RuntimeEnvironment.getApplication();
		folder = new File(context.getCacheDir(), "dl");
		DownloadConfig config = new DownloadConfig();
		config.setNetworkType(ConnectivityManager.TYPE_WIFI);
		config.setMaxTaskCount(2);
		manager.init(context, config);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		manager.cancelAll();
		server.stop(0);
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	void enqueue(final String tag) {
		// The request saves to tag + ".mp4.download" in folder and fetches the path "/" + tag from
		// the local server.
		DownloadRequest request = new DownloadRequestBuilder().setName(tag + ".mp4.download")
				.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + tag).setFolder(folder).build();
		manager.enqueue(request, tag, new DownloadManager.Callback() {
			public void onWaiting() { events.add(tag + ":wait"); }
			public boolean onOtherNetwork() { events.add(tag + ":other"); return allowOther; }
			// Progress below 100 is recorded as "p" and exactly 100 as "100", which keeps the
			// event list easy to search.
			public void onProgress(long finished, long total, int progress) { events.add(tag + ":" + (progress == 100 ? "100" : "p")); }
			public void onPaused() { events.add(tag + ":paused"); }
			public void onFailed(Exception e) { events.add(tag + ":failed"); }
			public void onCompleted(File file) { events.add(tag + ":done"); }
		});
	}

	File file(String tag) {
		return new File(folder, tag + ".mp4.download");
	}

	@Test
	public void moreDownloadsThanMaxTaskCountWait() throws Exception {
		enqueue("a");
		enqueue("b");
		enqueue("c");
		// getTasks counts all three even though only two may run at once.
		assertEquals(3, manager.getTasks().size());
		await(() -> events.contains("a:done") && events.contains("b:done") && events.contains("c:done"));
		int firstDone = Math.min(events.indexOf("a:done"), events.indexOf("b:done"));
		// b makes progress before a completes, so two tasks ran together; c's first progress comes
		// only after the first of them completes.
		assertTrue(events.indexOf("b:p") < events.indexOf("a:done"));
		assertTrue(events.indexOf("c:p") > firstDone);
		assertArrayEquals(DATA, Files.readAllBytes(file("c").toPath()));
		// Finished tasks leave the list, and hasChanged answers true once and then false, so
		// reading it clears the flag.
		assertEquals(0, manager.getTasks().size());
		assertTrue(manager.hasChanged());
		assertFalse(manager.hasChanged());
	}

	@Test
	public void pauseKeepsThePartialFileAndResumeCompletesIt() throws Exception {
		enqueue("a");
		await(() -> events.contains("a:p"));
		manager.pause("a");
		await(() -> events.contains("a:paused"));
		long partial = file("a").length();
		assertTrue(partial > 0 && partial < DATA.length);
		// A paused task still holds its path, so canStart refuses that path until the task resumes
		// or ends.
		assertFalse(manager.canStart(manager.getPath("a")));
		// Resuming continues from the partial file, and the final bytes must equal DATA exactly.
		manager.resume("a");
		await(() -> events.contains("a:done"));
		assertArrayEquals(DATA, Files.readAllBytes(file("a").toPath()));
	}

	@Test
	public void cancelStopsAndDeletesTheFile() throws Exception {
		enqueue("a");
		await(() -> events.contains("a:p"));
		manager.cancel("a");
		// Cancelling frees the path at once, while the file is removed asynchronously, hence the
		// wait for it to disappear.
		assertTrue(manager.canStart(manager.getPath("a")));
		await(() -> !file("a").exists());
		// The extra sleep and idle give a late completion the chance to show up before asserting
		// it never does.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains("a:done"));
	}

	@Test
	public void anotherNetworkAsksTheCallback() throws Exception {
		// The active network is mobile while the config allows wifi, so each enqueue asks
		// onOtherNetwork first; a false answer adds no task.
		network(ConnectivityManager.TYPE_MOBILE);
		enqueue("a");
		assertEquals(0, manager.getTasks().size());
		allowOther = true;
		enqueue("b");
		await(() -> events.contains("b:done"));
		// With allowOther true, b is asked, then waits, then downloads; a never gets past the
		// question.
		assertEquals("[a:other, b:other, b:wait]", events.subList(0, 3).toString());
	}
}
