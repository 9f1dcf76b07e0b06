/*
 * One shared instance turns the stored user and the "banner" preference into the ad to play. It
 * then maps the ad's url through the app's proxy cache.
 */
package com.drabedex.android.songgroup1.common;

import android.content.Context;

import com.drabedex.android.songgroup1.MyApplication;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.google.gson.Gson;

import java.util.Date;

/**
 * The ad the player shows before an item: the song that category 246 carries in its ads, saved
 * under "banner" (playurl the video, pic_s its web link). None while the stored user's vip_time
 * (epoch seconds) is in the future.
 */
public class PlayerHelper {
	private static final PlayerHelper instance = new PlayerHelper();

	public static PlayerHelper getInstance() {
		return instance;
	}

	public SongEntity getSong(Context context) {
		UserEntity user = AppUtils.getUser(context);
		if (user != null && user.getVip_time() != null && user.getVip_time().length() > 0
				&& Long.parseLong(user.getVip_time()) > new Date().getTime() / 1000) {
			return null;
		}
		// An unset banner reads as "", which Gson turns into null, and that null is handled below.
		SongEntity song = new Gson().fromJson(AppUtils.getString(context, "banner"), SongEntity.class);
		return song == null || song.getPlayurl() == null || song.getPlayurl().length() == 0 ? null : song;
	}

	/**
	 * The ad plays through the cache proxy, so it is fetched once.
	 */
	public String getSongPath(Context context, SongEntity song) {
		// The proxy hands back a url to play in place of the remote one.
		return MyApplication.getProxyCache(context).getProxyUrl(song.getPlayurl());
	}
}
