/*
 * Runs ServiceSongData's catalogue sync against the local ApiServer and reads the "main_data"
 * preference as the outcome. In the asserts, 3 follows a rebuild of the song, category and version
 * tables, 2 follows a sync that kept the stored version, and 1 follows a sync while the server is
 * down. handleResponse is also called directly with a parsed SongResponse to show that contents
 * are replaced even when the response has no version row.
 */
package com.drabedex.android.songgroup1.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.response.SongResponse;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceSongDataTest {
	/**
	 * The service is built and created once per test instance; sync() drives it by calling
	 * onStartCommand itself.
	 */
	ServiceSongData service = Robolectric.buildService(ServiceSongData.class).create().get();

	@After
	public void stopServer() {
		// Stopping the server after each test frees the port taken from api_url for the next test.
		ApiServer.stop();
	}

	/**
	 * Resetting "main_data" to 0 first lets the poll detect a fresh result. The loop waits up to
	 * 400 × 25 ms, about 10 s, idling the main looper on each pass so work posted there runs; if
	 * nothing arrives, it returns 0.
	 */
	int sync() throws InterruptedException {
		AppUtils.putInt(service, 0, "main_data");
		service.onStartCommand(new Intent(service, ServiceSongData.class), 0, 1);
		for (int i = 0; i < 400 && AppUtils.getInt(service, "main_data") == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return AppUtils.getInt(service, "main_data");
	}

	@Test
	public void syncRebuildsThenKeepsThenFails() throws Exception {
		// A song in catid 999 that the server never returns; it is gone after the first sync, so a
		// rebuild replaces the song table instead of merging into it.
		SongEntity stale = new SongEntity();
		stale.setConid(1);
		stale.setCatid(999);
		FileDao.insertAll(service, Collections.singletonList(stale));
		// The port is read from the api_url resource, so the service's requests reach this server.
		ApiServer.start(Uri.parse(service.getString(R.string.api_url)).getPort());

		// The first sync writes three songs each for catids 276, 274 and 301, with states 3, 2 and
		// 0, three categories with states 0, and pc_version "1".
		assertEquals(3, sync());
		assertTrue(FileDao.querySongs(service, "catid = 999").isEmpty());
		assertEquals(3, FileDao.querySongs(service, "states = 3 and catid = 276").size());
		assertEquals(3, FileDao.querySongs(service, "states = 2 and catid = 274").size());
		List<SongEntity> songs = FileDao.querySongs(service, "states = 0 and catid = 301");
		assertEquals(3, songs.size());
		assertEquals("经典儿歌", songs.get(0).getCatName());
		assertEquals(3, FileDao.queryAges(service, "states = 0").size());
		// Category 276 is stored with states 3; the earlier states 0 count of 3 refers to other
		// rows.
		assertEquals(3, FileDao.queryAges(service, "catid = 276").get(0).getStates());
		assertEquals("1", FileDao.getVersions(service).get(0).getPc_version());

		// A second sync with the same data gives 2 and still leaves a single version row.
		assertEquals(2, sync());
		assertEquals(1, FileDao.getVersions(service).size());

		ApiServer.stop();
		// With the server down the result is 1, and the songs from the earlier sync stay in place.
		assertEquals(1, sync());
		assertEquals(3, FileDao.querySongs(service, "states = 0 and catid = 301").size());

		// A response without its version row still replaces the contents.
		service.handleResponse(new Gson().fromJson("{\"retcode\":\"0\",\"contents\":[{\"catid\":301,"
				+ "\"catname\":\"新歌\",\"cat_contents\":[{\"conid\":9,\"catid\":301,\"title\":\"新\"}]}]}", SongResponse.class));
		// Idling lets the posted result run, so "main_data" becomes 3 and the one new song
		// replaces the three earlier ones in catid 301.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, AppUtils.getInt(service, "main_data"));
		assertEquals(1, FileDao.querySongs(service, "states = 0 and catid = 301").size());
	}
}
