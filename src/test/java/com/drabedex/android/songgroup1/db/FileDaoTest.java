/*
 * Exercises FileDao against the app's SQLite database under Robolectric: the file table used by
 * the player and downloads, the song table that holds the catalogue and the app list, and the
 * category and version tables that a sync replaces. The last test checks DatabaseManager's shared
 * connection, which FileDao goes through. The helpers fill model objects with values derived from
 * their arguments so that each assert can tell rows apart. The counts assume every test starts
 * with empty tables.
 */
package com.drabedex.android.songgroup1.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.ClientVersion;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDaoTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The name repeats the url and the update time is the progress as text, so every row built
	 * here carries distinct, predictable values.
	 */
	static FileModel file(String url, int progress, int states) {
		FileModel f = new FileModel();
		f.setUrl(url);
		f.setName(url);
		f.setProgress(progress);
		f.setStates(states);
		f.setUpdateTime(String.valueOf(progress));
		return f;
	}

	/**
	 * The category name is built as "cat" plus the catid, so a query can prove the name was stored
	 * alongside the song.
	 */
	static SongEntity song(int conid, int catid, String star, int states, String title) {
		SongEntity s = new SongEntity();
		s.setConid(conid);
		s.setCatid(catid);
		s.setStar(star);
		s.setStates(states);
		s.setTitle(title);
		s.setCatName("cat" + catid);
		return s;
	}

	static List<String> urls(List<FileModel> files) {
		List<String> urls = new ArrayList<String>();
		for (FileModel f : files) {
			urls.add(f.getUrl());
		}
		return urls;
	}

	@Test
	public void fileRowsFollowThePlayerAndDownloads() {
		// The same url is inserted twice, with states 0 and then states 1; the total of 3 below
		// shows these are kept as separate rows.
		FileDao.insert(context, file("http://a/1.mp4", 40, 0));
		FileDao.insert(context, file("/sd/2.mp4", 100, 0));
		FileDao.insert(context, file("http://a/1.mp4", 30, 1));
		assertTrue(FileDao.exists(context, "http://a/1.mp4"));
		assertFalse(FileDao.exists(context, "http://a/3.mp4"));

		// newest row first without an order, else the given order
		assertEquals(Arrays.asList("/sd/2.mp4", "http://a/1.mp4"), urls(FileDao.queryFiles(context, " states = 0 ")));
		// With an explicit order on progress, the states 0 rows sort 40 before 100, so the
		// streamed url comes first.
		assertEquals("http://a/1.mp4", FileDao.query(context, " states = 0 ", " progress ").get(0).getUrl());
		// An empty where string returns every row, whatever its states value.
		assertEquals(3, FileDao.queryFiles(context, "").size());

		// Only the states 0 row changes: the states 1 row for the same url still holds 30
		// afterwards.
		FileDao.updateProgress(context, "http://a/1.mp4", 100);
		assertEquals(100, FileDao.queryFiles(context, " states = 0 and url = 'http://a/1.mp4' ").get(0).getProgress());
		assertEquals(30, FileDao.queryFiles(context, " states = 1 ").get(0).getProgress());

		// a streamed item drops only its states 0 row
		FileDao.deleteByUrl(context, "http://a/1.mp4");
		// exists is false here even though a states 1 row for this url remains, so exists looks
		// only at states 0 rows.
		assertFalse(FileDao.exists(context, "http://a/1.mp4"));
		assertEquals(Arrays.asList("http://a/1.mp4"), urls(FileDao.queryFiles(context, " states = 1 ")));
	}

	@Test
	public void songTableHoldsCatalogueAndAppList() {
		// Two catalogue songs in catid 10 with states 0, plus a states 3 row; the app list entry
		// is written by a separate call with states 1.
		FileDao.insertAll(context, Arrays.asList(song(1, 10, "3", 0, "小星星"), song(2, 10, "5", 0, "两只老虎"),
				song(3, 276, "1", 3, "home")));
		FileDao.insertAll(context, Arrays.asList(song(9, 0, "0", 1, "app")));

		List<SongEntity> cat = FileDao.querySongs(context, " states = 0 and catid = 10");
		assertEquals(2, cat.size());
		// conid 2, with star "5", is returned ahead of conid 1, with star "3", so results do not
		// follow insertion order.
		assertEquals("两只老虎", cat.get(0).getTitle());
		assertEquals("cat10", cat.get(0).getCatName());
		// The where text is used as raw SQL, so a LIKE pattern works and matches only the title
		// containing 星.
		assertEquals(1, FileDao.querySongs(context, "states = 0 and title like '%星%'").size());

		// Deleting states 1 removes the app list row only; the two songs and the states 3 row
		// remain, giving 3.
		FileDao.deleteByState(context, 1);
		assertEquals(0, FileDao.querySongs(context, "states = 1").size());
		assertEquals(3, FileDao.querySongs(context, "").size());
		FileDao.clearSongs(context);
		assertEquals(0, FileDao.querySongs(context, "").size());
	}

	@Test
	public void categoriesAndVersionsAreReplacedBySync() {
		List<AgeEntity> ages = new ArrayList<AgeEntity>();
		// catid 274 is saved with states 2, so a states 0 filter returns catid 12 alone while all
		// rows are still stored.
		for (int catid : new int[] { 12, 274 }) {
			AgeEntity age = new AgeEntity();
			age.setCatid(catid);
			age.setCatname("c" + catid);
			age.setCatpic("p" + catid);
			age.setIntroduction("i" + catid);
			age.setStates(catid == 274 ? 2 : 0);
			ages.add(age);
		}
		FileDao.saveCategories(context, ages);
		List<AgeEntity> found = FileDao.queryAges(context, " states = 0 and catid = 12");
		assertEquals(1, found.size());
		assertEquals("c12", found.get(0).getCatname());
		assertEquals("p12", found.get(0).getCatpic());
		assertEquals("i12", found.get(0).getIntroduction());
		assertEquals(2, FileDao.queryAges(context, "").size());
		FileDao.clearCategories(context);
		assertEquals(0, FileDao.queryAges(context, "").size());

		// The version table is empty at the start, before anything is saved.
		assertTrue(FileDao.getVersions(context).isEmpty());
		ClientVersion app = new ClientVersion();
		app.setPc_version("7");
		app.setAndroid_version("30");
		// Saving, clearing and saving again leaves one row; the reused object keeps
		// android_version "30" while pc_version becomes "8".
		FileDao.saveVersion(context, app);
		FileDao.clearVersion(context);
		app.setPc_version("8");
		FileDao.saveVersion(context, app);
		List<ClientVersion> versions = FileDao.getVersions(context);
		assertEquals(1, versions.size());
		assertEquals("8", versions.get(0).getPc_version());
		assertEquals("30", versions.get(0).getAndroid_version());
		// cleanUp empties the version table as well.
		FileDao.cleanUp(context);
		assertTrue(FileDao.getVersions(context).isEmpty());
	}

	@Test
	public void databaseStaysOpenUntilLastClose() {
		// Both open calls return the same SQLiteDatabase; the manager counts opens and closes the
		// database only when closeDatabase has been called as many times, here on the second call.
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase first = manager.openWritableDatabase();
		SQLiteDatabase second = manager.openReadableDatabase();
		assertTrue(first == second);
		manager.closeDatabase();
		assertTrue(first.isOpen());
		manager.closeDatabase();
		assertFalse(first.isOpen());
		// After the full close FileDao can still query, so FileDao opens the database again when
		// it needs it.
		assertTrue(FileDao.getVersions(context).isEmpty());
	}
}
