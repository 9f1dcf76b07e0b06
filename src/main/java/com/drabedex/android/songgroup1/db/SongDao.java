/*
 * Reads, inserts and deletes rows in the song table, including for FileDao's static song methods.
 * Each method opens the database through DatabaseManager for the shared DbHelper and closes it in
 * finally, catching and printing any exception. insertAll writes a whole list in one transaction,
 * and querySongs maps rows back into SongEntity objects using the same eleven fields that
 * insertAll writes.
 */
package com.drabedex.android.songgroup1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.songgroup1.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class SongDao {
	/**
	 * Package-private table name used by every method, set to DbHelper.SONG_TABLE when the object
	 * is created.
	 */
	String tableName = DbHelper.SONG_TABLE;
	private DbHelper dbHelper = null;

	public SongDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * 查询
	 * 
	 * @param where where 条件，为空时不加条件
	 * @return List<SongEntity>
	 */
	public List<SongEntity> querySongs(String where) {
		// where must not be null: an empty string adds no filter, otherwise it is placed after
		// where exactly as written. Rows sort by star descending, and ties are broken by conid
		// descending.
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		List<SongEntity> songs = new ArrayList<SongEntity>();

		SQLiteDatabase database = manager.openReadableDatabase();
		String where_key="";
		if(!where.equals("")){
			where_key=" where "+where;
		}
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(" select * from " + tableName + where_key + " order by star desc, conid desc ", null);
			while (cursor.moveToNext()) {
				SongEntity song = new SongEntity();
				int catid=cursor.getInt(cursor.getColumnIndex("catid"));
				String catName=cursor.getString(cursor.getColumnIndex("catName"));
				int conid=cursor.getInt(cursor.getColumnIndex("conid"));
				String intro=cursor.getString(cursor.getColumnIndex("intro"));
				String pic_b=cursor.getString(cursor.getColumnIndex("pic_b"));
				String pic_s=cursor.getString(cursor.getColumnIndex("pic_s"));
				String playurl=cursor.getString(cursor.getColumnIndex("playurl"));
				String playurl_h=cursor.getString(cursor.getColumnIndex("playurl_h"));
				String star=cursor.getString(cursor.getColumnIndex("star"));
				int states=cursor.getInt(cursor.getColumnIndex("states"));
				String title=cursor.getString(cursor.getColumnIndex("title"));

				song.setCatid(catid);
				song.setCatName(catName);
				song.setConid(conid);
				song.setIntro(intro);
				song.setPic_b(pic_b);
				song.setPic_s(pic_s);
				song.setPlayurl(playurl);
				song.setPlayurl_h(playurl_h);
				song.setStar(star);
				song.setStates(states);
				song.setTitle(title);
				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭结果集
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// 关闭数据库
			if (database != null) {
				manager.closeDatabase();
			}

		}
		return songs;
	}

	/**
	 * 全部删除
	 */
	public void deleteAll() {

		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		try {
			// A null where clause deletes every song row.
			database.delete(tableName,null,null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}

	}

	/**
	 * 批量删除
	 * 
	 * @param state 状态
	 */
	public void deleteByState(int state) {

		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		try {
			// Only rows whose states equals state are deleted. The value is bound as a string
			// argument, so 2 becomes "2".
			database.delete(tableName," states = ? ",new String[]{String.valueOf(state)});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}

	}

	/***
	 * 批量新增
	 * 
	 * @param songs 歌曲列表
	 */
	public void insertAll(List<SongEntity> songs) {
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		try {
			// A null or empty list returns without starting a transaction, so nothing is written.
			if (songs != null && !songs.isEmpty()) {
				database.beginTransaction();
				for (int i = 0; i < songs.size(); i++) {
					SongEntity song = songs.get(i);
					ContentValues values = new ContentValues();
					// SQLite matches column names without regard to case, so catname here fills
					// the column that querySongs reads as catName.
					values.put("catname", song.getCatName());
					values.put("intro", song.getIntro());
					values.put("pic_b", song.getPic_b());
					values.put("pic_s", song.getPic_s());
					values.put("playurl", song.getPlayurl());
					values.put("playurl_h", song.getPlayurl_h());
					values.put("star", song.getStar());
					values.put("title", song.getTitle());
					values.put("catid", song.getCatid());
					values.put("conid", song.getConid());
					values.put("states", song.getStates());

					database.insert(tableName, null, values);
				}
				// All inserts are committed together, and only after the loop has finished.
				database.setTransactionSuccessful();
				database.endTransaction();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}

	}

}
