/*
 * Persists groups in the bizGroup table and reads them back as QHGroup objects. genContentValues
 * turns a group into column values, writing the status, pin and do-not-disturb columns only when
 * the group holds an explicit value for them. insert and insertList store those values between
 * openDB and closeDB, the list version inside one transaction. query runs a plain SELECT with the
 * caller's where-clause and maps each row through genGroup, which reverses the integer-to-boolean
 * conversions done on write.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GroupTableHelper extends AbstractTableHelper implements ITableHelperInterface<QHGroup> {


    public static final String FEILD_GROUP_ID = "groupId";
    public static final String FEILD_GROUP_NAME = "groupName";
    public static final String FEILD_OWNER_ID = "ownerId";
    public static final String FEILD_AVATAR_URL = "avatarUrl";
    public static final String FEILD_GROUP_NOTICE = "groupNotice";
    public static final String FEILD_IS_TOP = "isTop";
    public static final String FEILD_TOP_TIME = "topTime";
    public static final String FEILD_IS_NOT_DISTURB = "isNotDisturb";
    public static final String FEILD_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String FEILD_MEMBER_VERSION = "memberVersion";
    public static final String FEILD_MEMBER_TOTAL = "memberTotal";
    public static final String FEILD_EXT_INFO = "extInfo";
    public static final String FEILD_GROUP_STATUS = "groupStatus";


    /**
     * Order fragment that puts pinned groups (the larger isTop value) first.
     */
    public static final String ORDER_TOP_DESC = FEILD_IS_TOP + " desc";

    public static final String CONDITION_GROUP_ID = FEILD_GROUP_ID + "=?";
    /**
     * Takes two status values as args and matches groups in either of them.
     */
    public static final String CONDITION_ALL_GROUP = FEILD_GROUP_STATUS + " in (?,?)";
    public static final String CONDITION_GROUP_STATUS = FEILD_GROUP_STATUS + "=?";


    public GroupTableHelper(Context context, String dbName, String password) {
        super(context, dbName, password);
    }

    @SuppressWarnings("UnusedReturnValue")
    private long insertOne(QHGroup group) {
        ContentValues initialValues = genContentValues(group);
        return mDB.insertOrThrow(getTableName(), null, initialValues);
    }

    /**
     * Shared by insert and insertList; being public and static, it needs no open database.
     */
    public static ContentValues genContentValues(QHGroup group) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FEILD_GROUP_ID, group.getId());
        initialValues.put(FEILD_GROUP_NAME, group.getGroupName());
        initialValues.put(FEILD_OWNER_ID, group.getOwnerId());
        initialValues.put(FEILD_AVATAR_URL, group.getAvatar());
        initialValues.put(FEILD_GROUP_NOTICE, group.getGroupNotice());
        initialValues.put(FEILD_LAST_MODIFIED_TIME, group.getLastModifiedTime());
        initialValues.put(FEILD_MEMBER_VERSION, group.getMemberVersion());
        initialValues.put(FEILD_MEMBER_TOTAL, group.getMemberTotal());
        initialValues.put(FEILD_EXT_INFO, group.getExtInfo());
        // A DEFAULT status is left out of the values, so the groupStatus column is not written for
        // such a group.
        if(QHGroup.GroupStatus.DEFAULT != group.getGroupStatus()) {
            int status = group.getGroupStatus().getValue();
            initialValues.put(FEILD_GROUP_STATUS, status);
        }
        // A value of -1 marks the pin state as unset: then neither isTop nor topTime is written.
        // Any other value is stored as it is.
        int topValue = group.getTopOriginValue();
        if (-1 != topValue) {
            initialValues.put(FEILD_IS_TOP, topValue);
            /*
             取消置顶时，设置 置顶时间为 0
             */
            long topTime = group.getTopTime();
            // Unpinning clears the time: with topValue equal to bool2int(false) and a group
            // topTime of 1500, the row gets topTime 0, while a pinned group keeps its own time.
            if (CommonUtils.bool2int(false) == topValue) {
                topTime = 0L;
            }
            initialValues.put(FEILD_TOP_TIME, topTime);
        }
        int notDisturbValue = group.getNotDisturbOriginValue();
        // Same -1 convention as the pin value: an unset do-not-disturb state leaves the column
        // out.
        if (-1 != notDisturbValue) {
            initialValues.put(FEILD_IS_NOT_DISTURB, notDisturbValue);
        }

        return initialValues;
    }

    @Override
    public long insert(QHGroup group) {
        try {
            openDB();
            return insertOne(group);
        } catch (Throwable e) {
            Logger.i("DBTrace", "insert error:" + e);
        } finally {
            closeDB();
        }

        return -1;
    }

    @Override
    public List<QHGroup> insertList(List<QHGroup> groups) {
        try {
            openDB();
            mDB.beginTransaction();
            // The per-row catch lets the loop skip a group that fails to insert while the others
            // still commit with the transaction.
            for(QHGroup group: groups) {
                try {
                    insertOne(group);
                }  catch (Throwable e) {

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
    public List<QHGroup> query(String condition, String[] args) {
        String sql = "select * from " + getTableName() + " where " + condition;
        List<QHGroup> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            cursor = mDB.rawQuery(sql, args);
            QHGroup group;
            while (cursor.moveToNext()) {
                group = genGroup(cursor);
                if (group != null) {
                    result.add(group);
                }
            }
        } catch (Throwable e) {
            Logger.i("DBTrace", "query error - " + e);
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
        return IDBManagerInterface.TableName.bizGroup.toString();
    }

    /**
     * Maps one cursor row to a QHGroup; every column comes from bizGroup alone, since this query
     * has no join.
     */
    private QHGroup genGroup(Cursor cursor) {
        QHGroup group = null;
        if (cursor == null) {
            return group;
        }
        long groupId = cursor.getLong(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_GROUP_ID));
        String groupName = cursor.getString(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_GROUP_NAME));
        long ownerId = cursor.getLong(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_OWNER_ID));
        String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_AVATAR_URL));
        String groupNotice = cursor.getString(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_GROUP_NOTICE));
        // isTop and isNotDisturb are stored as integers and turned back into booleans through
        // int2bool; a NULL column reads as 0.
        int topValue = cursor.getInt(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_IS_TOP));
        // 置顶时间
        long topTime = cursor.getLong(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_TOP_TIME));
        int notDisturbValue = cursor.getInt(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_IS_NOT_DISTURB));
        long lastModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_LAST_MODIFIED_TIME));
        long memberVersion = cursor.getLong(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_MEMBER_VERSION));
        int memberTotal = cursor.getInt(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_MEMBER_TOTAL));
        String extInfo = cursor.getString(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_EXT_INFO));
        group = new QHGroup();
        group.setId(groupId);
        group.setGroupName(groupName);
        group.setOwnerId(ownerId);
        group.setAvatar(avatarUrl);
        group.setGroupNotice(groupNotice);
        group.setIsTop(CommonUtils.int2bool(topValue));
        group.setTopTime(topTime);
        group.setIsNotDisturb(CommonUtils.int2bool(notDisturbValue));
        group.setLastModifiedTime(lastModifiedTime);
        group.setMemberVersion(memberVersion);
        group.setMemberTotal(memberTotal);
        group.setExtInfo(extInfo);
        // Status is read in its own try, so if reading or mapping it throws, the group is still
        // returned with whatever status QHGroup starts with.
        try {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(GroupTableHelper.FEILD_GROUP_STATUS));
            group.setGroupStatus(QHGroup.GroupStatus.setValue(status));
        } catch (Throwable e) {

        }

        return group;
    }
}
