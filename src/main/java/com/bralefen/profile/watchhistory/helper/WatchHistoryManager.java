/*
 * Keeps each user's watch history in a local database table. Each user holds at most one record
 * per anchor, and the whole table is trimmed to the newest MAX_RECORDS rows. saveLiveRecord builds
 * a record on a background job and hands it to saveBean, which updates or inserts it and then
 * calls trimHistory. getHistory pages through the current user's records newest first, and
 * clearAll and delete remove that user's records. rawQuery calls are serialized on lock.
 */
package com.bralefen.profile.watchhistory.helper;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.bralefen.manager.DbManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryManager {
    public static final int PAGE_SIZE = 40;
    /**
     * Limits both how many rows trimHistory keeps and how far getHistory can page.
     */
    private static final int MAX_RECORDS = 1000;
    private static final long reservedCode = -813934592L;
    private static WatchHistoryManager instance;
    public byte[] lock = new byte[0];
    private List<WatchHistoryBean> beans = new ArrayList<WatchHistoryBean>();
    private DbManager dbManager = null;

    /**
     * Creates the single instance under a class lock; the constructor creates the table, so the
     * first call does database work.
     */
    public static WatchHistoryManager getInstance() {
        synchronized (WatchHistoryManager.class) {
            if (instance == null) {
                instance = new WatchHistoryManager();
            }
        }
        return instance;
    }

    private WatchHistoryManager() {
        dbManager = DbManager.getInstance();
        dbManager.createTable(WatchHistoryBean.class);
    }

    // Quotes a value for use in SQL; null stays the SQL literal null
    private static String quote(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Returns at once and saves on a JobWorker task. The record gets the current time and current
     * user id, and a null or empty title is stored as an empty string.
     */
    public void saveLiveRecord(final String liveId, final String anchorUserId, final String title) {
        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public Void doInBackground() {
                WatchHistoryBean watchHistoryBean = new WatchHistoryBean();
                watchHistoryBean.time = System.currentTimeMillis();
                watchHistoryBean.anchoruserid = anchorUserId;
                watchHistoryBean.userid = UserUtils.getUserId();
                watchHistoryBean.liveid = liveId;
                watchHistoryBean.livetitle = TextUtils.isEmpty(title) ? "" : title;
                LivingLog.d("savelive", "保存直播间信息liveTitle==" + title + "    userid==" + UserUtils.getUserId() + "  watchHistoryBean.anchoruserid==" + watchHistoryBean.anchoruserid);
                saveBean(watchHistoryBean);
                return null;
            }
        });
    }

    /**
     * Needs both anchoruserid and liveid; if either is empty, nothing is saved or trimmed. The
     * lookup matches the current user's id, not the bean's userid field.
     */
    public void saveBean(WatchHistoryBean watchHistoryBean) {
        if (watchHistoryBean == null || TextUtils.isEmpty(watchHistoryBean.anchoruserid) || TextUtils.isEmpty(watchHistoryBean.liveid)) {
            return;
        }
        String anchoruserid = watchHistoryBean.anchoruserid;
        String userid = UserUtils.getUserId();
        long time = watchHistoryBean.time;
        final String where = "select * from WatchHistoryBean where anchoruserid = " + quote(anchoruserid) + " and userid = " + quote(userid);
        Cursor cursor = null;
        synchronized (lock) {
            cursor = dbManager.rawQuery(where);
        }
        if (cursor != null) {
            // An existing row for this anchor and user is reused: its id goes into the bean so the
            // update targets it, and any further matching rows are deleted. A new live from the
            // same anchor therefore replaces the earlier record.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                watchHistoryBean.id = id;
                dbManager.updateColumns(watchHistoryBean, new String[0]);
                if (cursor.getCount() > 1) {
                    String dsql = "delete from WatchHistoryBean where id <> " + id + " and anchoruserid = " + quote(anchoruserid) + " and userid = " + quote(userid);
                    dbManager.execSql(dsql);
                }
            } else {
                DbManager.getInstance().save(watchHistoryBean);
            }
            IOUtils.closeQuietly(cursor);
        }
        // Runs after every save that passed the checks, even when the cursor was null.
        trimHistory();
        LivingLog.d("savelive", "保存直播信息");
    }

    public List<WatchHistoryBean> getHistory(int page) {
        return queryHistory(PAGE_SIZE, page);
    }

    /**
     * Page numbers start at zero and the offset is page * limit. With limit 40, page 24 reads rows
     * 960 to 999, and page 25 gives left 0 and returns an empty list without querying. When fewer
     * than limit rows remain below MAX_RECORDS, limit shrinks to that remainder.
     */
    private List<WatchHistoryBean> queryHistory(int limit, int page) {
        final List<WatchHistoryBean> all = new ArrayList<WatchHistoryBean>();
        String str = UserUtils.getUserId();
        int left = MAX_RECORDS - page * limit;
        if (left > 0 && left < limit) {
            limit = left;
        } else if (left <= 0) {
            return all;
        }
        final String where = "select * from WatchHistoryBean where userid=" + quote(str) + " order by time desc" + " limit " + limit + " offset " + page * limit;
        Cursor cursor = null;
        synchronized (lock) {
            cursor = dbManager.rawQuery(where);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    WatchHistoryBean bean = cursorToBean(cursor);
                    all.add(bean);
                } while (cursor.moveToNext());
            }
            IOUtils.closeQuietly(cursor);
        }
        LivingLog.d("savelive", "查询历史观看信息===" + all.size());
        return all;
    }

    /**
     * showtime is not read, so it stays null on beans built here.
     */
    public WatchHistoryBean cursorToBean(Cursor cursor) {
        WatchHistoryBean bean = new WatchHistoryBean();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.id = id;
        bean.anchoruserid = cursor.getString(cursor.getColumnIndex("anchoruserid"));
        bean.liveid = cursor.getString(cursor.getColumnIndex("liveid"));
        bean.time = cursor.getLong(cursor.getColumnIndex("time"));
        bean.livetitle = cursor.getString(cursor.getColumnIndex("livetitle"));
        bean.userid = cursor.getString(cursor.getColumnIndex("userid"));
        LivingLog.d("savelive", "获取直播间信息bean.userid==" + bean.userid + "    bean.time=" + bean.time);
        return bean;
    }

    /**
     * Deletes every row past the newest MAX_RECORDS by time, counting the whole table across all
     * users. With 1003 rows the three oldest go; with 1000 or fewer nothing is deleted.
     */
    public void trimHistory() {
        String dsql = "delete from WatchHistoryBean where (select count(id) from WatchHistoryBean)> " + MAX_RECORDS + " and id in " + "(select id from WatchHistoryBean order by time desc" + " limit (select count(id) from WatchHistoryBean) offset " + MAX_RECORDS + ")";
        dbManager.execSql(dsql);
        LivingLog.d("savelive", "删除超过5000条的数据");
    }

    public void clearAll() {
        String dsql = "delete from WatchHistoryBean where userid=" + quote(UserUtils.getUserId());
        dbManager.execSql(dsql);
        LivingLog.d("savelive", "删除数据UserId===" + UserUtils.getUserId());
    }

    /**
     * Removes every row of the current user with this live id, not just one.
     */
    public void delete(String liveId) {
        String dsql = "delete from WatchHistoryBean where userid=" + quote(UserUtils.getUserId()) + " and liveid=" + quote(liveId);
        dbManager.execSql(dsql);
        LivingLog.d("savelive", "删除数据UserId===" + UserUtils.getUserId() + "   liveid==" + liveId);
    }
}
