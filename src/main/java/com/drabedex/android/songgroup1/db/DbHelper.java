/*
 * Creates the app's SQLite schema at version 1. The file table holds download, favourite and
 * history rows, told apart by states. There are also song, category and client version tables.
 */
package com.drabedex.android.songgroup1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final String FILE_TABLE = "file_info";
	public static final String SONG_TABLE = "song_info";
	public static final String CATEGORY_TABLE = "category_info";
	public static final String VERSION_TABLE = "client_version";
	private static DbHelper instance;
	private Context appContext;

	private DbHelper(Context context) {
		// onUpgrade runs only when this version number rises, and it is empty.
		super(context, "songgroup1.db", null, 1);
		appContext = context;
	}

	/**
	 * One helper per application object: a new one (each test makes one) opens its own database.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The contexts are compared by identity, so the same application context always gets the
		// same helper back.
		if (instance == null || instance.appContext != app) {
			instance = new DbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the filters built elsewhere, such as states, progress and
		// url in AppUtils.
		db.execSQL("create table " + FILE_TABLE + "(_id integer primary key autoincrement, fileid integer, url text, name text, img text, catName text, conid integer, catid integer, progress integer, isPaused integer, isWait integer, updateTime text, status integer, downloadPerSize text, states integer)");
		db.execSQL("create table " + SONG_TABLE + "(_id integer primary key autoincrement, catid integer, catName text, conid integer, intro text, pic_b text, pic_s text, playurl text, playurl_h text, star text, states integer, title text)");
		db.execSQL("create table " + CATEGORY_TABLE + "(_id integer primary key autoincrement, catid integer, catname text, introduction text, catpic text, states integer)");
		db.execSQL("create table " + VERSION_TABLE + "(_id integer primary key autoincrement, pc_version text, android_version text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
