package com.drabedex.android.songgroup1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.banner.ConvenientBanner;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.DbHelper;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.ClientVersion;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.PlayListEntity;
import com.drabedex.android.songgroup1.down.DownloadService;
import com.drabedex.android.songgroup1.down.ServiceSongData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Start-up, the four tabs and the screens reached from them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The class name checked on every intent that should open the player.
	 */
	static final String PLAYER = VideoViewPlayer.class.getName();
	Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApiServer.start(Uri.parse(app.getString(R.string.api_url)).getPort());
	}

	@After
	public void stopServer() {
		ApiServer.stop();
		ActivityStack.finishAll();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 s, each running whatever is due on the main looper.
		// The final assert fails the test if the condition never became true.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward so that delayed posts due within ms run. The tests
		// use 1100 ms to get past the app's timed screen changes.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The host's part: the activity the app started last is created with its intent. */
	<T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails when the app started a different activity. When nothing was started, the intent is
		// null and the next line throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	Intent nextStarted(String className) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(className, intent.getComponent().getClassName());
		return intent;
	}

	void loadCatalogue() throws InterruptedException {
		loadCatalogue(3);
	}

	void loadCatalogue(int state) throws InterruptedException {
		// A fresh instance gets an empty intent, as a host would deliver a plain start.
		Robolectric.buildService(ServiceSongData.class).create().get().onStartCommand(new Intent(), 0, 1);
		// The other tests show the states: a completed first load leaves 3, a failed load 1, and a
		// reload from the home tab 2.
		waitFor(() -> AppUtils.getInt(app, "main_data") == state);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finished download's file, where DownloadService leaves it. */
	static void saved(FileModel model) throws IOException {
		// Follows the path a finished download is saved under: the default path, then qinbao/mp4,
		// then the name derived from the URL, plus .mp4. An empty file is enough for it to count
		// as downloaded.
		File file = new File(AppUtils.getDefaultPath(), "qinbao/mp4/" + AppUtils.getFileName(model.getUrl()) + ".mp4");
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Half a second lets the work the home page posts at start run.
		idle(500);
		return main;
	}

	@Test
	public void firstStartLoadsTheCatalogueThenOpensTheTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With my_update1 unset, the welcome screen finishes itself after its delay and opens
		// MyUpdateActivity.
		idle(1100);
		assertTrue(welcome.isFinishing());
		MyUpdateActivity update = next(MyUpdateActivity.class);
		idle(500);
		assertEquals("数据加载中...", text(update, R.id.loadingText));
		// The update screen asked for ServiceSongData, and the test runs it in the host's place.
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(ServiceSongData.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(ServiceSongData.class, sync).create().get().onStartCommand(sync, 0, 1);
		waitFor(() -> AppUtils.getInt(app, "main_data") == 3);
		idle(1100);
		assertTrue(update.isFinishing());
		// A finished first load records my_update1 as 1, which sends later starts straight to the
		// tabs.
		assertEquals(1, AppUtils.getInt(app, "my_update1"));

		MainActivity main = next(MainActivity.class);
		idle(500);
		ListView home = (ListView) main.findViewById(R.id.listview);
		assertEquals(1 + 3, home.getAdapter().getCount());
		main.findViewById(R.id.tabLayout2).performClick();
		idle(100);
		assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.category_grid)).getAdapter().getCount());
		main.findViewById(R.id.tabLayout3).performClick();
		idle(100);
		// Nothing has been downloaded yet, so the downloaded tab shows its empty view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.downloaded_empty).getVisibility());
		main.findViewById(R.id.tabLayout4).performClick();
		idle(100);
		// With no stored user, the me tab shows the login prompt in place of a name.
		assertEquals("登录/注册", text(main, R.id.me_name));
		main.findViewById(R.id.me_set_line).performClick();
		// Each click starts exactly one activity, and nextStarted takes them in the order they
		// were queued.
		nextStarted(MyFavActivity.class.getName());
		main.findViewById(R.id.relativeLayout_login).performClick();
		nextStarted(LoginActivity.class.getName());
		main.findViewById(R.id.searchButton).performClick();
		nextStarted(SearchActivity.class.getName());
	}

	@Test
	public void catalogueLoadCanBeRetriedWhenTheServerIsDown() throws Exception {
		// Stopped before the update screen asks for data, so the load fails and main_data becomes
		// 1.
		ApiServer.stop();
		MyUpdateActivity update = Robolectric.buildActivity(MyUpdateActivity.class).setup().get();
		idle(500);
		Intent sync = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceSongData.class, sync).create().get().onStartCommand(sync, 0, 1);
		waitFor(() -> AppUtils.getInt(app, "main_data") == 1);
		idle(1100);
		assertEquals("数据加载失败", text(update, R.id.loadingText));
		// The failure text and the retry link are shown together.
		assertEquals(View.VISIBLE, update.findViewById(R.id.retryText).getVisibility());

		startServer();
		update.findViewById(R.id.retryText).performClick();
		// The retry link hides at once, before the new load has run.
		assertEquals(View.GONE, update.findViewById(R.id.retryText).getVisibility());
		idle(500);
		sync = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceSongData.class, sync).create().get().onStartCommand(sync, 0, 1);
		waitFor(() -> AppUtils.getInt(app, "main_data") == 3);
		idle(1100);
		// Reaching MainActivity shows that the retried load counted as a first load.
		next(MainActivity.class);

		// A later start with the server down: the home tab offers 重新加载, which builds the page.
		ApiServer.stop();
		// The first load already set my_update1, so this failed load is followed by the tabs, not
		// the update screen.
		loadCatalogue(1);
		MainActivity main = openMain();
		idle(1100);
		// The home tab shows reset_download while the catalogue is missing.
		assertEquals(View.VISIBLE, main.findViewById(R.id.reset_download).getVisibility());
		startServer();
		main.findViewById(R.id.reset_download).performClick();
		sync = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceSongData.class, sync).create().get().onStartCommand(sync, 0, 1);
		// A reload from the home tab ends in state 2, and the page fills in without recreating the
		// activity.
		waitFor(() -> AppUtils.getInt(app, "main_data") == 2);
		idle(1100);
		assertEquals(1 + 3, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
		// The banner's second child has one child per banner entry, three in all.
		assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(1)).getChildCount());
	}

	@Test
	public void laterStartGoesToTheTabsOrOffersANewerVersion() throws Exception {
		loadCatalogue();
		// Marks the first load as done, so the welcome screen goes to the tabs.
		AppUtils.putInt(app, 1, "my_update1");
		FileModel queued = new FileModel();
		queued.setUrl("http://127.0.0.1:1/queued.mp4");
		// WelcomeActivity treats a stored file with progress -1 as a download to resume, and
		// starts the download service with its URL in extra_tag.
		queued.setProgress(-1);
		FileDao.insert(app, queued);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1100);
		assertEquals(queued.getUrl(), shadowOf(app).getNextStartedService().getStringExtra("extra_tag"));
		next(MainActivity.class);
		assertTrue(welcome.isFinishing());

		ClientVersion newer = new ClientVersion();
		newer.setPc_version("1");
		newer.setAndroid_version("2");
		// The stored client version is replaced with one whose android_version is "2", which makes
		// the welcome screen offer an update.
		FileDao.clearVersion(app);
		FileDao.saveVersion(app, newer);
		Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("检测到新版本,点击确定进行下载!", shadowOf(dialog).getMessage().toString());
		// Declining the update lets the start go on to MainActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1100);
		next(MainActivity.class);
	}

	@Test
	public void homePageShowsBannerNewsAndListAndDownloads() throws Exception {
		loadCatalogue();
		// Storage permissions are granted up front so the download can write its file.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity main = openMain();
		ConvenientBanner banner = (ConvenientBanner) main.findViewById(R.id.convenientBanner);
		assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount());
		// The looping pager holds the pages before and after the current one: web link, category, song.
		ViewGroup pages = (ViewGroup) banner.getChildAt(0);
		assertEquals(3, pages.getChildCount());
		Map<String, Intent> opened = new HashMap<>();
		// Each page click starts one activity. Keying them by short class name means the order of
		// the pages does not matter.
		for (int i = 0; i < 3; i++) {
			pages.getChildAt(i).performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			opened.put(intent.getComponent().getShortClassName(), intent);
		}
		// The three entries carry a web address, category 302, and a song whose conid is 3011 at
		// the pos given.
		assertTrue(opened.get(".CommonWebActivity").getStringExtra("url").endsWith("web/banner1"));
		assertEquals(302, opened.get(".SongSingleListActivity").getIntExtra("catid", 0));
		Intent play = opened.get(".VideoViewPlayer");
		assertEquals(3011, ((PlayListEntity) play.getSerializableExtra("playlist")).getFilelist()
				.get(play.getIntExtra("pos", -1)).getConid());
		assertEquals("经典儿歌", text(main, R.id.news_title));
		assertEquals("童话故事", text(main, R.id.news_title1));
		main.findViewById(R.id.news_pic1).performClick();
		assertEquals(302, nextStarted(SongSingleListActivity.class.getName()).getIntExtra("catid", 0));

		ListView list = (ListView) main.findViewById(R.id.listview);
		// Position 2 counts the header at 0, so it is the second song and has index 1 in the play
		// list.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(1, nextStarted(PLAYER).getIntExtra("pos", -1));
		// Row 1 is the first song. Its download button queues it, and the row shows the waiting
		// status straight away.
		list.getChildAt(1).findViewById(R.id.file_item_download).performClick();
		assertEquals("等待", ((TextView) list.getChildAt(1).findViewById(R.id.file_item_status)).getText().toString());
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Runs any started download in the host's place and always answers false, so waitFor keeps
		// polling until its other condition holds.
		BooleanSupplier hostRunsService = () -> {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				service.onStartCommand(intent, 0, 1);
			}
			return false;
		};
		// On mobile data the home page asks before downloading.
		waitFor(() -> hostRunsService.getAsBoolean() || ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否开启2G/3G/4G网络下载", ((TextView) ask.findViewById(R.id.txt_2)).getText().toString());
		// Confirming records mobile downloads as allowed, after which the queued download goes
		// ahead.
		ask.findViewById(R.id.btn_ok_iv).performClick();
		assertTrue(AppUtils.isMobileDownloadAllowed(app));
		waitFor(() -> hostRunsService.getAsBoolean() || "已下载".equals(
				((TextView) list.getChildAt(1).findViewById(R.id.file_item_status)).getText().toString()));
		// Exactly one stored file has reached progress 100.
		assertEquals(1, FileDao.queryFiles(app, " progress = 100 ").size());
	}

	/**
	 * Writes catpic for category 301 straight into the database. The tests use null to make the
	 * home page fail to build and an empty string to let it build.
	 */
	void setCatpic(String pic) {
		ContentValues values = new ContentValues();
		values.put("catpic", pic);
		DbHelper.getInstance(app).getWritableDatabase().update(DbHelper.CATEGORY_TABLE, values, "catid = ?", new String[]{"301"});
	}

	@Test
	public void aHomePageThatFailsToBuildOffersItsReloadAndTriesAgain() throws Exception {
		loadCatalogue();
		// With a null catpic for category 301, building the home page fails.
		setCatpic(null);
		// The page opens while main_data is 0, and only then is it set to 3, so the build happens
		// on a later looper step rather than at creation.
		AppUtils.putInt(app, 0, "main_data");
		MainActivity main = openMain();
		AppUtils.putInt(app, 3, "main_data");
		idle(1100);
		assertEquals("儿歌加载失败...", text(main, R.id.user_download_name_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.reset_download).getVisibility());
		// Once catpic is no longer null, the next attempt within another 1.1 s fills the list
		// without any click.
		setCatpic("");
		idle(1100);
		assertEquals(1 + 3, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void categoryOpensItsSongsToPlayAllAndDownloadAll() throws Exception {
		loadCatalogue();
		MainActivity main = openMain();
		main.findViewById(R.id.tabLayout2).performClick();
		idle(100);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.category_grid);
		// Opens the first category, whose songs the next screen lists.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SongSingleListActivity songs = next(SongSingleListActivity.class);
		assertEquals("经典儿歌", text(songs, R.id.toolbar_title));
		assertEquals("(共3首)", text(songs, R.id.albumTitleTextView));

		songs.findViewById(R.id.playall_layout).performClick();
		PlayListEntity list = (PlayListEntity) nextStarted(PLAYER).getSerializableExtra("playlist");
		assertEquals(3, list.getFilelist().size());
		// Download all starts one service intent per song, in list order, each carrying its song's
		// URL.
		songs.findViewById(R.id.download_layout).performClick();
		for (int i = 0; i < 3; i++) {
			assertEquals(songs.fileModels.get(i).getUrl(), shadowOf(app).getNextStartedService().getStringExtra("extra_tag"));
		}
		// A second download all starts nothing, because every song is already queued.
		songs.findViewById(R.id.download_layout).performClick();
		assertEquals(null, shadowOf(app).getNextStartedService());
		songs.findViewById(R.id.imgv_back).performClick();
		assertTrue(songs.isFinishing());
	}

	@Test
	public void downloadedTabListsFilesStillOnDiskAndPlaysThem() throws Exception {
		FileModel done = new FileModel();
		done.setUrl("http://127.0.0.1:1/done.mp4");
		done.setName("数鸭子");
		done.setProgress(100);
		FileDao.insert(app, done);
		// done has a file on disk, while gone exists only in the database.
		saved(done);
		FileModel gone = new FileModel();
		gone.setUrl("http://127.0.0.1:1/gone.mp4");
		gone.setProgress(100);
		FileDao.insert(app, gone);
		MainActivity main = openMain();
		// Opening MainActivity removed the database row whose file is missing.
		assertFalse(FileDao.exists(app, gone.getUrl()));
		main.findViewById(R.id.tabLayout3).performClick();
		idle(100);
		ListView list = (ListView) main.findViewById(R.id.downloaded_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(0, nextStarted(PLAYER).getIntExtra("pos", -1));

		// Reusing the model with a new URL adds a second stored download, with its own file.
		done.setUrl("http://127.0.0.1:1/done2.mp4");
		FileDao.insert(app, done);
		saved(done);
		main.findViewById(R.id.tabLayout1).performClick();
		// Switching to another tab and back reloads the list, which now has two rows.
		main.findViewById(R.id.tabLayout3).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void searchFindsSongsAndRefusesAnEmptyKeyword() throws Exception {
		loadCatalogue();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.edit_search);
		// On this screen imgv_back runs the search. With an empty field it only shows the
		// empty-keyword toast.
		search.findViewById(R.id.imgv_back).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

		edit.setText("小");
		// The keyboard's search action also searches, and this keyword matches all three songs.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) search.findViewById(R.id.lv_content);
		assertEquals(3, results.getAdapter().getCount());
		idle(100);
		// A result opens the player with every result in the play list.
		results.getChildAt(0).performClick();
		assertEquals(3, ((PlayListEntity) nextStarted(PLAYER)
				.getSerializableExtra("playlist")).getFilelist().size());

		edit.setText("没有这首");
		search.findViewById(R.id.imgv_back).performClick();
		// A search with no match shows a toast, empties the list and clears the field.
		assertEquals("没有相关数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.getAdapter().getCount());
		assertEquals("", edit.getText().toString());
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, which tells which switch
	 * image is showing.
	 */
	static int shownResId(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsSwitchPlayingAndDownloadsAndOpenTheDownloadFolder() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The first switch starts off; the second starts with the on image.
		assertEquals(R.drawable.switch_off, shownResId(more, R.id.switchIcon1));
		assertEquals(R.drawable.switch_on, shownResId(more, R.id.switchIcon2));
		more.findViewById(R.id.itemLayout1).performClick();
		assertTrue(AppUtils.isWifiOnly(app));
		assertEquals(R.drawable.switch_on, shownResId(more, R.id.switchIcon1));
		// After mobile downloads are enabled the second switch shows switch_off, and a second
		// click turns the setting back off.
		more.findViewById(R.id.itemLayout2).performClick();
		assertTrue(AppUtils.isMobileDownloadAllowed(app));
		assertEquals(R.drawable.switch_off, shownResId(more, R.id.switchIcon2));
		more.findViewById(R.id.itemLayout2).performClick();
		assertFalse(AppUtils.isMobileDownloadAllowed(app));
		// The storage row shows the phone's own storage as the download location.
		assertEquals("手机存储", text(more, R.id.lastSongText));
		more.findViewById(R.id.itemLayout3).performClick();
		nextStarted(DownSaveActivity.class.getName());
		more.findViewById(R.id.itemLayout4).performClick();
		nextStarted(MyAppActivity.class.getName());
	}

	@Test
	public void appRecommendationsComeFromTheServerWithoutThisApp() throws Exception {
		MyAppActivity apps = Robolectric.buildActivity(MyAppActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.appListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, FileDao.querySongs(app, "states = 1").size());
		idle(100);
		assertEquals("下载", ((TextView) list.getChildAt(0).findViewById(R.id.app_state)).getText().toString());
		// Clicking an app whose state shows the download label opens its apk address with
		// ACTION_VIEW.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("media/hanzi.apk"));
	}

	@Test
	public void aboutLeadsToFeedback() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0 @儿歌视频 2016", text(about, R.id.version));
		about.findViewById(R.id.feedback).performClick();
		IdeaActivity idea = next(IdeaActivity.class);
		// The feedback screen opens with its submit button hidden.
		assertEquals(View.GONE, idea.findViewById(R.id.submit).getVisibility());
		// set_logo acts as the back button on both screens.
		idea.findViewById(R.id.set_logo).performClick();
		assertTrue(idea.isFinishing());
		about.findViewById(R.id.set_logo).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Counts the fragments the support manager currently holds.
	 */
	static int fragments(FragmentActivity a) {
		return a.getSupportFragmentManager().getFragments().size();
	}

	@Test
	public void recreatedScreensKeepTheirFragments() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tabLayout2).performClick();
		// After recreate the restored tab fragments are reused rather than added again, so there
		// are two after visiting home and tab 2.
		main.recreate();
		assertEquals(2, fragments(main.get()));
		main.get().findViewById(R.id.tabLayout2).performClick();
		// After switching to tab 2 again, exactly one fragment is left visible.
		int shown = 0;
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			shown += f.isHidden() ? 0 : 1;
		}
		assertEquals(1, shown);

		ActivityController<IdeaActivity> idea = Robolectric.buildActivity(IdeaActivity.class).setup().recreate();
		assertEquals(1, fragments(idea.get()));
		ActivityController<ConversationDetailActivity> talk = Robolectric.buildActivity(ConversationDetailActivity.class).setup().recreate();
		// A new intent on the recreated conversation screen must not add a second fragment.
		talk.newIntent(new Intent());
		assertEquals(1, fragments(talk.get()));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = openMain();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed and shows the press-again toast, and other screens stay open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// This SecurityManager allows everything except exit, turning System.exit into an
		// exception so the test carries on and can read the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The immediate second back exits with status 0.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so the manager never outlives this test.
			System.setSecurityManager(before);
		}
		// Before exiting, the app finished every activity it had listed, MoreActivity included,
		// and set isExiting.
		assertTrue(more.isFinishing());
		assertTrue(MyApplication.getInstance().isExiting);
	}
}
