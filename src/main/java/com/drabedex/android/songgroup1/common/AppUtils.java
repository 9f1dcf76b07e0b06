/*
 * Static helpers built over one private preferences file, a JSON user file, the FileDao table and
 * external storage. Favourites and play history are rows in the same table, told apart by their
 * states value, and insertRow stamps that value only for the insert. A saved file lives under
 * qinbao/mp4 in the chosen folder and is named by the MD5 of its url. savedFile is the one place
 * this path is built, so getSavedPath, deleteFile, startupInit and getSavedFile all agree on it.
 * The remaining helpers parse yyyy-M-d birth dates, format epoch seconds, order and filter songs,
 * start the player and blur bitmaps.
 */
package com.drabedex.android.songgroup1.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.drabedex.android.songgroup1.VideoViewPlayer;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.DownSave;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.PlayListEntity;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Preferences, the stored user, favourites (file rows with states 1), play history (states 2),
 * download folders and saved files, dates and bitmaps.
 */
public class AppUtils {
	/**
	 * The states values that mark favourite rows and history rows. Rows with states 0 are the ones
	 * startupCheck treats as downloads.
	 */
	static final int FAVORITE = 1;
	static final int HISTORY = 2;

	/**
	 * Every setting lives in this one private file.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("songgroup1", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		// A key that was never written reads as 0, the same as a stored 0.
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, int value, String key) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void savePreference(Context context, int value, String key) {
		// Same as putInt: the two overloads differ only in the type of the value.
		putInt(context, value, key);
	}

	public static void savePreference(Context context, String value, String key) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		// A key that was never written reads as "".
		return prefs(context).getString(key, "");
	}

	static File userFile(Context context) {
		// Kept in the app's internal files folder.
		return new File(context.getFilesDir(), "user.json");
	}

	/**
	 * The user saved by saveUser, or null when none is stored.
	 */
	public static UserEntity getUser(Context context) {
		File file = userFile(context);
		if (!file.exists()) {
			return null;
		}
		try {
			Reader reader = new FileReader(file);
			try {
				// A malformed file or a read error also gives null, so callers deal with only one
				// case of "no user".
				return new Gson().fromJson(reader, UserEntity.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Written beside the file and then renamed over it, so a reader on another thread never sees a
	 * half-written user.
	 */
	public static void saveUser(Context context, Gson gson, UserEntity user) throws IOException {
		// A .tmp file left over from a failed save is truncated and rewritten by the next save.
		File temp = new File(userFile(context).getPath() + ".tmp");
		Writer writer = new FileWriter(temp);
		try {
			gson.toJson(user, writer);
		} finally {
			writer.close();
		}
		// A failed rename is reported to the caller as an IOException.
		if (!temp.renameTo(userFile(context))) {
			throw new IOException("cannot save " + userFile(context));
		}
	}

	/**
	 * A mobile number is 11 digits starting with 1; any other text shows a toast.
	 */
	public static boolean checkPhone(Context context, String phone) {
		// The pattern must match the whole text: 12345678901 passes, while 1234567890 (ten digits)
		// and 23456789012 fail. A null phone fails too.
		if (phone != null && phone.matches("1\\d{10}")) {
			return true;
		}
		Toast.makeText(context, "手机号输入有误!", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static List<FileModel> getFavorites(Context context) {
		// Each call reads the table again through a new FileDao.
		return new FileDao(context).queryFilesDesc("states = " + FAVORITE);
	}

	public static boolean isFavorite(Context context, FileModel model) {
		// Matching is by url only, and the whole list is scanned on every call.
		for (FileModel favorite : getFavorites(context)) {
			if (favorite.getUrl().equals(model.getUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a favourite row when none exists for this url; otherwise removes rows by url and the
	 * FAVORITE state.
	 */
	public static void toggleFavorite(Context context, FileModel model) {
		if (isFavorite(context, model)) {
			new FileDao(context).deleteByUrlAndState(FAVORITE, model.getUrl());
		} else {
			insertRow(context, model, FAVORITE);
		}
	}

	/**
	 * The caller's model keeps its own states: the value is swapped in only for the insert and
	 * then put back.
	 */
	static void insertRow(Context context, FileModel model, int states) {
		int old = model.getStates();
		model.setStates(states);
		new FileDao(context).insertFile(model);
		model.setStates(old);
	}

	/**
	 * Newest first; an item played again moves to the top.
	 */
	public static List<FileModel> getRecentFiles(Context context) {
		return new FileDao(context).queryFilesDesc("states = " + HISTORY);
	}

	public static void savePlayRecord(Context context, FileModel model) {
		// Deleting before inserting keeps one history row per url, and the new row gets a new
		// autoincrement _id.
		new FileDao(context).deleteByUrlAndState(HISTORY, model.getUrl());
		insertRow(context, model, HISTORY);
	}

	public static void savePlayStats(Context context, FileModel model) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", model.getName());
		map.put("catName", model.getCatName());
		// Sends a play_item analytics event that carries the item's name and category name.
		MobclickAgent.onEvent(context, "play_item", map);
	}

	public static boolean isDownloaded(Context context, FileModel model) {
		// True only when the whole .mp4 file exists where savedFile expects it. The .download file
		// beside it does not count.
		return getSavedPath(model, context).length() > 0;
	}

	/**
	 * Playing on mobile data is allowed unless "wifi_only" is 1.
	 */
	public static boolean isWifiOnly(Context context) {
		// An unset key reads as 0, so a new install may play on mobile data.
		return getInt(context, "wifi_only") == 1;
	}

	public static boolean isMobilePlayAllowed(Context context) {
		return !isWifiOnly(context);
	}

	/**
	 * Downloads on mobile data are allowed once "mobile_down" is 1.
	 */
	public static boolean isMobileDownloadAllowed(Context context) {
		return getInt(context, "mobile_down") == 1;
	}

	public static void enableMobileDownload(Context context) {
		// Stores 1 under mobile_down. No method in this class stores any other value there.
		putInt(context, 1, "mobile_down");
	}

	/**
	 * Playing needs storage with free space for the cache.
	 */
	public static boolean canPlay(Context context) {
		File storage = new File(getDefaultPath());
		// mkdirs is tried only when the folder is missing. If the folder cannot be made, or the
		// storage has no usable bytes, play is refused.
		return (storage.exists() || storage.mkdirs()) && storage.getUsableSpace() > 0;
	}

	/**
	 * The phone's storage, then each removable card the app can write to.
	 */
	public static List<DownSave> getDownSaves(Context context) {
		List<DownSave> saves = new ArrayList<DownSave>();
		// Index 0 is the primary external storage, and later entries are removable volumes. An
		// entry is null while its volume is unavailable and is then skipped.
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i] != null) {
				String path = dirs[i].getPath();
				DownSave save = new DownSave();
				save.setTitle(i == 0 ? "手机存储" : "SD卡");
				// A card keeps only its volume root: /storage/card/Android/data/pkg/files gives
				// /storage/card. Titles follow the array index, so skipping a null entry does not
				// shift the others.
				save.setPath(i == 0 ? getDefaultPath() : path.substring(0, path.indexOf("/Android/data")));
				saves.add(save);
			}
		}
		return saves;
	}

	public static int getDownSaveIndex(Context context) {
		// Unset reads as 0.
		return getInt(context, "downsave");
	}

	/**
	 * The chosen folder ("downpath"), empty for the default one.
	 */
	public static String getDownloadPath(Context context) {
		return getString(context, "downpath");
	}

	public static String getDefaultPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Outside the phone's storage the app may write only into its own folder of the card.
	 */
	public static boolean needsResolve(String path) {
		// Any path outside the primary external storage, such as a card root from getDownSaves,
		// needs resolving.
		return !path.startsWith(getDefaultPath());
	}

	/**
	 * The app's "qinbao" folder on the card at path, or the default path once the card is gone.
	 */
	public static String resolvePath(String path, Context context) {
		// The first app folder that starts with path wins: /storage/card and
		// /storage/card/Android/data/pkg/files give /storage/card/Android/data/pkg/files/qinbao.
		for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
			if (dir != null && dir.getPath().startsWith(path)) {
				return new File(dir, "qinbao").getPath();
			}
		}
		return getDefaultPath();
	}

	/**
	 * The finished file of a url, where DownloadService puts it.
	 */
	static File savedFile(FileModel model, Context context) {
		String path = getDownloadPath(context);
		if (path.length() == 0) {
			path = getDefaultPath();
		} else if (needsResolve(path)) {
			// resolvePath ends in /qinbao, so removing it means qinbao/mp4 is added only once
			// below. When the card is gone, the default path comes back with nothing to remove.
			path = resolvePath(path, context).replace("/qinbao", "");
		}
		// Every file of a url ends up at folder/qinbao/mp4/ followed by the 32 hex digits of its
		// name and .mp4.
		return new File(path, "qinbao/mp4/" + getFileName(model.getUrl()) + ".mp4");
	}

	/**
	 * The local file of the item, or "" while it is not whole on this device.
	 */
	public static String getSavedPath(FileModel model, Context context) {
		// A caller can test whether the result is empty, as isDownloaded does with length() > 0.
		File file = savedFile(model, context);
		return file.exists() ? file.getPath() : "";
	}

	/**
	 * A streamed item is marked until the next play of it checks for its cached file.
	 */
	public static void prepareCache(FileModel model, Context context) {
		// The marker is a preference keyed by "cache:" plus the url, so each url has its own flag,
		// and clearing it touches no other key.
		putInt(context, 1, "cache:" + model.getUrl());
	}

	public static boolean hasCacheRecord(Context context, FileModel model) {
		return getInt(context, "cache:" + model.getUrl()) == 1;
	}

	public static void updateCacheState(FileModel model, Context context) {
		// Removes the key instead of storing 0; either way hasCacheRecord then reads 0.
		prefs(context).edit().remove("cache:" + model.getUrl()).apply();
	}

	public static void deleteFile(FileModel model, Context context) {
		File file = savedFile(model, context);
		// Deletes the finished file, the .download file beside it and the url's rows in FileDao.
		// The results of delete are not checked, so files that are already gone pass quietly.
		file.delete();
		new File(file.getPath() + ".download").delete();
		FileDao.deleteByUrl(context, model.getUrl());
	}

	/**
	 * The same url always gives the same name: the hex MD5 of the url.
	 */
	public static String getFileName(String url) {
		try {
			// A null url throws NullPointerException here, and the catch rethrows it as
			// IllegalStateException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads with leading zeros, so every name has exactly 32 hex digits, even when
			// the digest begins with zero bytes.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Today as the birth date picker writes it, e.g. 2016-3-5.
	 */
	public static String getCurrentDate() {
		// The patterns M and d write no leading zeros, the same form parseBirthday reads.
		return new SimpleDateFormat("yyyy-M-d").format(new Date());
	}

	static Calendar parseBirthday(String birthDay) throws ParseException {
		Calendar birth = Calendar.getInstance();
		// SimpleDateFormat is lenient by default, so a month of 13 rolls over into the next year
		// instead of failing.
		birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthDay));
		return birth;
	}

	/**
	 * "2016-3-5" gives "3月5日"; text that is no date is shown as it is.
	 */
	public static String formatBirthday(String birthDay) {
		try {
			Calendar birth = parseBirthday(birthDay);
			// Calendar.MONTH counts from 0, hence the +1.
			return (birth.get(Calendar.MONTH) + 1) + "月" + birth.get(Calendar.DAY_OF_MONTH) + "日";
		} catch (ParseException e) {
			return birthDay;
		}
	}

	/**
	 * Age today in years and months, e.g. "2岁3个月", or "5个月" under one year; "" for a date
	 * that is no date or in the future.
	 */
	public static String getAge(String birthDay) {
		try {
			Calendar birth = parseBirthday(birthDay);
			Calendar now = Calendar.getInstance();
			// Example: for a birth on 2014-1-20 and today 2016-4-10, the months are 24 + 3 - 0 =
			// 27. The day 10 is before 20, so one is taken off, giving 26, shown as 2岁2个月.
			int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
					+ now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
			if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
				months--;
			}
			// A birth date later in the current month, or any future date, leaves a negative count
			// and gives "".
			if (months < 0) {
				return "";
			}
			return months < 12 ? months + "个月" : months / 12 + "岁" + months % 12 + "个月";
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Epoch seconds in text, 0 for text that is no number.
	 */
	public static long parseTime(String seconds) {
		try {
			// trim allows spaces around the digits. Null or non-numeric text is caught and gives
			// 0.
			return Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Epoch seconds as yyyy-MM-dd HH:mm.
	 */
	public static String formatDate(String seconds) {
		// Seconds are multiplied by 1000 for Date, so text that is not a number shows the epoch
		// start in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(parseTime(seconds) * 1000));
	}

	/**
	 * Not yet installed apps first (catid holds the installed flag), then by conid.
	 */
	public static void sortSongs(List<SongEntity> songs) {
		// Sorts ascending by catid, then by conid. Collections.sort is stable, so songs equal in
		// both keep their order.
		Collections.sort(songs, new Comparator<SongEntity>() {
			@Override
			public int compare(SongEntity a, SongEntity b) {
				if (a.getCatid() != b.getCatid()) {
					return a.getCatid() < b.getCatid() ? -1 : 1;
				}
				// Written as comparisons, so no subtraction can overflow.
				return a.getConid() < b.getConid() ? -1 : (a.getConid() == b.getConid() ? 0 : 1);
			}
		});
	}

	/**
	 * The songs that can be streamed and downloaded: those with an "http:" url.
	 */
	public static List<SongEntity> filterSongs(Context context, List<SongEntity> songs) {
		List<SongEntity> playable = new ArrayList<SongEntity>();
		for (SongEntity song : songs) {
			// contains, not startsWith, so http: anywhere in the url passes. Urls that only hold
			// https: and null urls are dropped.
			if (song.getPlayurl() != null && song.getPlayurl().contains("http:")) {
				playable.add(song);
			}
		}
		return playable;
	}

	public static void playFiles(List<FileModel> files, Context context, int pos) {
		PlayListEntity playList = new PlayListEntity();
		playList.setFilelist(files);
		Intent intent = new Intent(context, VideoViewPlayer.class);
		// pos is the index in files to start from. The list travels inside a PlayListEntity in the
		// intent extras.
		intent.putExtra("playlist", playList);
		intent.putExtra("pos", pos);
		context.startActivity(intent);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// A missing package throws, and the throw is caught and answered with false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Null when the resource is no bitmap (a selector, say).
	 */
	public static BitmapDrawable getBitmapDrawable(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size, such as a colour that reports -1, still gets a 1x1
		// bitmap, because createBitmap rejects sizes of zero or less.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A box blur of the given radius, across then down.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, float radius) {
		// The radius is truncated and raised to at least 1: 2.7 gives 2, and 0.5 gives 1.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, (int) radius);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The first pass runs along each row (step 1, rows w apart). The second runs down each
		// column (step w, columns 1 apart).
		pixels = boxBlur(boxBlur(pixels, w, h, r, 1, w), w, h, r, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each pixel with its neighbours up to r steps along lines of step; lines are next.
	 */
	static int[] boxBlur(int[] in, int w, int h, int r, int step, int next) {
		int[] out = new int[in.length];
		int lines = step == 1 ? h : w, length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// Near the edges the window is clipped and n counts only the pixels taken. With r
				// 2, pixel 0 averages pixels 0 to 2, so n is 3.
				for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
					int c = in[line * next + k * step];
					// >>> keeps alpha unsigned. Each channel is summed on its own and then divided
					// by n, truncating.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				out[line * next + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}

	/**
	 * Saves the bitmap as a PNG in external storage, where the avatar upload reads it.
	 */
	public static void saveBitmap(Bitmap bitmap, String name, Context context) {
		try {
			// Any file of that name at the storage root is overwritten. A write failure is only
			// logged.
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the download folder when the home page starts.
	 */
	public static void startupInit(Context context) {
		// getSavedFile("") names a file inside qinbao/mp4, so its parent is the download folder,
		// and mkdirs makes qinbao as well.
		getSavedFile("", context).getParentFile().mkdirs();
	}

	/**
	 * Drops the rows of finished downloads whose file is gone, so their songs can be fetched again.
	 */
	public static void startupCheck(Context context) {
		// Every row with states 0 and progress 100 is checked against its file on disk. Each
		// missing file removes the url's rows and stores 0 under ischecknum.
		for (FileModel model : FileDao.queryFiles(context, " states = 0 and progress = 100 ")) {
			if (!isDownloaded(context, model)) {
				FileDao.deleteByUrl(context, model.getUrl());
				putInt(context, 0, "ischecknum");
			}
		}
	}

	/**
	 * Where the whole file of a url is kept; the cache proxy writes a streamed one there too.
	 */
	public static File getSavedFile(String url, Context context) {
		FileModel model = new FileModel();
		// Only the url is set, because savedFile reads nothing else from the model.
		model.setUrl(url);
		return savedFile(model, context);
	}
}
