package com.bralefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's message store: one database a user, opened by {@link #init(String)} when the
 * main screen starts. Each row class is a table of its own name; a conversation's rows may stand in
 * a table named for that conversation.
 */
public class MessageDbManager {

	private static final String TAG = "MessageDbManager";
	private static MessageDbManager instance = null;
	private SQLiteDatabase db;
	private String uid;

	public static synchronized MessageDbManager getInstance() {
		if (instance == null) {
			instance = new MessageDbManager();
		}
		return instance;
	}

	/** Opens the database of the given user, closing the one of the user before. */
	public synchronized void init(String uid) {
		if (TextUtils.isEmpty(uid) || (db != null && uid.equals(this.uid))) {
			return;
		}
		if (db != null) {
			db.close();
		}
		this.uid = uid;
		db = AppEnvLite.getContext().openOrCreateDatabase("message_" + uid + ".db", Context.MODE_PRIVATE, null);
	}

	public void saveNotifyMessage(NotifyMessage msg) {
		insert(msg);
	}

	/** Adds the entity as a new row of its class's table, made on first use. */
	public synchronized void insert(Object entity) {
		if (entity != null) {
			insert(Table.get(entity.getClass()).name, entity);
		}
	}

	/** Adds the entity as a new row of the named table, made with its class's columns on first use. */
	public synchronized void insert(String tableName, Object entity) {
		if (db == null || entity == null) {
			return;
		}
		Table table = Table.get(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : table.columns) {
				if (field == table.id && table.isAutoId() && table.idUnset(entity)) {
					continue;
				}
				Object value = Table.value(entity, field);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof byte[]) {
					values.put(field.getName(), (byte[]) value);
				} else if (value instanceof Number) {
					values.put(field.getName(), value instanceof Float || value instanceof Double
							? (Double) ((Number) value).doubleValue() : (Long) ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			String name = '"' + tableName.replace("\"", "") + '"';
			db.execSQL(table.createSql().replace('"' + table.name + '"', name));
			db.insert(name, null, values);
		} catch (Exception e) {
			LivingLog.e(TAG, "insert " + tableName + " failed: " + e);
		}
	}

	/** Drops the named table's rows that match the where clause, its ? taking the values. */
	public synchronized void delete(String tableName, String where, String... values) {
		if (db == null) {
			return;
		}
		try {
			db.delete('"' + tableName.replace("\"", "") + '"', where, values);
		} catch (Exception e) {
			// a conversation with no stored rows has no table yet
			LivingLog.e(TAG, "delete " + tableName + ": " + e);
		}
	}

	/** The selector's rows read from the named table; none when that table is not there yet. */
	public synchronized <T> List<T> findAll(String tableName, Class<T> entityType, Selector selector) {
		List<T> result = new ArrayList<T>();
		if (db == null) {
			return result;
		}
		Table table = Table.get(entityType);
		SqlInfo info = selector.toSqlInfo("*");
		String sql = info.sql.replace(" FROM \"" + table.name + "\"", " FROM \"" + tableName.replace("\"", "") + "\"");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, info.getBindArgsAsStrings());
			while (cursor.moveToNext()) {
				result.add(table.read(entityType, cursor));
			}
		} catch (Exception e) {
			// a conversation with no stored rows has no table yet
			LivingLog.e(TAG, "findAll " + tableName + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
