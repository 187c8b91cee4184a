package com.bralefen.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.DbManager;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowerIndex;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each user has one index table, PushFollowerIndex plus the user id. Its rows describe shard
 * tables, each holding at most MAX_ROWS_PER_TABLE beans. Old and new data go into separate shards.
 */
public class PushFollowerManager {

    private static PushFollowerManager instance;

    public static final int MAX_ROWS_PER_TABLE = 100;

    /**
     * A zero-length array used only as a monitor around database calls. Cursors are read after the
     * lock is released.
     */
    public byte[] dbLock = new byte[0];

    private DbManager dbManager = DbManager.getInstance();

    private PushFollowerManager() {
        createIndexTable();
    }

    public static PushFollowerManager getInstance() {
        synchronized (PushFollowerManager.class) {
            if (instance == null) instance = new PushFollowerManager();
        }
        return instance;
    }

    /**
     * Table names depend on the current user id, so the index table is ensured on every insert.
     * The bean goes into the newest open shard, or a new one.
     */
    public void insertBean(PushFollowerBean pushFollowerBean, boolean isOldData) {
        createIndexTable();
        PushFollowerIndex index = findOpenIndex(isOldData);
        if (index != null) {
            // 可以插入有限的index
            index = updateIndex(index, pushFollowerBean);
        } else {
            index = createIndex(pushFollowerBean, isOldData);
        }
        createBeanTable(index.tableName);
        synchronized (dbLock) {
            dbManager.getDbUtils().getDatabase().insert(index.tableName, null, beanToValues
                    (pushFollowerBean));
        }
    }

    /**
     * One transaction so the whole batch commits together.
     */
    public void insertBeans(List<PushFollowerBean> pushFollowerBeans, boolean isOldData) {
        dbManager.getDbUtils().getDatabase().beginTransaction();
        for (PushFollowerBean pushFollowerBean : pushFollowerBeans) {
            insertBean(pushFollowerBean, isOldData);
        }
        dbManager.getDbUtils().getDatabase().setTransactionSuccessful();
        dbManager.getDbUtils().getDatabase().endTransaction();
    }

    private PushFollowerIndex updateIndex(PushFollowerIndex index,
                                          PushFollowerBean pushFollowerBean) {
        // A shard becomes full at exactly MAX_ROWS_PER_TABLE; endTime is set only then. An endTime
        // of 0 means the shard is still open.
        index.count++;
        if (!pushFollowerBean.isRead())
            index.unreadCount++;
        if (index.count == MAX_ROWS_PER_TABLE) {
            index.endTime = pushFollowerBean.mTime;
        }
        String[] whereArgs = {index.tableName};
        synchronized (dbLock) {
            dbManager.getDbUtils().getDatabase().update(indexTableName(), indexToValues(index),
                    "tableName=?", whereArgs);
        }
        return index;
    }

    /**
     * A new shard starts with this bean, so startTime is its mTime.
     */
    private PushFollowerIndex createIndex(PushFollowerBean pushFollowerBean, boolean isOldData) {
        PushFollowerIndex index = new PushFollowerIndex();
        index.count = 1;
        index.startTime = pushFollowerBean.mTime;
        index.tableName = tableNameFor(pushFollowerBean);
        index.unreadCount = pushFollowerBean.isRead() ? 0 : 1;
        index.isOldData = isOldData ? 1 : 0;
        synchronized (dbLock) {
            dbManager.getDbUtils().getDatabase().insert(indexTableName(), null, indexToValues
                    (index));
        }
        return index;
    }

    /**
     * Named from the bean class, the user id and the first bean's mTime. A shard starting at the
     * same mTime reuses the existing table through "if not exists".
     */
    private String tableNameFor(PushFollowerBean pushFollowerBean) {
        return pushFollowerBean.getClass().getSimpleName() + UserUtils
                .getUserId() + pushFollowerBean
                .mTime;
    }

    private String indexTableName() {
        return PushFollowerIndex.class.getSimpleName() + UserUtils
                .getUserId();
    }

    private ContentValues beanToValues(PushFollowerBean bean) {
        ContentValues values = new ContentValues();
        values.put("mnID", bean.mnID);
        values.put("userJson", bean.userJson);
        values.put("tag", bean.tag);
        values.put("read", bean.read);
        values.put("sendUserId", bean.sendUserId);
        values.put("del", bean.del);
        values.put("mType", bean.mType);
        values.put("mTitle", bean.mTitle);
        values.put("batchid", bean.batchid);
        values.put("mTime", bean.mTime);
        values.put("creatime", bean.creatime);
        values.put("fromin", bean.fromin);
        values.put("receiverId", bean.receiverId);
        values.put("mTraceid", bean.mTraceid);
        values.put("liveid", bean.liveid);
        values.put("selfId", bean.selfId);
        values.put("mText", bean.mText);
        return values;
    }

    private ContentValues indexToValues(PushFollowerIndex index) {
        ContentValues values = new ContentValues();
        values.put("count", index.count);
        values.put("startTime", index.startTime);
        values.put("endTime", index.endTime);
        values.put("tableName", index.tableName);
        values.put("unreadCount", index.unreadCount);
        values.put("isOldData", index.isOldData);
        return values;
    }

    /**
     * Newest shard by startTime with the same old-data flag and fewer than MAX_ROWS_PER_TABLE
     * rows, or null.
     */
    private PushFollowerIndex findOpenIndex(boolean isOldData) {
        String sql = "select * from "
                + indexTableName()
                + " where " + "isOldData" + " = " + (isOldData ? 1 : 0) + " and "
                + "count" + "<" + MAX_ROWS_PER_TABLE
                + " order by " + "startTime"
                + " desc" + " limit 1";
        PushFollowerIndex result = null;
        Cursor cursor = null;
        synchronized (dbLock) {
            cursor = dbManager.query(sql);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursorToIndex(cursor);
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    private PushFollowerIndex cursorToIndex(Cursor cursor) {
        PushFollowerIndex result;
        result = new PushFollowerIndex();
        result.count = cursor.getInt(cursor.getColumnIndex("count"));
        result.startTime = cursor.getLong(cursor.getColumnIndex
                ("startTime"));
        result.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
        result.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
        result.tableName = cursor.getString(cursor.getColumnIndex("tableName"));
        result.isOldData = cursor.getInt(cursor.getColumnIndex("isOldData"));
        return result;
    }

    private void createIndexTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ")
                .append(indexTableName())
                .append(" ").append("(")
                .append("_id").append(" integer PRIMARY KEY AUTOINCREMENT NOT NULL")
                .append(",").append("count").append(" integer")
                .append(",").append("startTime").append(" integer")
                .append(",").append("endTime").append(" integer")
                .append(",").append("isOldData").append(" integer")
                .append(",").append("tableName").append(" text")
                .append(",").append("unreadCount").append(" integer")
                .append(")");
        String sql = sb.toString();
        try {
            synchronized (dbLock) {
                dbManager.execSql(sql);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private void createBeanTable(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ")
                .append(tableName)
                .append(" ").append("(")
                .append("_id").append(" integer PRIMARY KEY AUTOINCREMENT NOT NULL")
                .append(",").append("mnID").append(" INTEGER")
                .append(",").append("userJson").append(" TEXT")
                .append(",").append("tag").append(" TEXT")
                .append(",").append("read").append(" INTEGER")
                .append(",").append("sendUserId").append(" TEXT")
                .append(",").append("del").append(" INTEGER")
                .append(",").append("mType").append(" INTEGER")
                .append(",").append("mTitle").append(" TEXT")
                .append(",").append("batchid").append(" TEXT")
                .append(",").append("mTime").append(" INTEGER")
                .append(",").append("creatime").append(" TEXT")
                .append(",").append("fromin").append(" TEXT")
                .append(",").append("receiverId").append(" TEXT")
                .append(",").append("mTraceid").append(" TEXT")
                .append(",").append("liveid").append(" TEXT")
                .append(",").append("selfId").append(" TEXT")
                .append(",").append("mText").append(" TEXT")
                .append(")");
        String sql = sb.toString();
        try {
            synchronized (dbLock) {
                dbManager.execSql(sql);
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Newest shard first. Returns an empty list when this user has no index table yet.
     */
    private List<PushFollowerIndex> listIndexes() {
        List<PushFollowerIndex> result = new ArrayList<>();
        if (tableExists(indexTableName())) {
            String sql = "select * from " + indexTableName()
                    + " order by " + "startTime" + " desc";
            Cursor cursor = null;
            synchronized (dbLock) {
                cursor = dbManager.query(sql);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PushFollowerIndex index = cursorToIndex(cursor);
                        result.add(index);
                    } while (cursor.moveToNext());
                }
                IOUtils.closeQuietly(cursor);
            }
        }
        return result;
    }

    private List<PushFollowerBean> queryLatestBeans(PushFollowerIndex index,
                                                    int count) {
        List<PushFollowerBean> result = new ArrayList<>();
        String sql = "select * from " + index.tableName
                + " order by " + "mTime" + " desc" + " limit " + count;
        Cursor cursor = null;
        synchronized (dbLock) {
            cursor = dbManager.query(sql);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PushFollowerBean user = cursorToBean(cursor);
                    result.add(user);
                } while (cursor.moveToNext());
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    private List<PushFollowerBean> queryBeansBefore(PushFollowerIndex index,
                                                    long time, int count) {
        List<PushFollowerBean> result = new ArrayList<>();
        String sql = "select * from " + index.tableName
                + " where " + "mTime" + " < " + time + " order by " + "mTime"
                + " desc"
                + " limit " + count;
        Cursor cursor = null;
        synchronized (dbLock) {
            cursor = dbManager.query(sql);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PushFollowerBean user = cursorToBean(cursor);
                    result.add(user);
                } while (cursor.moveToNext());
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * The newest bean is read from the shard with the latest startTime, whatever its old-data
     * flag.
     */
    public PushFollowerBean getLatestBean() {
        List<PushFollowerIndex> indexes = listIndexes();
        PushFollowerBean bean = null;
        if (indexes != null && indexes.size() > 0) {
            String sql = "select * from " + indexes.get(0).tableName +
                    " order by " + "mTime" + " desc limit " + 1;
            Cursor cursor = null;
            synchronized (dbLock) {
                cursor = dbManager.query(sql);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bean = cursorToBean(cursor);
                }
                IOUtils.closeQuietly(cursor);
            }
        }
        return bean;
    }

    /**
     * time 0 pages from the newest bean. Otherwise it returns beans older than time, walking
     * shards newest first until limit is reached. For example, with limit 20 and shards of 15 and
     * 100 rows, it takes all 15, then 5 from the next shard.
     */
    public List<PushFollowerBean> getBeans(long time, int limit) {
        List<PushFollowerBean> result = new ArrayList<>();
        List<PushFollowerIndex> indexes = listIndexes();
        for (int indexIndex = 0; indexIndex < indexes.size();
             indexIndex++) {
            PushFollowerIndex index = indexes.get(indexIndex);
            if (time == 0) {
                if (index.count <= limit - result.size()) {
                    result.addAll(queryLatestBeans(index, index.count));
                } else {
                    result.addAll(queryLatestBeans(index, limit -
                            result
                                    .size()));
                }
            } else if (time > index.startTime) {
                // An open shard has no end yet; treat it as reaching up to the far future so any
                // later time falls inside it.
                if (index.endTime == 0) {
                    index.endTime = 0x7FFFFFFFFFFFFFFEL;
                }
                // time lies inside this shard, so only rows before it qualify. Shards wholly older
                // than time contribute their newest rows up to the remaining count.
                if (time <= index.endTime) {
                    result.addAll(queryBeansBefore(index, time, limit));
                } else {
                    if (index.count <= limit - result.size()) {
                        result.addAll(queryLatestBeans(index, index.count));
                    } else {
                        result.addAll(queryLatestBeans(index, limit -
                                result
                                        .size()));
                    }
                }
            }
            if (result.size() >= limit) break;
        }
        return result;
    }

    /**
     * Every shard and the index counters are updated in one transaction, so read flags and
     * unreadCount change together.
     */
    public void markAllRead() {
        List<PushFollowerIndex> indexes = listIndexes();
        synchronized (dbLock) {
            dbManager.getDbUtils().getDatabase().beginTransaction();
            for (PushFollowerIndex index : indexes) {
                String sql = "update " + index.tableName + " set read" +
                        " = 1";
                dbManager.execSql(sql);
            }
            String sql = "update " + indexTableName()
                    + " set unreadCount" + " = 0";
            dbManager.execSql(sql);
            dbManager.getDbUtils().getDatabase().setTransactionSuccessful();
            dbManager.getDbUtils().getDatabase().endTransaction();
        }
    }

    /**
     * Returns 0 when the index table does not exist or the query fails.
     */
    public int getUnreadCount() {
        int result = 0;
        Cursor cursor = null;
        synchronized (dbLock) {
            try {
                if (tableExists(indexTableName())) {
                    String sql = "select sum(unreadCount) from " +
                            indexTableName();
                    cursor = dbManager.query(sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Any query error is reported as "table absent".
     */
    private boolean tableExists(String tableName) {
        String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' " +
                "AND name='" + tableName + "'";
        Cursor cursor = dbManager.query(sql);
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            if (cursor != null) {
                IOUtils.closeQuietly(cursor);
            }
        }
    }

    public int getTotalCount() {
        int result = 0;
        Cursor cursor = null;
        synchronized (dbLock) {
            String sql = "select sum(count) from " + indexTableName();
            cursor = dbManager.query(sql);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * The shard covering time is the one with the latest startTime not after it.
     */
    private PushFollowerIndex findIndexAt(long time) {
        String sql = "select * from " + indexTableName()
                + " where " + "startTime" + "<=" + time + " order by " +
                "startTime"
                + " desc" + " limit 1";
        PushFollowerIndex result = null;
        Cursor cursor = null;
        synchronized (dbLock) {
            cursor = dbManager.query(sql);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursorToIndex(cursor);
            }
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Rows are matched by mTime, and the index counts are adjusted for one removed bean. An unread
     * bean also lowers unreadCount.
     */
    public void deleteBean(PushFollowerBean bean) {
        PushFollowerIndex index = findIndexAt(bean.mTime);
        synchronized (dbLock) {
            dbManager.execSql("delete from " + index.tableName + " where mTime" +
                    " = " + bean.mTime);
            int count = index.count - 1;
            int unreadCount = bean.isRead() ? index.unreadCount : index
                    .unreadCount - 1;
            index.count = count;
            index.unreadCount = unreadCount;
            String[] whereArgs = {index.tableName};
            dbManager.getDbUtils().getDatabase().update(indexTableName(), indexToValues(index),
                    "tableName=?", whereArgs);
        }
    }

    /**
     * Drops every shard and then the index, in one transaction.
     */
    public void dropAllTables() {
        List<PushFollowerIndex> indexes = listIndexes();
        synchronized (dbLock) {
            dbManager.getDbUtils().getDatabase().beginTransaction();
            for (PushFollowerIndex index : indexes) {
                dbManager.execSql("DROP TABLE IF EXISTS " + index
                        .tableName);
            }
            dbManager.execSql("DROP TABLE IF EXISTS " + indexTableName());
            dbManager.getDbUtils().getDatabase().setTransactionSuccessful();
            dbManager.getDbUtils().getDatabase().endTransaction();
        }
    }

    private PushFollowerBean cursorToBean(Cursor cursor) {
        PushFollowerBean user = new PushFollowerBean();
        user.mnID = cursor.getInt(cursor.getColumnIndex("mnID"));
        user.userJson = cursor.getString(cursor.getColumnIndex("userJson"));
        // The user object is rebuilt from the stored JSON only when some is present.
        if (!TextUtils.isEmpty(user.userJson)) {
            user.user = new Gson().fromJson(user.userJson, AuchorBean.class);
        }
        user.tag = cursor.getString(cursor.getColumnIndex("tag"));
        user.read = cursor.getInt(cursor.getColumnIndex("read"));
        user.sendUserId = cursor.getString(cursor.getColumnIndex("sendUserId"));
        user.del = cursor.getInt(cursor.getColumnIndex("del"));
        user.mType = cursor.getInt(cursor.getColumnIndex("mType"));
        user.mTitle = cursor.getString(cursor.getColumnIndex("mTitle"));
        user.batchid = cursor.getString(cursor.getColumnIndex("batchid"));
        user.mTime = cursor.getLong(cursor.getColumnIndex("mTime"));
        user.creatime = cursor.getString(cursor.getColumnIndex("creatime"));
        try {
            // getColumnIndex returns -1 when a shard has no fromin column. The field is then left
            // unset instead of failing.
            int index = cursor.getColumnIndex("fromin");
            if (index >= 0) {
                user.fromin = cursor.getString(index);
            }
        } catch (Exception e) {
        }
        user.receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
        user.mTraceid = cursor.getString(cursor.getColumnIndex("mTraceid"));
        user.liveid = cursor.getString(cursor.getColumnIndex("liveid"));
        user.selfId = cursor.getString(cursor.getColumnIndex("selfId"));
        user.mText = cursor.getString(cursor.getColumnIndex("mText"));
        return user;
    }

}
