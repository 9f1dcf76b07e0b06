/*
 * Callers pair every open with a closeDatabase, and the shared counter decides when the real close
 * happens.
 */
package com.drabedex.android.songgroup1.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One database shared by all threads: it is closed when the last open is matched by a close.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private int openCount;

	public static synchronized DatabaseManager getInstance(DbHelper dbHelper) {
		// A different DbHelper replaces the manager, and its count starts again from 0.
		if (instance == null || instance.dbHelper != dbHelper) {
			instance = new DatabaseManager();
			instance.dbHelper = dbHelper;
		}
		return instance;
	}

	public synchronized SQLiteDatabase openReadableDatabase() {
		// Readable and writable opens share one writable database and one counter.
		return openWritableDatabase();
	}

	public synchronized SQLiteDatabase openWritableDatabase() {
		// Only the first open of a run asks the helper for the database; later opens reuse the
		// field.
		if (openCount++ == 0) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (--openCount == 0) {
			database.close();
		}
	}
}
