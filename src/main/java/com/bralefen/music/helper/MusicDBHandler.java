/*
 * Stores music and MV records (MusicDBBean, MVDBBean) through the DbUtils handle that DbManager
 * provides, from one lazily created instance whose constructor asks DbManager to create both
 * tables. Every public method except deleteObjects is synchronized on that instance, so calls from
 * different threads reach the private helpers one at a time. Each helper fetches the DbUtils
 * handle at call time, catches any exception, logs it through LogManager and returns false, or
 * null in the case of rawQuery, so database errors do not reach callers. The query methods build
 * raw SQL with single-quoted, escaped values, copy each cursor row column by column into a new
 * bean, and then hand the cursor to IOUtils.a.
 */
package com.bralefen.music.helper;

import android.database.Cursor;

import com.engine.logfile.LogManager;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.manager.DbManager;
import com.bralefen.music.bean.MusicDBBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicDBHandler {

	public static final int dbVersion = 1;

	/**
	 * volatile is what makes the double-checked locking below work, because without it another
	 * thread could see a reference to a partly built instance.
	 */
	private static volatile MusicDBHandler instance;

	/**
	 * The first null check avoids taking the lock once the instance exists, and the second one
	 * stops two threads that both saw null from building two instances.
	 */
	public static MusicDBHandler getInstance() {
		if (instance == null) {
			synchronized (MusicDBHandler.class) {
				if (instance == null) {
					instance = new MusicDBHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Table creation is requested once per process, when the singleton is first built, and before
	 * any save or query can run through it.
	 */
	private MusicDBHandler() {
		DbManager.getInstance().createTable(MusicDBBean.class);
		DbManager.getInstance().createTable(MVDBBean.class);
	}

	// Doubles single quotes so a value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, so the quoted literal 'O''Neil' still ends at its
		// closing quote. A null value stays null, and concatenation then writes the text null
		// between the quotes, which matches the string "null" and not SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A null bean is ignored, and whether saveObject succeeded is not reported to the caller.
	 */
	public synchronized void saveMVBean(MVDBBean info) {
		if (info == null) {
			return;
		}
		saveObject(info);
	}

	public synchronized void saveMusicBean(MusicDBBean info) {
		if (info == null) {
			return;
		}
		saveObject(info);
	}

	/**
	 * Rows are saved one at a time in list order; saveObjects stops at the first exception, and
	 * rows after it are not attempted.
	 */
	public synchronized void saveMusicBeans(List<MusicDBBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		saveObjects(list);
	}

	/**
	 * Columns are looked up by name on each row, so the column order returned by select * does not
	 * matter.
	 */
	public synchronized List<MusicDBBean> findMusicByUser(String userId) {
		List<MusicDBBean> list = new ArrayList<MusicDBBean>();
		Cursor cursor = rawQuery("select * from MusicDBBean where  userID = '"
				+ escapeSql(userId) + "'");
		// rawQuery returns null when the query fails, and then the method returns an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicDBBean bean = new MusicDBBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.type = cursor.getInt(cursor.getColumnIndex("type"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.lyricsPath = cursor.getString(cursor
						.getColumnIndex("lyricsPath"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.sdCardPathLyrics = cursor.getString(cursor
						.getColumnIndex("sdCardPathLyrics"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.singer = cursor.getString(cursor.getColumnIndex("singer"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.musicLength = cursor.getLong(cursor
						.getColumnIndex("musicLength"));
				bean.played = cursor.getInt(cursor.getColumnIndex("played"));
				bean.musicPath = cursor.getString(cursor
						.getColumnIndex("musicPath"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.musicIconPath = cursor.getString(cursor
						.getColumnIndex("musicIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list;
	}

	/**
	 * The type argument is compared with the played column, not the type column, so calling this
	 * with 1 returns the user's rows whose played value is 1.
	 */
	public synchronized List<MusicDBBean> findMusicByUserAndPlayed(
			String userId, int type) {
		List<MusicDBBean> list = new ArrayList<MusicDBBean>();
		Cursor cursor = rawQuery("select * from MusicDBBean where played = '"
				+ type + "' and userID = '" + escapeSql(userId) + "'");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicDBBean bean = new MusicDBBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.type = cursor.getInt(cursor.getColumnIndex("type"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.lyricsPath = cursor.getString(cursor
						.getColumnIndex("lyricsPath"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.sdCardPathLyrics = cursor.getString(cursor
						.getColumnIndex("sdCardPathLyrics"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.singer = cursor.getString(cursor.getColumnIndex("singer"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.musicLength = cursor.getLong(cursor
						.getColumnIndex("musicLength"));
				bean.played = cursor.getInt(cursor.getColumnIndex("played"));
				bean.musicPath = cursor.getString(cursor
						.getColumnIndex("musicPath"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.musicIconPath = cursor.getString(cursor
						.getColumnIndex("musicIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list;
	}

	/**
	 * Every matching row is read, but only the first is returned, or null if none match. If the
	 * same id and user appear in several rows, the database's row order decides which one is
	 * returned.
	 */
	public synchronized MusicDBBean findMusicById(String userId, String id) {
		List<MusicDBBean> list = new ArrayList<MusicDBBean>();
		Cursor cursor = rawQuery("select * from MusicDBBean where  id = '" + escapeSql(id)
				+ "' and userID = '" + escapeSql(userId) + "'");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicDBBean bean = new MusicDBBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.type = cursor.getInt(cursor.getColumnIndex("type"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.lyricsPath = cursor.getString(cursor
						.getColumnIndex("lyricsPath"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.sdCardPathLyrics = cursor.getString(cursor
						.getColumnIndex("sdCardPathLyrics"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.singer = cursor.getString(cursor.getColumnIndex("singer"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.musicLength = cursor.getLong(cursor
						.getColumnIndex("musicLength"));
				bean.played = cursor.getInt(cursor.getColumnIndex("played"));
				bean.musicPath = cursor.getString(cursor
						.getColumnIndex("musicPath"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.musicIconPath = cursor.getString(cursor
						.getColumnIndex("musicIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized List<MusicDBBean> searchMusic(String userId, String key) {
		List<MusicDBBean> list = new ArrayList<MusicDBBean>();
		// Only quotes are escaped, so % and _ inside key still act as LIKE wildcards; for example,
		// a key of a_c also matches abc. The parentheses make the userID filter apply to both the
		// name match and the singer match.
		Cursor cursor = rawQuery("select * from MusicDBBean where  (musicName like '%"
				+ escapeSql(key)
				+ "%' or singer like '%"
				+ escapeSql(key)
				+ "%') and userID = '"
				+ escapeSql(userId)
				+ "'");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicDBBean bean = new MusicDBBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.type = cursor.getInt(cursor.getColumnIndex("type"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.lyricsPath = cursor.getString(cursor
						.getColumnIndex("lyricsPath"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.sdCardPathLyrics = cursor.getString(cursor
						.getColumnIndex("sdCardPathLyrics"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.singer = cursor.getString(cursor.getColumnIndex("singer"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.musicLength = cursor.getLong(cursor
						.getColumnIndex("musicLength"));
				bean.played = cursor.getInt(cursor.getColumnIndex("played"));
				bean.musicPath = cursor.getString(cursor
						.getColumnIndex("musicPath"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.musicIconPath = cursor.getString(cursor
						.getColumnIndex("musicIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list;
	}

	/**
	 * Runs the same filter as findMusicByUser, apart from a trailing space, so it returns the same
	 * rows.
	 */
	public synchronized List<MusicDBBean> findMusicListByUser(String userId) {
		List<MusicDBBean> list = new ArrayList<MusicDBBean>();
		Cursor cursor = rawQuery("select * from MusicDBBean where userID = '"
				+ escapeSql(userId) + "' ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicDBBean bean = new MusicDBBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.type = cursor.getInt(cursor.getColumnIndex("type"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.lyricsPath = cursor.getString(cursor
						.getColumnIndex("lyricsPath"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.sdCardPathLyrics = cursor.getString(cursor
						.getColumnIndex("sdCardPathLyrics"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.singer = cursor.getString(cursor.getColumnIndex("singer"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.musicLength = cursor.getLong(cursor
						.getColumnIndex("musicLength"));
				bean.played = cursor.getInt(cursor.getColumnIndex("played"));
				bean.musicPath = cursor.getString(cursor
						.getColumnIndex("musicPath"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.musicIconPath = cursor.getString(cursor
						.getColumnIndex("musicIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list;
	}

	public synchronized List<MVDBBean> findMVByUser(String userId) {
		List<MVDBBean> list = new ArrayList<MVDBBean>();
		Cursor cursor = rawQuery("select * from MVDBBean where userID = '"
				+ escapeSql(userId) + "' ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MVDBBean bean = new MVDBBean();
				// In MVDBBean the id column is read as an int, while the music table reads id as a
				// string.
				bean.id = cursor.getInt(cursor.getColumnIndex("id"));
				bean.musicId = cursor.getString(cursor.getColumnIndex("musicId"));
				bean.musicName = cursor.getString(cursor
						.getColumnIndex("musicName"));
				bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
				bean.userName = cursor
						.getString(cursor.getColumnIndex("userName"));
				bean.createTime = cursor.getLong(cursor
						.getColumnIndex("createTime"));
				bean.sdCardPath = cursor.getString(cursor
						.getColumnIndex("sdCardPath"));
				bean.versionCode = cursor.getInt(cursor
						.getColumnIndex("versionCode"));
				bean.mvName = cursor.getString(cursor.getColumnIndex("mvName"));
				bean.content = cursor
						.getString(cursor.getColumnIndex("content"));
				bean.mvLength = cursor.getLong(cursor
						.getColumnIndex("mvLength"));
				bean.mvType = cursor.getInt(cursor.getColumnIndex("mvType"));
				bean.json = cursor.getString(cursor.getColumnIndex("json"));
				bean.mvIconPath = cursor.getString(cursor
						.getColumnIndex("mvIconPath"));
				list.add(bean);
			}
		}
		IOUtils.a(cursor);
		return list;
	}

	/**
	 * The delete helper already catches and logs its own errors, so this outer catch only covers
	 * anything thrown outside it, and the caller gets no result either way.
	 */
	public synchronized void deleteByWhere(Class<?> clazz, WhereBuilder where) {
		try {
			delete(clazz, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new bean holding only the id and the fields named in the updateObject call, and
	 * limits the update to those property names. Other fields, such as musicName, are left unset
	 * in the bean that is passed on. A null bean throws a NullPointerException here.
	 */
	public synchronized void updateMusicState(MusicDBBean bean) {
		MusicDBBean updateBean = new MusicDBBean();
		updateBean.id = bean.id;
		updateBean.createTime = bean.createTime;
		updateBean.sdCardPath = bean.sdCardPath;
		updateBean.sdCardPathLyrics = bean.sdCardPathLyrics;
		updateBean.versionCode = bean.versionCode;
		updateBean.versionCode = bean.versionCode;
		updateBean.played = bean.played;
		updateBean.musicIconPath = bean.musicIconPath;
		updateObject(updateBean, "createTime", "sdCardPath",
				"sdCardPathLyrics", "versionCode", "played", "musicIconPath");
	}

	/**
	 * The property names are passed through unchanged to limit which fields the update writes.
	 */
	public synchronized void updateMusic(MusicDBBean bean, String... properties) {
		updateObject(bean, properties);
	}

	/**
	 * The SQL info that SqlInfoBuilder.a builds from the bean is passed to the DbUtils handle, and
	 * any exception becomes a log line and a false result.
	 */
	private boolean saveObject(Object data) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.c(SqlInfoBuilder.a(db, data));
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("save error " + e.toString());
			return false;
		}
	}

	private boolean saveObjects(List<?> dataList) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			// There is one statement per element and no shared handling, so an exception partway
			// through leaves the rest of the list unsaved.
			for (Object data : dataList) {
				db.c(SqlInfoBuilder.a(db, data));
			}
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("save all error " + e.toString());
			return false;
		}
	}

	/**
	 * The property names given here select the columns that are written from data.
	 */
	private boolean updateObject(Object data, String... privperties) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.c(SqlInfoBuilder.a(db, data, privperties));
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("update error " + e.toString());
			return false;
		}
	}

	private boolean updateObjectWhere(Object obj, WhereBuilder where,
			String... properties) throws DbException {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.c(SqlInfoBuilder.a(db, obj, where, properties));
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("delete error " + e.toString());
			return false;
		}
	}

	private boolean delete(Object data) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.c(SqlInfoBuilder.c(db, data));
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("delete error " + e.toString());
			return false;
		}
	}

	/**
	 * Unlike the other helpers, this method is not synchronized, catches only DbException, and
	 * prints the stack trace instead of logging through LogManager.
	 */
	public void deleteObjects(List<?> beans) {
		try {
			DbManager.getInstance().getDbUtils().e(beans);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private boolean delete(Class<?> clazz, WhereBuilder where) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.c(SqlInfoBuilder.a(db, clazz, where));
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("delete error " + e.toString());
			return false;
		}
	}

	/**
	 * Returns false instead of throwing when the statement fails.
	 */
	private boolean execNonQuery(String sql) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			db.a(sql);
			return true;
		} catch (Exception e) {
			LogManager.getInstance().e("exec non sql error " + e.toString());
			return false;
		}
	}

	/**
	 * Returns null on any failure; each query method checks for null before reading, so a failed
	 * query gives an empty list, or null from findMusicById.
	 */
	private Cursor rawQuery(String sql) {
		try {
			DbUtils db = DbManager.getInstance().getDbUtils();
			return db.b(sql);
		} catch (Exception e) {
			LogManager.getInstance().e("exec sql error " + e.toString());
		}
		return null;
	}
}
