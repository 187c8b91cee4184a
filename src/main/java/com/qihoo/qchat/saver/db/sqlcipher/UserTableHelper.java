/*
 * Reads and writes BizUser rows in the user table on the shared per-user database through the
 * WCDB-backed mDB handle from AbstractTableHelper. genContentValues maps a user to columns,
 * encoding the nickname. genBizUser maps a cursor row back, decoding it. Every public operation
 * opens the database, does its work and closes it in finally, so calls do not keep the connection
 * open between them.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserTableHelper extends AbstractTableHelper implements ITableHelperInterface<BizUser> {

    public static final String FEILD_USER_ID = "userId";
    public static final String FEILD_USERNAME = "username";
    public static final String FEILD_NICKNAME = "nickname";
    public static final String FEILD_NICKNAME_PY = "nicknamePY";
    public static final String FEILD_NICKNAME_PY_FULL = "nicknamePYFull";
    public static final String FEILD_AVATAR_URL = "avatarUrl";
    public static final String FEILD_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String FEILD_EXT_INFO = "extInfo";

    /**
     * A ready-made where clause for query, delete or update that needs exactly one argument, the
     * user ID.
     */
    public static final String CONDITION_USER_ID = FEILD_USER_ID + "=?";

    public UserTableHelper(Context context, String DBName, String password) {
        super(context, DBName, password);
    }

    /**
     * Callers must call openDB() first. insertOrThrow throws instead of returning -1, so each
     * caller decides what a failure means.
     */
    private long insertOne(BizUser bizUser) {
        return mDB.insertOrThrow(getTableName(), null, genContentValues(bizUser));
    }

    /**
     * The nickname is stored encoded and decoded again in genBizUser. Pinyin fields, ext info and
     * a time that is not positive are left out rather than stored, so those columns keep whatever
     * the insert or update leaves there.
     */
    public static ContentValues genContentValues(BizUser user){
        ContentValues values = new ContentValues();
        values.put(FEILD_USER_ID, user.getUserId());
        values.put(FEILD_NICKNAME, CommonUtils.nicknameEncode(user.getNickname()));
        values.put(FEILD_AVATAR_URL, user.getAvatarUrl());
        if(user.getNicknamePY() != null){
            values.put(FEILD_NICKNAME_PY, user.getNicknamePY());
        }
        if(user.getNicknamePYFull() != null){
            values.put(FEILD_NICKNAME_PY_FULL, user.getNicknamePYFull());
        }
        if(user.getLastModifiedTime()>0){
            values.put(FEILD_LAST_MODIFIED_TIME, user.getLastModifiedTime());
        }
        if (user.getUserExtInfo() != null){
            values.put(FEILD_EXT_INFO, user.getUserExtInfoJson());
        }
        return values;
    }

    /**
     * Returns the new row ID, or -1 on any failure, with the exception logged.
     */
    @Override
    public long insert(BizUser data) {
        try {
            openDB();
            return insertOne(data);
        }catch (Throwable t){
            Logger.i("DBTrace", "insert error:" + t);
        }finally {
            closeDB();
        }
        return -1;
    }

    @Override
    public List<BizUser> insertList(List<BizUser> list) {
        try {
            openDB();
            // All rows go into one transaction, and a failed row is skipped silently, so the
            // remaining rows are still committed.
            mDB.beginTransaction();
            for (BizUser msg :
                    list) {
                try {
                    insertOne(msg);
                }catch (Throwable t){
                }
            }
            // The transaction is marked successful even if some rows failed, and the method always
            // returns null.
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }catch (Throwable t){

        }finally {
            closeDB();
        }
        return null;
    }

    @Override
    public List<BizUser> query(final String where, final String[] whereArgs) {
        // The where clause is concatenated as-is and must not be empty. For example,
        // CONDITION_USER_ID with {"42"} becomes "select * from <table> where userId=?", and the 42
        // is bound by rawQuery.
        String sql = "select * from " + getTableName() + " where " + where;
        Cursor cursor = null;
        List<BizUser> msgList = new ArrayList<BizUser>();
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(whereArgs));
            cursor = mDB.rawQuery(sql, whereArgs);
            BizUser user = null;
            while (cursor.moveToNext()) {
                user = genBizUser(cursor);
                if(user != null){
                    msgList.add(user);
                }
            }
        }catch (Throwable t){
            Logger.i("DBTrace", "query error:" + t);
        }finally {
            // The cursor is closed before closeDB so no open cursor is left on a closed handle.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            closeDB();
        }
        return msgList;
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.bizUser.toString();
    }

    private BizUser genBizUser(Cursor cursor){
        if(cursor == null){
            return null;
        }
        // getColumnIndexOrThrow throws if a column is missing from the result. query catches that
        // and stops reading rows.
        long user_id = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_USER_ID));
        String nickname_en = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_NICKNAME));
        String nickname_py = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_NICKNAME_PY));
        String nickname_py_full = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_NICKNAME_PY_FULL));
        String avatar_url = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_AVATAR_URL));
        String ext_info = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT_INFO));
        long lmtime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_LAST_MODIFIED_TIME));
        String nickname = CommonUtils.nicknameDecode(nickname_en);

        BizUser user = new BizUser(user_id, nickname, avatar_url, lmtime);
        user.setNicknamePY(nickname_py);
        user.setNicknamePYFull(nickname_py_full);

        // An ext info object is always attached and holds the raw stored JSON string, even when
        // that column is null.
        BizUserExtInfo extInfo = new BizUserExtInfo();
        extInfo.setOriginJsonStr(ext_info);
        user.setUserExtInfo(extInfo);
        return user;
    }
}
