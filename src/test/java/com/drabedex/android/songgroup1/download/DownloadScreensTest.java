/*
 * Runs the download screens and DownloadService end to end under Robolectric. ApiServer serves
 * media at the api_url port, and DownloadManager is set to allow up to three tasks. Robolectric
 * only records started services, so runServiceCommands hands each recorded intent to the one built
 * service in order. A local broadcast receiver collects the status of every FileModel the service
 * sends, and tests wait for given values in that list while idling the main looper.
 */
package com.drabedex.android.songgroup1.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.drabedex.android.songgroup1.DownSaveActivity;
import com.drabedex.android.songgroup1.MoreActivity;
import com.drabedex.android.songgroup1.MyDownActivity;
import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.fragment.FragmentPageDownload;
import com.drabedex.android.songgroup1.fragment.FragmentPageDownloaded;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ApiServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
	Application app;
	String apiUrl;
	ServiceController<DownloadService> service;
	final List<Integer> statuses = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		apiUrl = app.getString(R.string.api_url);
		ApiServer.start(Uri.parse(apiUrl).getPort());
		DownloadConfig config = new DownloadConfig();
		config.setNetworkType(1);
		config.setMaxTaskCount(3);
		DownloadManager.getInstance().init(app, config);
		// Only created here; each command reaches the service later through startCommand.
		service = Robolectric.buildService(DownloadService.class).create();
		// The receiver reads the FileModel under "extra_app_info" from each
		// ACTION_DOWNLOAD_BROAD_CAST broadcast and keeps its status in arrival order.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(((FileModel) intent.getSerializableExtra("extra_app_info")).getStatus());
			}
		}, new IntentFilter(DownloadService.ACTION_DOWNLOAD_BROAD_CAST));
	}

	@After
	public void tearDown() {
		DownloadManager.getInstance().cancelAll();
		ApiServer.stop();
	}

	/** The host's part: runs the commands sent to DownloadService. */
	List<String> runServiceCommands() {
		// Each command can start further services, so the loop keeps taking recorded intents until
		// none are left; the returned actions let tests assert on the order of commands.
		List<String> actions = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			actions.add(intent.getAction());
			service.withIntent(intent).startCommand(0, 1);
		}
		return actions;
	}

	FileModel song(String path, int progress) {
		FileModel file = new FileModel();
		// Media urls sit under apiUrl + "media/", so the ApiServer started in setUp answers them.
		file.setUrl(apiUrl + "media/" + path + ".mp4");
		file.setName(path);
		file.setProgress(progress);
		file.setUpdateTime("" + System.currentTimeMillis());
		return file;
	}

	void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void downloadReachesHundredWithItsFileInPlace() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		final FileModel song = song("song1", 0);
		// Sent on mobile data before mobile downloads are allowed.
		DownloadService.sendDownloadAction(app, 0, song.getUrl(), song);
		// On mobile data with mobile downloads off, the home page is asked to allow them.
		assertEquals(Arrays.asList(DownloadService.ACTION_DOWNLOAD_ADD, "com.drabedex.android.songgroup1:action_alert_show"),
				runServiceCommands());
		// Nothing was recorded in the file table, so the refused attempt left no row behind.
		assertFalse(FileDao.exists(app, song.getUrl()));

		AppUtils.enableMobileDownload(app);
		// The same song is sent again after mobile downloads are enabled; each poll of await also
		// runs the commands the service produced since the last pass.
		DownloadService.sendDownloadAction(app, 0, song.getUrl(), song);
		DownloadManagerTest.await(() -> {
			runServiceCommands();
			return statuses.contains(6);
		});
		assertEquals(100, FileDao.queryFiles(app, " states = 0 ").get(0).getProgress());
		File saved = new File(AppUtils.getSavedPath(song, app));
		// The saved file holds 256 × 1024 bytes, the size served for song1, and no file with the
		// ".download" suffix remains beside it.
		assertEquals(256 * 1024, saved.length());
		assertFalse(new File(saved.getPath() + ".download").exists());
	}

	@Test
	public void queueingASongPausesTheOthersAndStartsIt() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// The slow server keeps the first download running long enough for the queue command to
		// arrive while it is active.
		HttpServer slow = DownloadManagerTest.serve();
		String base = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		FileModel first = song("a", 0), second = song("b", 0);
		first.setUrl(base + "a.mp4");
		second.setUrl(base + "b.mp4");
		DownloadService.sendDownloadAction(app, 0, first.getUrl(), first);
		runServiceCommands();
		// A QUEUE command is sent straight to the service with its tag and FileModel extras; the
		// test then waits until both status 4 and status 6 have been broadcast.
		service.withIntent(new Intent(app, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD_QUEUE)
				.putExtra("extra_tag", second.getUrl()).putExtra("extra_app_info", second)).startCommand(0, 1);
		DownloadManagerTest.await(() -> {
			runServiceCommands();
			return statuses.contains(4) && statuses.contains(6);
		});
		// The slow server is stopped here because tearDown stops only ApiServer.
		slow.stop(0);
	}

	@Test
	public void managerListsSelectsAllAndDeletes() throws Exception {
		// One row at progress 40 and two at 100; each finished row gets a real empty file under
		// the default path in qinbao/mp4, named from the url.
		FileModel unfinished = song("part", 40);
		FileDao.insert(app, unfinished);
		List<File> files = new ArrayList<File>();
		for (String name : new String[]{"done1", "done2"}) {
			FileModel done = song(name, 100);
			FileDao.insert(app, done);
			File file = new File(AppUtils.getDefaultPath(), "qinbao/mp4/" + AppUtils.getFileName(done.getUrl()) + ".mp4");
			file.getParentFile().mkdirs();
			// createNewFile returning true shows the file did not exist before the test.
			assertTrue(file.createNewFile());
			files.add(file);
		}
		MyDownActivity activity = Robolectric.buildActivity(MyDownActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentPageDownloaded downloading = null, downloaded = null;
		// Both variables are typed FragmentPageDownloaded, which compiles only because
		// FragmentPageDownload is a subtype of it; any fragment that is not a FragmentPageDownload
		// is taken to be the downloaded page.
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page instanceof FragmentPageDownload) {
				downloading = (FragmentPageDownload) page;
			} else {
				downloaded = (FragmentPageDownloaded) page;
			}
		}
		assertEquals(1, downloading.getAdapter().getCount());
		assertEquals(2, downloaded.getAdapter().getCount());

		// The clicks switch to the downloaded tab, select all, and press the downloaded tab
		// button, after which both finished items are selected.
		activity.findViewById(R.id.tab_btn_downloaded_layout).performClick();
		activity.findViewById(R.id.selectAllButton).performClick();
		activity.findViewById(R.id.tab_btn_downloaded).performClick();
		assertEquals(2, downloaded.getAdapter().selectedItems.size());
		// Delete asks for confirmation; pressing the positive button of the latest dialog carries
		// it out.
		activity.findViewById(R.id.tab_btn_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The list empties, both files are removed from disk, and only the unfinished states 0 row
		// is left in the table.
		assertEquals(0, downloaded.getAdapter().getCount());
		assertFalse(files.get(0).exists() || files.get(1).exists());
		assertEquals(1, FileDao.queryFiles(app, " states = 0 ").size());

		// Past the page's own refresh after opening, the unfinished one finishes while the manager is
		// open: it moves to the downloaded page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Wifi is made active before the unfinished song is sent, so the download starts without
		// the mobile-data prompt.
		network(ConnectivityManager.TYPE_WIFI);
		DownloadService.sendDownloadAction(app, 0, unfinished.getUrl(), unfinished);
		DownloadManagerTest.await(() -> {
			runServiceCommands();
			return statuses.contains(6);
		});
		// Once it completes, the song leaves the downloading page and appears on the downloaded
		// page.
		assertEquals(0, downloading.getAdapter().getCount());
		assertEquals(1, downloaded.getAdapter().getCount());
	}

	/** A phone with a memory card: the app's folder on its second storage, as Android lists it. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowCardContext extends ShadowContextImpl {
		/**
		 * Static because Robolectric creates shadow instances itself; the test sets it before any
		 * activity asks for storage.
		 */
		static File card;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// Two entries, the primary external files dir and the app's folder on the card, give
			// the settings list its two rows.
			return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.drabedex.android.songgroup1/files")};
		}
	}

	@Test
	@Config(shadows = ShadowCardContext.class)
	public void choosingTheDownloadFolderFromSettings() {
		// Registers a second external storage directory and keeps it for the shadow to build its
		// path from.
		File card = ShadowCardContext.card = ShadowEnvironment.addExternalDir("card");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// itemLayout3 starts another activity; its recorded intent is then used to build
		// DownSaveActivity.
		more.findViewById(R.id.itemLayout3).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		DownSaveActivity activity = Robolectric.buildActivity(DownSaveActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		assertEquals(2, list.getCount());
		// Choosing row 1 stores save index 1 and the card's root path, while the saved-file path
		// below goes into the app's own folder on the card.
		shadowOf(list).performItemClick(1);
		assertEquals(1, AppUtils.getDownSaveIndex(app));
		assertEquals(card.getPath(), AppUtils.getDownloadPath(app));
		// On the card the next download goes into the app's own folder there.
		String url = apiUrl + "media/song1.mp4";
		assertEquals(new File(card, "Android/data/com.drabedex.android.songgroup1/files/qinbao/mp4/"
				+ AppUtils.getFileName(url) + ".mp4"), AppUtils.getSavedFile(url, app));
	}
}
