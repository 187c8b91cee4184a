package com.bralefen;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteTrace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for WCDB's native database engine (libwcdb), which the host doesn't have: the group chat
 * kit's WCDB SQLiteDatabase runs the statements it is given on Android's own SQLite, which Robolectric
 * runs on the host, in the file WCDB would open (not encrypted: the kit's cipher is not applied).
 * WCDB's own SQLiteOpenHelper opens it, creates the kit's schema and keeps its version; the file
 * permissions it sets natively (WCDB's FileUtils, instrumented in robolectric.properties) are left
 * as they are.
 */
@Implements(value = SQLiteDatabase.class, isInAndroidSdk = false)
public class WcdbOnAndroidSqlite {

    @RealObject
    private SQLiteDatabase real;

    private android.database.sqlite.SQLiteDatabase db;

    @Implementation
    protected void open(byte[] password, SQLiteCipherSpec cipher, int poolSize) {
        db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(real.getPath(), null);
    }

    @Implementation
    protected void onAllReferencesReleased() {
        db.close();
    }

    @Implementation
    protected boolean isOpen() {
        return db != null && db.isOpen();
    }

    @Implementation
    protected boolean isReadOnly() {
        return db.isReadOnly();
    }

    @Implementation
    protected int getVersion() {
        return db.getVersion();
    }

    @Implementation
    protected void setVersion(int version) {
        db.setVersion(version);
    }

    @Implementation
    protected void beginTransaction() {
        db.beginTransaction();
    }

    @Implementation
    protected void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Implementation
    protected void endTransaction() {
        db.endTransaction();
    }

    @Implementation
    protected void execSQL(String sql) {
        db.execSQL(sql);
    }

    @Implementation
    protected void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    @Implementation
    protected Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(selectionArgs[i]);
            }
        }
        return new WcdbCursor(db.rawQuery(sql, args));
    }

    @Implementation
    protected long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    @Implementation
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /** WCDB's statement trace comes from its native engine: nothing is traced here. */
    @Implementation
    protected void setTraceCallback(SQLiteTrace callback) {
    }

    /** Android's cursor, as the WCDB cursor type the kit reads. */
    private static class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
