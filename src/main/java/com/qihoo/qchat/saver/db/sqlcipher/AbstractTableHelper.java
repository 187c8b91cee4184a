/*
 * Opens a password-keyed WCDB SQLCipher database and, through the abstract getTableName(), gives
 * each subclass table-scoped delete, update, count, sum and grouped-count operations. Every
 * operation calls openDB() first, which lazily opens one writable handle into mDB and installs a
 * trace callback that logs executed SQL, busy connection pools and corruption. closeDB() runs
 * after each operation but has an empty body, so the handle stays in mDB until close() releases
 * both the helper and the handle. onCreate builds the whole schema at version 1, and failures
 * inside the operations are caught and returned as false or 0 rather than thrown.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.saver.db.IAbsTableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.database.SQLiteTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractTableHelper extends SQLiteOpenHelper implements IAbsTableHelperInterface {

    /**
     * Passed to SQLiteOpenHelper as the schema version; because onUpgrade has an empty body,
     * raising it runs no migration.
     */
    protected static int DB_VERSION = 1;
    protected static String DB_NAME_SUFFIX = "imlib.db";
    protected final String LogTag = "DBTrace";
    protected SQLiteDatabase mDB = null;
    /**
     * One cipher spec, shared by every helper instance and handed to each open.
     */
    private static final SQLiteCipherSpec cipher = new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(1);

    public AbstractTableHelper(Context context, String dbName, String password) {
        // The password is turned into bytes with the platform default charset and used as the key;
        // a null password throws here.
        super(context, dbName, password.getBytes(), cipher, null, DB_VERSION, null);
    }

    @Override
    public boolean delete(String whereClause, String[] whereArgs) {
        try {
            openDB();
            StringBuilder sqlString = new StringBuilder();
            // The where clause is appended as text, so callers must pass a non-empty condition for
            // the statement to be valid SQL.
            sqlString.append("delete from ").append(getTableName()).append(" where ").append(whereClause);

            Logger.i(LogTag, "delete args - selectionArgs:" + getArgsLog(whereArgs));

            mDB.execSQL(sqlString.toString(), whereArgs);
        } catch (Throwable e) {
            // Any failure, including a failed open, comes back only as false; true means the
            // statement ran, not that a row matched.
            return false;
        } finally {
            closeDB();
        }

        return true;
    }

    @Override
    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        try {
            openDB();
            Logger.i(LogTag, "update args - values: " + values.toString() + ", whereArgs:" + getArgsLog(whereArgs));
            // Uses the update helper, which binds values and whereArgs itself; the affected row
            // count it returns is discarded.
            mDB.update(getTableName(), values, whereClause, whereArgs);
        } catch (Throwable e) {
            return false;
        } finally {
            closeDB();
        }
        return true;
    }

    @Override
    public int queryCount(String selection, String[] selectionArgs) {
        StringBuilder sqlString = new StringBuilder();
        sqlString.append("select count(*)").append(" from ").append(getTableName()).append(" where ").append(selection);

        Cursor cursor = null;
        int count = 0;
        try {
            openDB();
            Logger.i(LogTag, "queryCount args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sqlString.toString(), selectionArgs);
            // count(*) yields a single row, so the loop just keeps that value; on any error count
            // stays 0.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable t) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return count;
    }

    @Override
    public int querySum(String feild, String selection, String[] selectionArgs) {
        StringBuilder sqlString = new StringBuilder();
        // The column name is spliced into the SQL text, not bound. Example: feild unReadCount and
        // selection chatType=? give "select sum(unReadCount) as sum from <table> where
        // chatType=?".
        sqlString.append("select sum(").append(feild).append(") as sum");
        sqlString.append(" from ").append(getTableName()).append(" where ").append(selection);

        Cursor cursor = null;
        int count = 0;
        try {
            openDB();
            Logger.i(LogTag, "querySum args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sqlString.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                // A single aggregate row is expected; errors are swallowed and leave the result at
                // 0.
                count = cursor.getInt(0);
            }
        } catch (Throwable t) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return count;
    }

    @Override
    public HashMap<String, Integer> queryGroupCount(String selection, String[] selectionArgs, String groupBy) {
        StringBuilder sqlString = new StringBuilder();
        // The group column is both the first selected column and the group by key, so column 0
        // holds its value and column 1 its count. Example: groupBy chatType over rows 1, 1, 2
        // gives {"1"=2, "2"=1}.
        sqlString.append("select ");
        sqlString.append(groupBy);
        sqlString.append(", ").append("count(*) as cnt");
        sqlString.append(" from ").append(getTableName()).append(" where ").append(selection);
        sqlString.append(" group by ").append(groupBy);

        HashMap<String, Integer> counts = new HashMap<>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i(LogTag, "queryGroupCount args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sqlString.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                // Keys are read as strings whatever the column type, and GROUP BY yields each
                // value once, so put never overwrites an entry.
                String key = cursor.getString(0);
                int count = cursor.getInt(1);
                counts.put(key, count);
            }
        } catch (Throwable t) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        // Returns an empty map, not null, when nothing matches or the query fails.
        return counts;
    }

    protected void openDB() throws RuntimeException {
        // Reuses the open handle; since closeDB does nothing, later calls on the same helper take
        // this branch.
        if (mDB != null && mDB.isOpen()) {
            return;
        }

        // 这里getReadableDatabase或getWritableDatabase,返回的都是同一个类型,既具备读写能力的数据库
        mDB = getWritableDatabase();
        // If the returned handle is not open, no trace callback is installed.
        if (!mDB.isOpen()) {
            return;
        }

        // The callback is set on each fresh open, so every statement run through this handle is
        // logged with its type and execution time.
        mDB.setTraceCallback(new SQLiteTrace() {
            @Override
            public void onSQLExecuted(SQLiteDatabase sqLiteDatabase, String sql, int type, long time) {
                Logger.i(LogTag, "onSQLExecuted : " + sql + ", type :" + type + ", time : " + String.valueOf(time));
            }

            @Override
            public void onConnectionObtained(SQLiteDatabase sqLiteDatabase, String s, long l, boolean b) {
            }

            @Override
            public void onConnectionPoolBusy(SQLiteDatabase sqLiteDatabase, String sql, List<String> list, String message) {
                Logger.i(LogTag, "onConnectionPoolBusy : " + sql + ", message :" + message);
            }

            @Override
            public void onDatabaseCorrupted(SQLiteDatabase sqLiteDatabase) {
                Logger.i(LogTag, "onDatabaseCorrupted ");
            }
        });

    }

    /**
     * Has no body here, so the handle opened by openDB stays in mDB between operations and is
     * released only by close().
     */
    protected void closeDB() {
    }

    protected abstract String getTableName();

    @Override
    public void close() {
        try {
            // Closes the helper's own database first, then the cached handle; errors from either
            // are ignored, and mDB is cleared so a later openDB opens a new handle.
            super.close();
        } catch (Throwable t) {

        }
        if (mDB != null) {
            try {
                if (mDB.isOpen()) {
                    mDB.close();
                }
            } catch (Throwable e) {
            }
            mDB = null;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs when the database file is first created and builds every table and index that all
        // subclasses use, not just this subclass's own table.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message (msgId INTEGER PRIMARY KEY autoincrement, " +
                "msgSvrId INTEGER default 0, type INTEGER, status INTEGER, isSend INTEGER, " +
                "isReSend INTEGER, createTime INTEGER, conversationId INTEGER, talkerId INTEGER, " +
                "content TEXT, imgPath TEXT, atUserIds TEXT default ''," +
                " readType INTEGER, chatType INTEGER, traceId TEXT, ext TEXT, " +
                "text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '');");

        // This unique index makes inserting a second message with the same talkerId,
        // conversationId and traceId fail.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX messageTalkerIdConversationIdTraceIdUniqueIndex " +
                "ON message (talkerId, conversationId, traceId);");
        sqLiteDatabase.execSQL("CREATE INDEX messageConversationIdCreateTimeMsgIdIndex ON message (conversationId, " +
                "createTime, msgId);");
        sqLiteDatabase.execSQL("CREATE INDEX messageConversationIdReadTypeIndex ON message (conversationId, readType);");
        sqLiteDatabase.execSQL("CREATE INDEX messageReadTypeIndex ON message (readType);");
        sqLiteDatabase.execSQL("CREATE INDEX messageStatusMsgIdIndex ON message (status, msgId);");
        sqLiteDatabase.execSQL("CREATE INDEX messageSvrIdIndex ON message (msgSvrId);");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS rconversation (_id INTEGER PRIMARY KEY autoincrement, " +
                "conversationId INTEGER, msgCount INTEGER default 0, unReadCount INTEGER default 0, " +
                "chatType INTEGER default 0, status INTEGER default 0, isSend INTEGER default 0, " +
                "conversationTime INTEGER default 0, content TEXT default '', msgType INTEGER, " +
                "conversationType INTEGER default 0, editingMsg TEXT default '', atCount INTEGER default 0, " +
                "sightTime INTEGER default 0, lastMsgTime INTEGER default 0," +
                "text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '');");

        sqLiteDatabase.execSQL("CREATE INDEX conversationLastMsgTimeIndex ON rconversation " +
                "(lastMsgTime);");

        sqLiteDatabase.execSQL("CREATE INDEX conversationIdAndConversationType ON rconversation " +
                "(conversationId, conversationType);");


        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bizUser (userId INTEGER PRIMARY KEY, username TEXT default '', " +
                "nickname TEXT, nicknamePY TEXT, nicknamePYFull TEXT, remark TEXT default '', remarkPY TEXT default '', remarkPYFull TEXT default '', " +
                "avatarUrl TEXT, avatarBigUrl TEXT, lastModifiedTime INTEGER, extInfo TEXT default ''," +
                " reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bizGroup (groupId INTEGER PRIMARY KEY, groupName TEXT, " +
                "ownerId INTEGER, avatarUrl TEXT default '', groupNotice TEXT default '', isTop INTEGER default 0," +
                " topTime INTEGER default 0, isNotDisturb INTEGER default 0, lastModifiedTime INTEGER, " +
                "memberVersion INTEGER, memberTotal INTEGER, groupStatus INTEGER default 1, extInfo TEXT default ''," +
                " reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");

        sqLiteDatabase.execSQL("CREATE INDEX bizGroupIsTopIndex ON bizGroup (isTop);");
        sqLiteDatabase.execSQL("CREATE INDEX bizGroupStatusIndex ON bizGroup (groupStatus);");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bizGroupMember (_id INTEGER PRIMARY KEY autoincrement," +
                " groupId INTEGER, userId INTEGER, joinTime INTEGER, extInfo TEXT default ''," +
                " reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");

        // A user can appear in a group only once; inserting a duplicate (groupId, userId) fails on
        // this index.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX bizGroupMemberGroupIdUserIdUniqueIndex " +
                "ON bizGroupMember (groupId, userId)");
        sqLiteDatabase.execSQL("CREATE INDEX bizGroupMemberGroupIdJoinTimeIndex ON bizGroupMember (groupId, joinTime);");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bizConfig (_id INTEGER PRIMARY KEY autoincrement," +
                " text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '',"
                + " int1 INTEGER, int2 INTEGER, int3 INTEGER, int4 INTEGER, type INTEGER);");

        sqLiteDatabase.execSQL("CREATE INDEX bizConfigTypeIndex ON bizConfig (type);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * Formats arguments for logging only. Example: {"5","1"} gives "[5, 1]", and null gives null.
     */
    protected String getArgsLog(String[] args) {
        if (args == null) {
            return null;
        }
        try {
            return Arrays.asList(args).toString();
        } catch (Throwable throwable) {
        }
        return null;
    }

}
