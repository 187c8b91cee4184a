/*
 * Stores group memberships in the bizGroupMember table and reads them back joined with the bizUser
 * table, so each returned QHGroupMember carries that user's nickname, avatar and ext info. Writes
 * go through genContentValues and then insertOne, always inside an openDB/closeDB pair; insertList
 * wraps many inserts in a single transaction. query builds a left-join SELECT from the caller's
 * where-clause and turns each cursor row into a member with genGroupMember, dropping rows that
 * lack a usable user.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberTableHelper extends AbstractTableHelper implements ITableHelperInterface<QHGroupMember> {

    public static final String FEILD_GROUP_ID = "groupId";
    public static final String FEILD_USER_ID = "userId";
    public static final String FEILD_JOIN_TIME = "joinTime";
    public static final String FEILD_EXT_INFO = "extInfo";


    /**
     * Where-clause with a single placeholder for query; pass the group id as the only element of
     * args.
     */
    public static final String CONDITION_GROUP_ID = FEILD_GROUP_ID + "=?";

    public GroupMemberTableHelper(Context context, String dbName, String password) {
        super(context, dbName, password);
    }

    @SuppressWarnings("UnusedReturnValue")
    private long insertOne(QHGroupMember groupMember) {
        ContentValues initialValues = genContentValues(groupMember);
        return mDB.insertOrThrow(getTableName(), null, initialValues);
    }

    /**
     * Public and static, so values can be built without a helper instance; only the four member
     * columns are set, never a row id.
     */
    public static ContentValues genContentValues(QHGroupMember groupMember) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FEILD_GROUP_ID, groupMember.getGroupId());
        initialValues.put(FEILD_USER_ID, groupMember.getUserId());
        initialValues.put(FEILD_JOIN_TIME, groupMember.getJoinTime());
        initialValues.put(FEILD_EXT_INFO, groupMember.getExtInfo());
        return initialValues;
    }

    @Override
    public long insert(QHGroupMember groupMember) {
        try {
            openDB();
            return insertOne(groupMember);
        } catch (Throwable e) {
            Logger.i("DBTrace", "insert error:" + e);
        } finally {
            closeDB();
        }

        return -1;
    }

    @Override
    public List<QHGroupMember> insertList(List<QHGroupMember> groupMembers) {
        try {
            openDB();
            mDB.beginTransaction();
            // Each row has its own catch, so a member that fails to insert, for example by
            // breaking a table constraint, is skipped while the rest still commit in the same
            // transaction.
            for (QHGroupMember groupMember : groupMembers) {
                try {
                    insertOne(groupMember);
                } catch (Throwable e) {

                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {

        } finally {
            closeDB();
        }
        return null;
    }

    @Override
    public List<QHGroupMember> query(String condition, String[] args) {
        String groupMemberTable = getTableName();
        String contactTable = IDBManagerInterface.TableName.bizUser.toString();
        String sql = "select * from " + groupMemberTable + " left join " + contactTable + " on " + groupMemberTable + "." + GroupMemberTableHelper.FEILD_USER_ID + "=" +
                contactTable + ".userId" + " where " + condition;
        List<QHGroupMember> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            cursor = mDB.rawQuery(sql, args);
            QHGroupMember groupMember;
            while (cursor.moveToNext()) {
                groupMember = genGroupMember(cursor);
                if (groupMember != null) {
                    result.add(groupMember);
                }
            }
        } catch (Throwable e) {
            Logger.i("DBTrace", "query failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            closeDB();
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.bizGroupMember.toString();
    }

    private QHGroupMember genGroupMember(Cursor cursor) {
        QHGroupMember member = null;
        if (cursor == null) {
            return member;
        }
        // A NULL userId reads as 0; with that, or with an empty decoded nickname, the row has no
        // usable user and null is returned, which query then skips.
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("userId"));
        String nickName = CommonUtils.nicknameDecode(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
        if (userId <= 0 || TextUtils.isEmpty(nickName)) {
            return member;
        }
        String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatarUrl"));
        BizUser user = new BizUser();
        user.setUserId(userId);
        user.setNickname(nickName);
        user.setAvatarUrl(avatarUrl);
        // A non-empty extInfo value is kept as raw JSON on a BizUserExtInfo; an empty one leaves
        // the user without ext info.
        String extInfoJson = cursor.getString(cursor.getColumnIndexOrThrow("extInfo"));
        if (!TextUtils.isEmpty(extInfoJson)) {
            BizUserExtInfo userExtInfo = new BizUserExtInfo();
            userExtInfo.setOriginJsonStr(extInfoJson);
            user.setUserExtInfo(userExtInfo);
        }
        long groupId = cursor.getLong(cursor.getColumnIndexOrThrow(GroupMemberTableHelper.FEILD_GROUP_ID));
        long joinTime = cursor.getLong(cursor.getColumnIndexOrThrow(GroupMemberTableHelper.FEILD_JOIN_TIME));
        member = new QHGroupMember(user, groupId, joinTime);

        return member;
    }
}
