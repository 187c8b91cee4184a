package com.bralefen.main.message.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.util.List;

/**
 * Every query here is limited to rows whose selfId is the current user id, except
 * deleteUpgradeNotice, which matches rows of all users.
 */
public class PushDataManager {

    private static PushDataManager instance;


    private PushDataManager() {}

    public static PushDataManager getInstance() {
        if (instance == null) {
            instance = new PushDataManager();
        }
        return instance;
    }


    public long countUnread(Class clz) {
        return DbManager.getInstance().count(clz, WhereBuilder.b("read", "=", 0)
                .and("selfId", "=", UserUtils.getUserId()));
    }


    /**
     * A true flag makes orderBy sort mTime descending, so at most one row is returned, the newest.
     */
    public <T> List<T> getLatest(Class<T> clz) {
        return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("selfId", "=", UserUtils.getUserId())).orderBy("mTime", true).limit(1));
    }

    public <T> List<T> listByTime(Class<T> clz, boolean isAsc) {
        return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("selfId", "=", UserUtils.getUserId()))
                .orderBy("mTime", !isAsc));
    }

    /**
     * offset counts rows, not pages: pageIndex 2 skips two rows. To get the third page of 30, pass
     * 60. endTime is inclusive.
     */
    public <T> List<T> loadPageBefore(Class<T> clz, boolean isAsc,
            int pageIndex, long endTime) {
        Selector sql = Selector.from(clz).where(WhereBuilder.b("selfId", "=", UserUtils.getUserId())
                .and(" mTime ", " <= ", endTime)).orderBy("mTime", !isAsc).offset(pageIndex).limit(30);
        LivingLog.d("kuro", "" + sql.toString());
        return DbManager.getInstance().findBySelector(sql);
    }

    /**
     * Returns 0 without querying when there is no user id. The cursor is closed whenever it was
     * returned, whether or not it had a row.
     */
    public long getMaxOfficialTime()
    {
        if(TextUtils.isEmpty(UserUtilsLite.getUserId())){
            return 0;
        }
        String sql = "select max(mTime) as maxTime from PushOfficialBean where selfId ="+UserUtils.getUserId();
        long maxTime = 0;
        Cursor cursor = DbManager.getInstance().query(sql);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                maxTime = cursor.getLong(0);
            }
            IOUtils.closeQuietly(cursor);
        }
        return maxTime;
    }

    /**
     * 查询指定时间范围内的数据
     *
     * @param startTime 起始时间
     * @param endTime 终止时间，为0则忽略此限制
     */
    public <T> List<T> queryRange(Class<T> clz, boolean isAsc,
            long startTime, long endTime) {
        if (endTime == 0) {
            return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("mTime", ">=", startTime).and("selfId", "=", UserUtils.getUserId()))
                    .orderBy("mTime", !isAsc));
        }
        return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("mTime", "<=", endTime)
                .and("mTime", ">=", startTime)
                .and("selfId", "=", UserUtils.getUserId()))
                .orderBy("mTime", !isAsc));
    }

    public <T> List<T> listUnread(Class<T> clz, boolean isAsc) {
        return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("read", "=", 0).and("selfId", "=", UserUtils.getUserId())).orderBy("mTime", !isAsc));
    }

    public <T> List<T> listUndeleted(Class<T> clz, boolean isAsc) {
        return DbManager.getInstance().findBySelector(Selector.from(clz).where(WhereBuilder.b("del", "=", 0).and("selfId", "=", UserUtils.getUserId())).orderBy("mTime", !isAsc));
    }

    /**
     * Only the read column is written, taking each bean's current value, so set read to 1 on the
     * beans first. An empty or null list does nothing.
     */
    public <T> void markListRead(List<T> list) {
        if (list != null && !list.isEmpty()) {
            DbManager.getInstance().updateAllByWhere(list,
                    WhereBuilder.b("read", "=", 0).and("selfId", "=", UserUtils.getUserId()), "read");
        }
    }


    /**
     * Writes each bean's current read and del values, so callers set both first.
     */
    public <T> void markListReadAndDeleted(List<T> list) {
        if (list != null && !list.isEmpty()) {
            DbManager.getInstance().updateAllByWhere(list,
                    WhereBuilder.b("selfId", "=", UserUtils.getUserId()), "read", "del");
        }
    }

    public <T> void deleteById(Class<T> clz, int id) {
        DbManager.getInstance().deleteByWhere(
                clz,
                WhereBuilder.b("selfId", "=", UserUtils.getUserId())
                        .and("_id", "=", id));
    }

    /** 删除“快快升级至最新版体验完整私信功能~”的消息 */
    public void deleteUpgradeNotice() {
        DbManager.getInstance().deleteByWhere(
                PushOfficialBean.class,
                WhereBuilder
                        .b("contents", "LIKE",
                                "%（快快升级至最新版体验完整私信功能~）"));
    }

    /** 将当前用户该类型的未读消息全部标记为已读 */
    public void markClassRead(Class cls) {
        String sql = "update "
                + cls.getSimpleName()
                + " set read = 1 where read = 0 and selfId = "
                + UserUtils.getUserId();
        LivingLog.e("mira", sql);
        DbManager.getInstance().execSql(sql);
    }

    /**
     * read is set to 1 before the update because the bean's own read value is what gets written.
     * The where clause picks rows only by unread state and user, never by this bean's id. That is
     * why the mark*Read helpers pass a new empty bean. A DbException is printed and dropped, and
     * the caller is not told.
     */
    public <T extends BasePushMessage> void markMessageRead(T msg) {
        msg.read = 1;
        DbUtils db = DbManager.getInstance().getDbUtils();
        try {
            db.update(msg, WhereBuilder.b("read", "=", 0).and("selfId", "=", UserUtils.getUserId()), "read");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void markNotificationRead() {
        markMessageRead(new PushNotificationBean());
    }

    public void markFollowingRead() {
        markMessageRead(new PushFollowingBean());
    }

    public void markOfficialRead() {
        markMessageRead(new PushOfficialBean());
    }

    public void markCommentRead() {
        markMessageRead(new PushCommentBean());
    }

    public void markFollowerRead() {
        markMessageRead(new PushFollowerBean());
    }

    public void markAreaControllerRead() {
        markMessageRead(new PushAreaControllerBean());
    }

    public void markPrivilegeRead() {
        markMessageRead(new PushPrivilegeBean());
    }

    public void markDatePlayRead() {
        markMessageRead(new PushDatePlayBean());
    }

    /**
     * Covers the same six groups that countSecretaryUnread sums; keep the two in step. Once
     * upgradedSecretaryFollower is set, follower state lives in PushFollowerManager instead of the
     * PushFollowerBean table.
     */
    public void markAllTypesRead() {
        markCommentRead();
        markNotificationRead();
        if(!PreferenceManagerLite.getBoolean("upgradedSecretaryFollower", false)){
            markFollowerRead();
        }else{
            PushFollowerManager.getInstance().markAllRead();
        }
        markAreaControllerRead();
        markPrivilegeRead();
        markDatePlayRead();
    }

    public long countSecretaryUnread() {
        long followerCount = 0l;
        if(!PreferenceManagerLite.getBoolean("upgradedSecretaryFollower", false)){
            followerCount = PushDataManager.getInstance().countUnread(PushFollowerBean.class);
        }else{
            followerCount = PushFollowerManager.getInstance().getUnreadCount();
        }
        return PushDataManager.getInstance().countUnread(PushCommentBean.class)
                + PushDataManager.getInstance().countUnread(PushNotificationBean.class)
                + followerCount
                + PushDataManager.getInstance().countUnread(PushAreaControllerBean.class)
                + PushDataManager.getInstance().countUnread(PushPrivilegeBean.class)
                + PushDataManager.getInstance().countUnread(PushDatePlayBean.class);
    }

    public long countOfficial() {
        return PushDataManager.getInstance().countUnread(PushOfficialBean.class);
    }

    /**
     * Unless the kefu chat is displayed, the unread count of its conversation "26398756" is
     * subtracted. If all unread messages are in that conversation, the result is false.
     */
    public boolean hasUnreadChat() {
        boolean up=false;
        if(PreferenceManagerIM.isSixinKefuDisplayed())
        {
            if(ImApi.getInstance().getUnreadCount()>0)
                up=true;
        }
        else
        {
            if(ImApi.getInstance().getUnreadCount()-ImApi.getInstance().getUnreadCountOf("26398756")>0)
                up=true;
        }
        return up;
    }

    public boolean hasUnreadTotal() {
        boolean up=false;
        if(PreferenceManagerIM.isSixinKefuDisplayed())
        {
            if(ImApi.getInstance().getUnreadCount()+countOfficial()>0)
                up=true;
        }
        else
        {
            if(ImApi.getInstance().getUnreadCount()+countOfficial()-ImApi.getInstance().getUnreadCountOf("26398756")>0)
                up=true;
        }
        return up;
    }

    /**
     * Chat unread counts are not part of this total. Only IM notice unread is added.
     */
    public long countAllUnread() {
        return countSecretaryUnread() + countOfficial()
                + NotifyInfoProvider.getInstance().getTotalUnreadCount();
    }

    public int getImCount() {
        return ImApi.getInstance().getChatCount();
    }

    /**
     * Unlike markAllTypesRead, this also marks following, official and IM chats, but not privilege
     * or date-play rows.
     */
    public void markAllMessagesRead() {
        markNotificationRead();
        markCommentRead();
        if(!PreferenceManagerLite.getBoolean("upgradedSecretaryFollower", false)){
            markFollowerRead();
        }else{
            PushFollowerManager.getInstance().markAllRead();
        }
        markFollowingRead();
        markOfficialRead();
        markAreaControllerRead();
        ImApi.getInstance().markAllRead();
        LivingLog.d("chatkuro", "直播间看播所有消息已读--777777777777777777");
    }
}
