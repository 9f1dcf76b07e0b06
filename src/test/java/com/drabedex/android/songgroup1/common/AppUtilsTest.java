/*
 * Exercises AppUtils helpers under Robolectric, using FileModel entries from file(), whose url
 * doubles as the name, and comparing lists by url through urls(). Favourites and play history are
 * checked to stay apart from the FileDao download rows, and paths are checked against the downpath
 * preference and files created on disk. The remaining tests check phone validation toasts, date
 * and age text, epoch-second vip times, cache marks, and round trips of the stored user and
 * preferences.
 */
package com.drabedex.android.songgroup1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	/**
	 * The tests rely on this application's storage starting empty, as storedUserRoundTrip asserts.
	 */
	Context context = RuntimeEnvironment.getApplication();

	static FileModel file(String url) {
		FileModel f = new FileModel();
		f.setUrl(url);
		f.setName(url);
		f.setUpdateTime("0");
		return f;
	}

	static List<String> urls(List<FileModel> files) {
		List<String> urls = new java.util.ArrayList<String>();
		for (FileModel f : files) {
			urls.add(f.getUrl());
		}
		return urls;
	}

	@Test
	public void favouriteTogglesWithoutTouchingDownloads() {
		FileModel song = file("http://x/a.mp4");
		song.setProgress(100);
		FileDao.insert(context, song);
		AppUtils.toggleFavorite(context, song);
		// Favourite lookup goes by url, since a fresh FileModel with the same url counts as
		// favourite.
		assertTrue(AppUtils.isFavorite(context, file("http://x/a.mp4")));
		assertFalse(AppUtils.isFavorite(context, file("http://x/b.mp4")));
		// Toggling leaves the download state at 0 and the FileDao row in place, and a second
		// toggle removes only the favourite.
		assertEquals(0, song.getStates());
		AppUtils.toggleFavorite(context, song);
		assertFalse(AppUtils.isFavorite(context, song));
		assertTrue(AppUtils.getFavorites(context).isEmpty());
		assertTrue(FileDao.exists(context, "http://x/a.mp4"));
	}

	@Test
	public void historyKeepsOneRowPerItemNewestFirst() {
		AppUtils.savePlayRecord(context, file("a"));
		AppUtils.savePlayRecord(context, file("b"));
		// Saving "a" again moves it to the front without a second row, so a, b, a gives [a, b].
		AppUtils.savePlayRecord(context, file("a"));
		assertEquals(java.util.Arrays.asList("a", "b"), urls(AppUtils.getRecentFiles(context)));
		assertTrue(AppUtils.getFavorites(context).isEmpty());
		// Play history creates no download row.
		assertFalse(FileDao.exists(context, "a"));
	}

	@Test
	public void phoneCheckTellsWhenWrong() {
		assertTrue(AppUtils.checkPhone(context, "13800138000"));
		assertNull(ShadowToast.getLatestToast());
		// Ten digits, a leading 2, a letter, empty and null all fail with the same toast, and
		// resetting before each input ties that toast to it.
		for (String wrong : new String[] {"1380013800", "23800138000", "1380013800a", "", null}) {
			ShadowToast.reset();
			assertFalse(wrong, AppUtils.checkPhone(context, wrong));
			assertEquals("手机号输入有误!", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Formats without zero padding, the yyyy-M-d form getAge reads, and negative arguments move
	 * the date forward.
	 */
	static String daysAgo(int years, int months, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.MONTH, -months);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	@Test
	public void birthdayAndAge() {
		assertEquals("3月5日", AppUtils.formatBirthday("2016-3-5"));
		assertEquals("3月5日", AppUtils.formatBirthday("2016-03-05"));
		assertEquals("abc", AppUtils.formatBirthday("abc"));
		assertEquals("2岁3个月", AppUtils.getAge(daysAgo(2, 3, 0)));
		assertEquals("5个月", AppUtils.getAge(daysAgo(0, 5, 0)));
		// One day short of a year counts as 11 months. A future date or an empty string gives an
		// empty result.
		assertEquals("11个月", AppUtils.getAge(daysAgo(1, 0, -1)));
		assertEquals("0个月", AppUtils.getAge(AppUtils.getCurrentDate()));
		assertEquals("", AppUtils.getAge(daysAgo(0, 0, -1)));
		assertEquals("", AppUtils.getAge(""));
	}

	@Test
	public void vipTimeIsEpochSeconds() {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// formatDate uses the default zone, so it is pinned to GMT+8 and restored in finally;
		// 1500000000 s is 2017-07-14 02:40 UTC, which is 10:40 in GMT+8.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("2017-07-14 10:40", AppUtils.formatDate("1500000000"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		// parseTime trims surrounding spaces and gives 0 for text that is not a number.
		assertEquals(1500000000L, AppUtils.parseTime(" 1500000000 "));
		assertEquals(0L, AppUtils.parseTime("天"));
	}

	@Test
	public void savedFileFollowsTheChosenFolder() throws Exception {
		FileModel song = file("http://x/a.mp4");
		// The name comes from the whole url: the same url gives the same name, and another host
		// gives a different one.
		String name = AppUtils.getFileName(song.getUrl());
		assertEquals(name, AppUtils.getFileName("http://x/a.mp4"));
		assertFalse(name.equals(AppUtils.getFileName("http://y/a.mp4")));
		assertEquals("", AppUtils.getSavedPath(song, context));

		// getSavedPath looks for <default path>/qinbao/mp4/<name>.mp4, and no file exists there
		// until this one is created.
		File saved = new File(AppUtils.getDefaultPath(), "qinbao/mp4/" + name + ".mp4");
		saved.getParentFile().mkdirs();
		saved.createNewFile();
		assertEquals(saved.getPath(), AppUtils.getSavedPath(song, context));
		assertTrue(AppUtils.isDownloaded(context, song));

		// A card that is gone: the files go back to the phone's storage.
		AppUtils.savePreference(context, "/storage/0000-0000", "downpath");
		assertTrue(AppUtils.needsResolve("/storage/0000-0000"));
		// Paths under the default storage need no resolving. An absent folder resolves to the
		// default path, so the same saved file is still found.
		assertFalse(AppUtils.needsResolve(AppUtils.getDefaultPath() + "/x"));
		assertEquals(AppUtils.getDefaultPath(), AppUtils.resolvePath("/storage/0000-0000", context));
		assertEquals(saved.getPath(), AppUtils.getSavedPath(song, context));

		// The app's own folder on a card that is there.
		File appDir = context.getExternalFilesDir(null);
		// root is the card path cut before /Android/data, and resolvePath maps it to the qinbao
		// folder inside the app's own directory there.
		String root = appDir.getPath().substring(0, appDir.getPath().indexOf("/Android/data"));
		assertEquals(new File(appDir, "qinbao").getPath(), AppUtils.resolvePath(root, context));

		AppUtils.savePreference(context, "", "downpath");
		new File(saved.getPath() + ".download").createNewFile();
		FileDao.insert(context, song);
		// With downpath empty again, deleteFile removes the finished file, its .download partial
		// and the FileDao row.
		AppUtils.deleteFile(song, context);
		assertFalse(saved.exists() || new File(saved.getPath() + ".download").exists());
		assertFalse(FileDao.exists(context, song.getUrl()));
		assertEquals("", AppUtils.getSavedPath(song, context));
	}

	@Test
	public void downloadFoldersStartWithThePhone() {
		// The phone's own storage comes first, at the default path.
		assertEquals(AppUtils.getDefaultPath(), AppUtils.getDownSaves(context).get(0).getPath());
		assertEquals("手机存储", AppUtils.getDownSaves(context).get(0).getTitle());
		assertTrue(AppUtils.canPlay(context));
	}

	@Test
	public void cacheMarkLastsUntilChecked() {
		FileModel song = file("http://x/a.mp4");
		assertFalse(AppUtils.hasCacheRecord(context, song));
		AppUtils.prepareCache(song, context);
		assertTrue(AppUtils.hasCacheRecord(context, song));
		assertFalse(AppUtils.hasCacheRecord(context, file("http://x/b.mp4")));
		// The mark set by prepareCache covers only that url, and updateCacheState clears it.
		AppUtils.updateCacheState(song, context);
		assertFalse(AppUtils.hasCacheRecord(context, song));
	}

	@Test
	public void storedUserRoundTrip() throws Exception {
		assertNull(AppUtils.getUser(context));
		UserEntity user = new UserEntity();
		user.setBaby_nikename("小明");
		user.setVip_time("1500000000");
		AppUtils.saveUser(context, new GsonBuilder().create(), user);
		UserEntity stored = AppUtils.getUser(context);
		assertEquals("小明", stored.getBaby_nikename());
		assertEquals("1500000000", stored.getVip_time());
		// Saving null removes the stored user, so getUser returns null again.
		AppUtils.saveUser(context, new GsonBuilder().create(), null);
		assertNull(AppUtils.getUser(context));
	}

	@Test
	public void prefsHelperWritesWhereAppUtilsReads() {
		// PrefsHelper writes to the store that AppUtils.getString reads, and a missing key reads
		// as an empty string.
		PrefsHelper.getInstance(context).put("banner", "{\"title\":\"ad\"}");
		assertEquals("{\"title\":\"ad\"}", AppUtils.getString(context, "banner"));
		assertEquals("", AppUtils.getString(context, "none"));
	}
}
