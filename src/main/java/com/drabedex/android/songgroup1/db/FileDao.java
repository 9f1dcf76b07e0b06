/*
 * Reads and writes the download-file, category and version tables through a shared DbHelper, and
 * forwards song-table calls to SongDao. Every method that touches the database gets the
 * DatabaseManager for that helper, opens a readable or writable database, runs one query or
 * statement, and calls closeDatabase in a finally block, so each open is paired with one close.
 * Instance methods work on FILE_TABLE. The static methods either build a new FileDao or SongDao
 * for one call, or work on the category and version tables directly. Exceptions are caught and
 * printed, so callers get an empty or partial list, false, or no change instead of an error.
 */
package com.drabedex.android.songgroup1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.drabedex.android.songgroup1.domain.ClientVersion;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.domain.SongEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileDao {
	/**
	 * Helper obtained from DbHelper.getInstance; every method passes it to
	 * DatabaseManager.getInstance to open and close the database.
	 */
	private DbHelper dbHelper = null;

	public FileDao(Context context) {
		// Only stores the helper; no database is opened until one of the query or update methods
		// runs.
		dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * 下载文件列表
	 * 
	 * @param key where 条件，为空时不加条件
	 * @param orderby 排序
	 * @return List<FileModel>
	 */
	public List<FileModel> queryFiles(String key,String orderby) {
		// key must not be null: an empty string adds no filter, otherwise it is inserted verbatim
		// after where, and orderby is always appended after order by. For key "catid = 3" and
		// orderby "_id desc" the statement becomes select * from the file table where catid = 3
		// order by _id desc.
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		List<FileModel> fileModels = new ArrayList<FileModel>();

		SQLiteDatabase database = manager.openReadableDatabase();
		String where_key="";
		if(!key.equals("")){
			where_key=" where "+key;
		}
	
		Cursor cursor = null;

		try {
			// The statement has no bound arguments, so any literal inside key or orderby must
			// already be quoted by the caller.
			cursor = database.rawQuery("select * from " + DbHelper.FILE_TABLE + where_key +" order by "+orderby+" ", null);
			while (cursor.moveToNext()) {
				FileModel fileModel = new FileModel();
				 int catid = cursor.getInt(cursor.getColumnIndex("catid"));
				 String catName = cursor.getString(cursor.getColumnIndex("catName"));
				 int conid= cursor.getInt(cursor.getColumnIndex("conid"));
				 int fileid= cursor.getInt(cursor.getColumnIndex("fileid"));
				 String img = cursor.getString(cursor.getColumnIndex("img"));
				 int isPaused= cursor.getInt(cursor.getColumnIndex("isPaused"));
				 int isWait= cursor.getInt(cursor.getColumnIndex("isWait"));
				 String name= cursor.getString(cursor.getColumnIndex("name"));
				 int progress= cursor.getInt(cursor.getColumnIndex("progress"));
				 String updateTime= cursor.getString(cursor.getColumnIndex("updateTime"));
				 String url= cursor.getString(cursor.getColumnIndex("url"));
				 int status= cursor.getInt(cursor.getColumnIndex("status"));
				 String downloadPerSize= cursor.getString(cursor.getColumnIndex("downloadPerSize"));

				fileModel.setCatid(catid);
				fileModel.setCatName(catName);
				fileModel.setConid(conid);
				fileModel.setFileid(fileid);
				fileModel.setImg(img);
				fileModel.setIsPaused(isPaused);
				fileModel.setIsWait(isWait);
				fileModel.setName(name);
				fileModel.setProgress(progress);
				fileModel.setUpdateTime(updateTime);
				fileModel.setUrl(url);
				fileModel.setStatus(status);
				// The states column is not read here, so getStates on the returned models does not
				// reflect the stored row.
				fileModel.setDownloadPerSize(downloadPerSize);

				fileModels.add(fileModel);
			}
		} catch (Exception e) {
			// A failure in the query or in mapping a row is printed and swallowed, so the caller
			// receives the rows mapped before it, possibly none.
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

		return fileModels;
	}

	/**
	 * 最新下载列表
	 * 
	 * @param key where 条件，为空时不加条件
	 * @return List<FileModel>
	 */
	public List<FileModel> queryFilesDesc(String key) {
		// Uses the same filter rule and row mapping as queryFiles, but the order is fixed to _id
		// descending, which is the same as queryFiles(key, "_id desc").
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		List<FileModel> fileModels = new ArrayList<FileModel>();

		SQLiteDatabase database = manager.openReadableDatabase();
		String where_key="";
		if(!key.equals("")){
			where_key=" where "+key;
		}
		
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("select * from " + DbHelper.FILE_TABLE + where_key + " order by _id desc ", null);
			while (cursor.moveToNext()) {
				FileModel fileModel = new FileModel();
				 int catid = cursor.getInt(cursor.getColumnIndex("catid"));
				 String catName = cursor.getString(cursor.getColumnIndex("catName"));
				 int conid= cursor.getInt(cursor.getColumnIndex("conid"));
				 int fileid= cursor.getInt(cursor.getColumnIndex("fileid"));
				 String img = cursor.getString(cursor.getColumnIndex("img"));
				 int isPaused= cursor.getInt(cursor.getColumnIndex("isPaused"));
				 int isWait= cursor.getInt(cursor.getColumnIndex("isWait"));
				 String name= cursor.getString(cursor.getColumnIndex("name"));
				 int progress= cursor.getInt(cursor.getColumnIndex("progress"));
				 String updateTime= cursor.getString(cursor.getColumnIndex("updateTime"));
				 String url= cursor.getString(cursor.getColumnIndex("url"));
				 int status= cursor.getInt(cursor.getColumnIndex("status"));
				 String downloadPerSize= cursor.getString(cursor.getColumnIndex("downloadPerSize"));

				fileModel.setCatid(catid);
				fileModel.setCatName(catName);
				fileModel.setConid(conid);
				fileModel.setFileid(fileid);
				fileModel.setImg(img);
				fileModel.setIsPaused(isPaused);
				fileModel.setIsWait(isWait);
				fileModel.setName(name);
				fileModel.setProgress(progress);
				fileModel.setUpdateTime(updateTime);
				fileModel.setUrl(url);
				fileModel.setStatus(status);
				fileModel.setDownloadPerSize(downloadPerSize);

				fileModels.add(fileModel);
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

		return fileModels;
	}

	/**
	 * 批量删除
	 * 
	 * @param state 状态
	 */
	public void deleteByState(int state) {

		// Removes every file row whose states column equals state. The int is bound as its decimal
		// string, so 1 becomes "1". The static deleteByState(Context, int) below does not call
		// this method; it goes to SongDao instead.
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		String sql = "delete from " + DbHelper.FILE_TABLE + " where states = ?";
		try {
			database.execSQL(sql, new Object[]{String.valueOf(state)});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			} 
		}
	}
	
	/**
	 * 删除
	 * 
	 * @param state 状态
	 * @param url 地址
	 */
	public void deleteByUrlAndState (int state , String url) {
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		// Both conditions must match, so only rows for url in that one state are removed, and rows
		// for the same url in other states stay.
		String sql = "delete from " + DbHelper.FILE_TABLE + " where url = ? and states = ?";
		try {
			database.execSQL(sql, new Object[] { url, String.valueOf(state) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}

	}

	/**
	 * 新增
	 * 
	 * @param fileModel 文件
	 */
	public void insertFile(FileModel fileModel) {
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		// The fourteen column names and the fourteen values in the array below are matched by
		// position, so a new column must be added at the same place in both lists.
		String sql = "insert into " + DbHelper.FILE_TABLE + "(fileid, url, name, img, catName, conid, catid,progress,isPaused,isWait,updateTime,status,downloadPerSize,states"
				+ ") values(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?)";

		try {
			database.execSQL(sql, new Object[] { fileModel.getFileid(), fileModel.getUrl(),fileModel.getName(), fileModel.getImg(), fileModel.getCatName(), fileModel.getConid(), fileModel.getCatid(),fileModel.getProgress(),
					fileModel.getIsPaused(),fileModel.getIsWait(),fileModel.getUpdateTime(),fileModel.getStatus(),fileModel.getDownloadPerSize(),fileModel.getStates()});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}
	}

	/**
	 * 删除
	 * 
	 * @param url 地址
	 */
	public void deleteByUrl (String url) {

		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		// Unlike deleteByUrlAndState, the state is fixed at 0, so rows for url with any other
		// states value are kept. updateProgress and existsByUrl use the same states = 0 filter.
		String sql = "delete from " + DbHelper.FILE_TABLE + " where states = 0 and url = ?";
		try {
			database.execSQL(sql, new Object[] { url });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}
		}
	}

	/**
	 * 更新下载进度
	 * @param url 地址
	 * @param progress 进度
	 */
	public void updateProgress(String url,int progress) {
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase database = manager.openWritableDatabase();

		// updateTime is written as the current time in milliseconds since the epoch, converted to
		// a decimal string. A url with no states = 0 row updates nothing and raises no error.
		String sql = "update "+ DbHelper.FILE_TABLE+" set progress = ?,updateTime = ?  where states = 0 and url = ? ";
		try {
			database.execSQL(sql, new Object[] { progress,new Date().getTime()+"", url });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				manager.closeDatabase();
			}

		}
	}

	/**
	 * Returns true when at least one row with states = 0 has this url, because moveToNext on a
	 * fresh cursor succeeds only if the result is non-empty. The result stays false if the query
	 * throws.
	 */
	public boolean existsByUrl(String url) {
		DatabaseManager manager = DatabaseManager.getInstance(dbHelper);
		boolean isExits = false;
		SQLiteDatabase database = manager.openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from " + DbHelper.FILE_TABLE + " where states = 0 and url = ?",
					new String[] { url });
			isExits = cursor.moveToNext();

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
		return isExits;
	}

	/**
	 * Each static shortcut builds a new FileDao for a single call and shares the same DbHelper
	 * instance. queryFiles here maps to queryFilesDesc, so rows come back highest _id first, while
	 * query takes an explicit order.
	 */
	public static List<FileModel> queryFiles(Context context, String where) {
		return new FileDao(context).queryFilesDesc(where);
	}

	public static List<FileModel> query(Context context, String where, String order) {
		return new FileDao(context).queryFiles(where, order);
	}

	public static boolean exists(Context context, String url) {
		return new FileDao(context).existsByUrl(url);
	}

	public static void insert(Context context, FileModel fileModel) {
		new FileDao(context).insertFile(fileModel);
	}

	public static void updateProgress(Context context, String url, int progress) {
		new FileDao(context).updateProgress(url, progress);
	}

	/**
	 * A streamed item's row is dropped until its cache completes.
	 */
	public static void deleteByUrl(Context context, String url) {
		new FileDao(context).deleteByUrl(url);
	}

	/**
	 * These song-table shortcuts go to SongDao, not to the FileDao instance methods of the same
	 * names. deleteByState therefore removes song rows, not file rows.
	 */
	public static List<SongEntity> querySongs(Context context, String where) {
		return new SongDao(context).querySongs(where);
	}

	public static void deleteByState(Context context, int state) {
		new SongDao(context).deleteByState(state);
	}

	public static void insertAll(Context context, List<SongEntity> songs) {
		new SongDao(context).insertAll(songs);
	}

	public static void clearSongs(Context context) {
		new SongDao(context).deleteAll();
	}

	/**
	 * Both clear helpers empty a whole table through clear and reset nothing else.
	 */
	public static void clearCategories(Context context) {
		clear(context, DbHelper.CATEGORY_TABLE);
	}

	public static void clearVersion(Context context) {
		clear(context, DbHelper.VERSION_TABLE);
	}

	/**
	 * Drops the stored version, so the next sync rebuilds the contents.
	 */
	public static void cleanUp(Context context) {
		clearVersion(context);
	}

	/**
	 * Package-private. Passing null as the where clause to SQLiteDatabase.delete removes every row
	 * of table, and the database is closed even if the delete throws.
	 */
	static void clear(Context context, String table) {
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase database = manager.openWritableDatabase();
		try {
			database.delete(table, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeDatabase();
		}
	}

	/**
	 * Appends one row per AgeEntity inside a single transaction, committed by
	 * setTransactionSuccessful followed by endTransaction. It never clears the table first, so
	 * callers that want a fresh list call clearCategories beforehand. An empty list commits an
	 * empty transaction.
	 */
	public static void saveCategories(Context context, List<AgeEntity> categories) {
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase database = manager.openWritableDatabase();
		try {
			database.beginTransaction();
			for (AgeEntity age : categories) {
				ContentValues values = new ContentValues();
				values.put("catid", age.getCatid());
				values.put("catname", age.getCatname());
				values.put("introduction", age.getIntroduction());
				values.put("catpic", age.getCatpic());
				values.put("states", age.getStates());
				database.insert(DbHelper.CATEGORY_TABLE, null, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeDatabase();
		}
	}

	/**
	 * @param where where 条件，为空时不加条件
	 */
	public static List<AgeEntity> queryAges(Context context, String where) {
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase database = manager.openReadableDatabase();
		List<AgeEntity> ages = new ArrayList<AgeEntity>();
		Cursor cursor = null;
		try {
			// An empty where becomes null, which means no filter; a non-empty one is used as the
			// selection text with no arguments. Rows come back in ascending _id order. where must
			// not be null.
			cursor = database.query(DbHelper.CATEGORY_TABLE, null, where.equals("") ? null : where, null, null, null, "_id");
			while (cursor.moveToNext()) {
				AgeEntity age = new AgeEntity();
				age.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
				age.setCatname(cursor.getString(cursor.getColumnIndex("catname")));
				age.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
				age.setCatpic(cursor.getString(cursor.getColumnIndex("catpic")));
				age.setStates(cursor.getInt(cursor.getColumnIndex("states")));
				ages.add(age);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			manager.closeDatabase();
		}
		return ages;
	}

	/**
	 * Adds one row and leaves earlier ones in place, so after two saves getVersions returns two
	 * entries until clearVersion empties the table.
	 */
	public static void saveVersion(Context context, ClientVersion app) {
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase database = manager.openWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("pc_version", app.getPc_version());
			values.put("android_version", app.getAndroid_version());
			database.insert(DbHelper.VERSION_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeDatabase();
		}
	}

	/**
	 * Rows are ordered by _id descending, so index 0 of the result holds the row with the highest
	 * _id, and an empty table gives an empty list.
	 */
	public static List<ClientVersion> getVersions(Context context) {
		DatabaseManager manager = DatabaseManager.getInstance(DbHelper.getInstance(context));
		SQLiteDatabase database = manager.openReadableDatabase();
		List<ClientVersion> versions = new ArrayList<ClientVersion>();
		Cursor cursor = null;
		try {
			cursor = database.query(DbHelper.VERSION_TABLE, null, null, null, null, null, "_id desc");
			while (cursor.moveToNext()) {
				ClientVersion version = new ClientVersion();
				version.setPc_version(cursor.getString(cursor.getColumnIndex("pc_version")));
				version.setAndroid_version(cursor.getString(cursor.getColumnIndex("android_version")));
				versions.add(version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			manager.closeDatabase();
		}
		return versions;
	}
}
