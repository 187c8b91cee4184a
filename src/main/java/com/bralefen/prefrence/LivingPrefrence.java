/*
 * Stores key-value strings in a local SQLite database and keeps userid/messageid pairs in a second
 * table. Preferences live as one JSON object in a single row of living_prefrence_table with _id
 * 101: putValue loads it through loadJsonObject, adds the key and writes the whole object back,
 * and getString reads one key from it. saveMessageUser writes the message table, trimMessageUsers
 * bounds it and isMessageRead checks it. All access goes through one shared PrefrenceDBHelper, and
 * every public method except getString holds the static LOCK; getString takes it through
 * loadJsonObject.
 */
package com.bralefen.prefrence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

public class LivingPrefrence {
	
	/**
	 * Public and not final, so the database file name (this value plus ".db") is whatever it holds
	 * when the helper is first created.
	 */
	public static String DB_NAME = "living_prefrence";
	
	private static final int DB_VERSION = 100;

	private static final String PREFERENCE_TABLE = "living_prefrence_table";
	
	private static final String MESSAGE_USER_TABLE = "sysnmessageuser";

	/**
	 * Every preference lives in this one row; reads select it by this id, and writes update or
	 * replace it.
	 */
	private static final int PREFERENCE_ROW_ID = 101;

	/**
	 * Shared by all methods, so reads and read-modify-write cycles on the JSON row cannot
	 * interleave within this process.
	 */
	private static Object LOCK = new Object();

	public static void putValue(Context context, String key, String value) { 	
		synchronized (LOCK) {

			SQLiteDatabase db = null;

			db = PrefrenceDBHelper.getInstance(context).getWritableDatabase();
			// A null or empty key ends the call without writing anything.
			if (db == null || !db.isOpen() || TextUtils.isEmpty(key)) {
				return;
			}

			ContentValues cv = new ContentValues();
			// hasPreferenceRow counts any row in the table; when one exists the stored JSON is
			// merged, otherwise a new object holding only this key is written.
			if (hasPreferenceRow(db)) {
				try {
					// loadJsonObject takes LOCK again, which Java monitors allow for the thread
					// that already holds it; if it returns null, the put throws and the catch
					// drops this write.
					JSONObject json = loadJsonObject(context);
					json.put(key, value);
					cv.put("jsonvalue", json.toString());
				}catch(Throwable e){
					return;
				}
				
				String where = "_id=" + Integer.valueOf(PREFERENCE_ROW_ID).toString();
				
				// Up to API 15 this polls every 20 ms until the database reports no lock before
				// writing.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
						try {
							Thread.sleep(20);
						} catch (Throwable e) {

						}
					}
				}
				
				db.update(PREFERENCE_TABLE, cv, where, null);

			} else {
				try {
					cv.put("_id", Integer.valueOf(PREFERENCE_ROW_ID));
					JSONObject json = new JSONObject();
					json.put(key, value);
					cv.put("jsonvalue", json.toString());
				}catch(Throwable e){
					return;
				}
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
						try {
							Thread.sleep(20);
						} catch (Throwable e) {

						}
					}
				}
				// replace inserts row 101, or overwrites it when that id already exists.
				db.replace(PREFERENCE_TABLE, null, cv);
			}
		}

	}// putValue

	public static void clearPreferences(Context context) {
		synchronized (LOCK) {
			SQLiteDatabase db = PrefrenceDBHelper.getInstance(context).getWritableDatabase();
			if (db != null && db.isOpen()) {
				// Removes the JSON row itself, so the next putValue takes the insert branch; the
				// message table is left as it is.
				db.delete(PREFERENCE_TABLE, null, null);
			}
		}
	}// clearPreferences

	public static String getString(Context context, String key) { 		
		JSONObject json = loadJsonObject(context);
		// A missing key, a closed database or an unreadable row all return "" rather than null, so
		// callers cannot tell an absent key from a stored empty value.
		if (json != null && json.has(key)) {
			try {
				return json.getString(key);
			} catch (Exception e) {
			}
		}
		return "";
	}// getString
	
	public static boolean isMessageRead(Context context, String useid, String messageid){
		synchronized (LOCK) {
			SQLiteDatabase db = null;
			db = PrefrenceDBHelper.getInstance(context).getReadableDatabase();			
			if (db == null || !db.isOpen()) {
				return false;
			}
			// String.valueOf turns a null id into the text "null" rather than binding a null
			// argument.
			Cursor cursor = db.query(MESSAGE_USER_TABLE, null, "userid = ? and messageid = ?",
					new String[] { String.valueOf(useid), String.valueOf(messageid) }, null, null, "_id ASC");	
			int count = cursor.getCount();
			cursor.close();
			if(count > 0){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public static void trimMessageUsers(Context context, String useid, String messageid){
		synchronized (LOCK) {
			SQLiteDatabase db = PrefrenceDBHelper.getInstance(context).getWritableDatabase();
		
			// Once a user has more than 100 rows, every row for that user is deleted in one step:
			// 101 rows all go, while 100 rows are kept.
			int maxbuffer = 100;
			
			Cursor cursor = db.rawQuery("select count(*) as count "+ " from "+ MESSAGE_USER_TABLE + " where userid= ?",
					new String[] { String.valueOf(useid) });		
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getInt(0) > maxbuffer) {
						String where = "userid = ?" ;
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
								try {
									Thread.sleep(20);
								} catch (Throwable e) {
		
								}
							}
						}		
					
						db.delete(MESSAGE_USER_TABLE, where, new String[] { String.valueOf(useid) });
					}
				} finally {
					cursor.close();
				}
			}
		}

	}
	
	public static void saveMessageUser(Context context, String userid, String messageid) { 	
		
		synchronized (LOCK) {
			SQLiteDatabase db = null;

			db = PrefrenceDBHelper.getInstance(context).getWritableDatabase();
			if (db == null || !db.isOpen()) {
				return;
			}

			ContentValues cv = new ContentValues();
			cv.put("messageid", messageid);
			cv.put("userid", userid);
			// Rows are matched by userid alone, so a user who already has rows gets all of them
			// overwritten with the new messageid; only a user with no rows gets an insert.
			String where = "userid = ?";
			String[] whereArgs = new String[] { String.valueOf(userid) };

			Cursor cursor = db.query(MESSAGE_USER_TABLE, null, where, whereArgs, null, null, "_id ASC");
			int count = cursor.getCount();
			cursor.close();
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
					try {
						Thread.sleep(20);
					} catch (Throwable e) {

					}
				}
			}

			if (count > 0) {
				db.update(MESSAGE_USER_TABLE, cv, where, whereArgs);
			} else {
				db.insert(MESSAGE_USER_TABLE, null, cv);
			}		
		}
		
		
	}
	
	public static JSONObject loadJsonObject(Context context) {
		synchronized (LOCK) {
			String jsonStr = "";
			JSONObject json = null;
			SQLiteDatabase db = null;

			db = PrefrenceDBHelper.getInstance(context).getReadableDatabase();
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query(PREFERENCE_TABLE, null, "_id=" + PREFERENCE_ROW_ID, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("jsonvalue");
					if (index >= 0 && index < cursor.getColumnCount()) {
						jsonStr = cursor.getString(index);
					}
					cursor.close();
				} else {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				return null;
			}

			// Text that is not a JSON object, including the empty text left when no row exists,
			// makes the constructor throw, so null is returned.
			try {
				json = new JSONObject(jsonStr);
			} catch (Exception e) {
			}

			return json;
		}// synchronized
	}// loadJsonObject
	
	private static boolean hasPreferenceRow(SQLiteDatabase db) {
		// Any row counts here; its id is not checked.
		Cursor cursor = db.query(PREFERENCE_TABLE, null, null, null, null, null, "_id ASC");

		int count = cursor.getCount();
		cursor.close();

		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}// hasPreferenceRow
	
	public static class PrefrenceDBHelper extends SQLiteOpenHelper {
		private static PrefrenceDBHelper instance;

		public PrefrenceDBHelper(Context context) {
			super(context, DB_NAME +".db", null, DB_VERSION);

		}

		/**
		 * Creates one helper for the whole process from the first context passed in; later
		 * contexts are ignored.
		 */
		protected synchronized static PrefrenceDBHelper getInstance(Context context) {
			if (instance == null) {
				instance = new PrefrenceDBHelper(context);
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables use an autoincrement _id, but the preference code always writes id 101
			// explicitly.
			db.execSQL("CREATE TABLE IF NOT EXISTS living_prefrence_table(_id integer primary key autoincrement," + "jsonvalue varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS sysnmessageuser(_id integer primary key autoincrement," +
					"userid integer, messageid var  );");
		}

		/**
		 * Empty, so raising DB_VERSION leaves the existing tables and data unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
