/*
 * Drives VideoViewPlayer through its launch intent, a PlayListEntity under "playlist" and a start
 * index under "pos", with the shadow VideoView given a 60 s duration before the screen starts.
 * Each test then fires the VideoView's completion or error listener itself and moves the main
 * looper's virtual clock forward with idle. The class-wide server answers any path with 200000
 * zero bytes sent in ten chunks 30 ms apart, which gives the cache proxy a transfer slow enough to
 * report progress partway. ActivityStack.finishAll runs after each test, so no player carries over
 * into the next.
 */
package com.drabedex.android.songgroup1.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabedex.android.songgroup1.ActivityStack;
import com.drabedex.android.songgroup1.CommonWebActivity;
import com.drabedex.android.songgroup1.MyApplication;
import com.drabedex.android.songgroup1.MyFavActivity;
import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.RecentlyPlayActivity;
import com.drabedex.android.songgroup1.VideoViewPlayer;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.PlayListEntity;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player through its own listeners (Robolectric's VideoView plays nothing: the test fires
 * completion), the cache proxy against a JDK HttpServer, favourites and history screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	static final int SIZE = 200000;
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same body, so any item url or ad url built from base can be
		// streamed.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, SIZE);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 10; i++) {
					// SIZE / 10 is 20000 zero bytes per chunk, and ten chunks make up the full
					// 200000.
					out.write(new byte[SIZE / 10]);
					out.flush();
					Thread.sleep(30);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@After
	public void closeScreens() {
		ActivityStack.finishAll();
	}

	static FileModel item(String name) {
		FileModel model = new FileModel();
		model.setName(name);
		model.setUrl(base + name + ".mp4");
		return model;
	}

	/**
	 * The duration is set after create but before start and resume, so it is already in place when
	 * playback starts; the final 600 ms of virtual time lets delayed start-up steps run.
	 */
	static VideoViewPlayer play(int pos, FileModel... items) {
		PlayListEntity list = new PlayListEntity();
		list.setFilelist(new ArrayList<FileModel>(Arrays.asList(items)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayer.class)
				.putExtra("playlist", list).putExtra("pos", pos);
		ActivityController<VideoViewPlayer> controller = Robolectric.buildActivity(VideoViewPlayer.class, intent).create();
		video(controller.get()).setDuration(60000);
		controller.start().resume();
		idle(600);
		return controller.get();
	}

	static ShadowVideoView video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.surface_view));
	}

	static void complete(Activity player) {
		// The listener is called with a null MediaPlayer, so the player's completion handling must
		// not use its argument; the 10 ms idle runs what it posts.
		video(player).getOnCompletionListener().onCompletion(null);
		idle(10);
	}

	static void idle(long ms) {
		// idleFor advances Robolectric's clock and runs the tasks that fall due, without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean adShown(Activity player) {
		return player.findViewById(R.id.start_loading).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the url the player would be given: a proxy url while streaming, and the saved file's
	 * path once the item is fully cached.
	 */
	static String proxied(String url) {
		return MyApplication.getProxyCache(RuntimeEnvironment.getApplication()).getProxyUrl(url);
	}

	@Test
	public void playsALocalFileThenStreamsARemoteOneThroughTheProxy() throws Exception {
		FileModel local = item("local");
		FileModel remote = item("remote");
		// An empty file at the saved path is enough for the local item to be played from disk by
		// path and recorded in FileDao.
		File saved = AppUtils.getSavedFile(local.getUrl(), RuntimeEnvironment.getApplication());
		saved.getParentFile().mkdirs();
		new FileOutputStream(saved).close();
		VideoViewPlayer player = play(0, local, remote);
		assertEquals(saved.getPath(), video(player).getVideoURIString());
		assertTrue(FileDao.exists(player, local.getUrl()));

		List<Integer> percents = new ArrayList<Integer>();
		// The listener is registered before the remote item starts, so it sees every percentage
		// the cache reports.
		MyApplication.getProxyCache(player).registerCacheListener((file, url, percent) -> percents.add(percent), remote.getUrl());
		complete(player);
		String proxyUrl = video(player).getVideoPath();
		assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:") && !proxyUrl.equals(remote.getUrl()));
		assertFalse(FileDao.exists(player, remote.getUrl()));
		int read = 0;
		// Reading the proxy to the end must return all 200000 bytes the server sends.
		try (InputStream in = new URL(proxyUrl).openStream()) {
			while (in.read() != -1) {
				read++;
			}
		}
		assertEquals(SIZE, read);
		HttpURLConnection range = (HttpURLConnection) new URL(proxyUrl).openConnection();
		// A request for "bytes=1000-" gets 206, with Content-Range "bytes 1000-199999/200000" and
		// a length of 199000.
		range.setRequestProperty("Range", "bytes=1000-");
		assertEquals(206, range.getResponseCode());
		assertEquals("bytes 1000-" + (SIZE - 1) + "/" + SIZE, range.getHeaderField("Content-Range"));
		assertEquals(SIZE - 1000, range.getContentLength());
		// Polls up to 100 × 20 ms, about 2 s, running posted tasks with a zero idle, until the
		// cache text reads 100%.
		for (int i = 0; i < 100 && !text(player, R.id.cache_progress_text).equals("100%"); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals("100%", text(player, R.id.cache_progress_text));
		assertEquals(100, ((SeekBar) player.findViewById(R.id.player_seek)).getSecondaryProgress());
		// The first reported percentage lies strictly between 0 and 100, which shows progress
		// arrived before the cache was complete.
		assertTrue(percents.toString(), percents.get(0) > 0 && percents.get(0) < 100);
		// A fully cached item is recorded in FileDao, counts as downloaded, and from then on is
		// proxied to its saved file's path.
		assertTrue(FileDao.exists(player, remote.getUrl()));
		assertTrue(AppUtils.isDownloaded(player, remote));
		assertEquals(AppUtils.getSavedFile(remote.getUrl(), player).getPath(), proxied(remote.getUrl()));
	}

	@Test
	public void anAdPlaysBeforeEachItemButNotForAVipUser() throws Exception {
		String ad = base + "ad.mp4";
		// With a banner saved in preferences, its playurl is played through the proxy before the
		// item, and its pic_s is the page the ad opens.
		AppUtils.savePreference(RuntimeEnvironment.getApplication(), "{\"title\":\"ad\",\"playurl\":\"" + ad
				+ "\",\"pic_s\":\"http://127.0.0.1/ad\"}", "banner");
		VideoViewPlayer player = play(0, item("a"), item("b"));
		assertTrue(adShown(player));
		assertEquals(proxied(ad), video(player).getVideoURIString());
		// Tapping the ad opens CommonWebActivity with pic_s passed as "url".
		player.findViewById(R.id.start_advertise).performClick();
		Intent web = shadowOf(player).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad", web.getStringExtra("url"));
		// Trace: completing the ad shows a with no ad; completing a shows the ad with the title
		// already b; completing that ad plays b, so the ad is shown after every odd completion.
		String[] titles = {"a", "b", "b"};
		for (int i = 0; i < 3; i++) {
			complete(player);
			assertEquals(i % 2 == 1, adShown(player));
			assertEquals(titles[i], text(player, R.id.player_item_name));
		}
		assertEquals(proxied(base + "b.mp4"), video(player).getVideoPath());

		UserEntity vip = new UserEntity();
		// vip_time is an hour past now in epoch seconds, and a user with a vip_time in the future
		// sees no ad before either item.
		vip.setVip_time(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		AppUtils.saveUser(player, new Gson(), vip);
		player = play(0, item("a"), item("b"));
		assertFalse(adShown(player));
		assertEquals("a", text(player, R.id.player_item_name));
		complete(player);
		assertFalse(adShown(player));
		assertEquals("b", text(player, R.id.player_item_name));
	}

	@Test
	public void aFailingItemIsRetriedThenSkippedAtTheTenthError() {
		FileModel a = item("a");
		VideoViewPlayer player = play(0, a, item("b"));
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		// Errors 1 to 9 each restart the same item once 3000 ms of virtual time have passed;
		// stopPlayback first resets the shadow so that the START state shows a fresh start.
		for (int i = 1; i < 10; i++) {
			view.stopPlayback();
			video(player).getOnErrorListener().onError(null, 1, 0);
			idle(3000);
			assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
			assertEquals("a", text(player, R.id.player_item_name));
		}
		// The tenth error shows the incomplete-file toast and skips straight to b.
		video(player).getOnErrorListener().onError(null, 1, 0);
		assertEquals("视频文件不完整，请重新下载该文件", ShadowToast.getTextOfLatestToast());
		assertEquals("b", text(player, R.id.player_item_name));
	}

	@Test
	public void playModesStopAfterThreeFiveAndTenItems() {
		// Each pair holds a popup option id and the number of items after which playback stops: 3,
		// 5 and 10.
		int[][] modes = {{R.id.pop3, 3}, {R.id.pop4, 5}, {R.id.pop5, 10}};
		for (int[] mode : modes) {
			VideoViewPlayer player = play(0, item("a"), item("b"));
			// The next button opens the popup that holds the modes, and the latest popup window is
			// where the option is found.
			player.findViewById(R.id.next).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode[0]).performClick();
			// Even with ten completions on a two-item list the player keeps going, so it is the
			// count and not the end of the list that finishes it.
			for (int i = 1; i < mode[1]; i++) {
				complete(player);
				assertFalse(player.isFinishing());
			}
			complete(player);
			assertTrue(player.isFinishing());
			assertEquals(mode[1] + "部播放停止", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anEmptyPlaylistIsRefused() {
		// An empty playlist finishes the screen at once and shows the playlist-error toast.
		VideoViewPlayer player = play(0);
		assertTrue(player.isFinishing());
		assertEquals("播放列表错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFavouriteIsToggledListedPlayedAndCleared() {
		FileModel a = item("a");
		VideoViewPlayer player = play(0, a, item("b"));
		// The button with id play toggles the current item's favourite: the first press adds it,
		// the next removes it.
		player.findViewById(R.id.play).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppUtils.isFavorite(player, a));

		// The favourites list shows the one item, and tapping it starts VideoViewPlayer at pos 0.
		MyFavActivity favs = Robolectric.setupActivity(MyFavActivity.class);
		ListView list = (ListView) favs.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("a", ((FileModel) list.getAdapter().getItem(0)).getName());
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(favs).getNextStartedActivity();
		assertEquals(VideoViewPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("pos", -1));

		player.findViewById(R.id.play).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(AppUtils.isFavorite(player, a));
		// The item is added again so that the clear button has something to remove; afterwards
		// both the list and the favourite flag are empty.
		player.findViewById(R.id.play).performClick();
		favs.findViewById(R.id.clearButton).performClick();
		assertEquals(0, ((ListView) favs.findViewById(R.id.listView)).getAdapter().getCount());
		assertFalse(AppUtils.isFavorite(player, a));
	}

	@Test
	public void historyIsListedNewestFirstAndCleared() {
		VideoViewPlayer player = play(0, item("a"), item("b"));
		complete(player);
		// After a then b have played, history lists both with the newest, b, first.
		RecentlyPlayActivity recent = Robolectric.setupActivity(RecentlyPlayActivity.class);
		ListView list = (ListView) recent.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b", ((FileModel) list.getAdapter().getItem(0)).getName());
		// Tapping row 1 starts the player with pos 1, the row's index in the list.
		shadowOf(list).performItemClick(1);
		assertEquals(1, shadowOf(recent).getNextStartedActivity().getIntExtra("pos", -1));
		recent.findViewById(R.id.clearButton).performClick();
		assertEquals(0, ((ListView) recent.findViewById(R.id.listView)).getAdapter().getCount());
		// Back finishes the history screen.
		recent.findViewById(R.id.backButton).performClick();
		assertTrue(recent.isFinishing());
	}
}
