/*
 * Checks four small shared helpers under Robolectric: the static ActivityStack that records open
 * screens and finishes them together, the NetworkUtils checks that read the active network from a
 * shadowed ConnectivityManager, TimeUtils' player time format, and ObjectHashMap's filtering put.
 * Each test builds its own state from the Robolectric application, so no test depends on another.
 */
package com.drabedex.android.songgroup1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabedex.android.songgroup1.ActivityStack;
import com.drabedex.android.songgroup1.VideoViewBuffer;
import com.drabedex.android.songgroup1.internal.util.ObjectHashMap;
import com.drabedex.android.songgroup1.internal.util.TimeUtils;
import com.drabedex.android.songgroup1.net.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void openScreensAreTrackedAndFinishedTogether() {
		// Each setup() runs the activity through create, start and resume, so both screens are in
		// ActivityStack.activities; the count of 2 assumes the list starts empty in this test.
		ActivityController<VideoViewBuffer> first = Robolectric.buildActivity(VideoViewBuffer.class).setup();
		ActivityController<VideoViewBuffer> second = Robolectric.buildActivity(VideoViewBuffer.class).setup();
		assertEquals(2, ActivityStack.activities.size());
		// Destroying the second screen drops the count from 2 to 1, so a screen leaves the stack
		// when it is destroyed, not when it is paused or stopped.
		second.pause().stop().destroy();
		assertEquals(1, ActivityStack.activities.size());
		// finishAll both calls finish on the remaining screen and empties the list, as the two
		// asserts after it require.
		ActivityStack.finishAll();
		assertTrue(first.get().isFinishing());
		assertTrue(ActivityStack.activities.isEmpty());
	}

	@Test
	public void networkKinds() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network counts as connected but not as wifi; only the network type
		// separates the two checks.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtils.isConnected(context));
		assertFalse(NetworkUtils.isWifi(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtils.isWifi(context));
		// With no active network at all, both checks answer false.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isConnected(context));
		assertFalse(NetworkUtils.isWifi(context));
	}

	@Test
	public void playerTimes() {
		// Milliseconds are truncated to whole seconds, so 999 gives "00:00"; 75000 is 75 s, or
		// "01:15"; 3725000 is 3725 s, which is 1 h 2 min 5 s, shown as "1:02:05" with an unpadded
		// hour field.
		assertEquals("00:00", TimeUtils.formatTime(999));
		assertEquals("01:15", TimeUtils.formatTime(75000));
		assertEquals("1:02:05", TimeUtils.formatTime(3725000));
	}

	@Test
	public void mapKeepsOnlyPairsWithText() {
		ObjectHashMap map = new ObjectHashMap();
		// Of the four puts only "a" survives: an empty value, an empty key and a null value are
		// all dropped, and the kept value comes back as the text "1".
		map.put("a", (Object) 1);
		map.put("b", "");
		map.put("", "x");
		map.put("c", (Object) null);
		assertEquals(1, map.size());
		assertEquals("1", map.get("a"));
	}
}
