/*
 * Filters incoming push messages by the user's notification settings and folds repeated praise,
 * forward, comment and follow pushes into one held notification per kind. handlePushMessage
 * rewrites each bean's id, tag and text, and returns false for messages it holds or drops. A Timer
 * task, started by start(), ticks once a minute; when a kind's window closes with held messages,
 * it passes the newest held bean to the TogetherNotificationCallback. Both run under the instance
 * lock, which guards the counters and held beans. The clear methods cancel by the same tag and id
 * pairs the handler assigns.
 */
package com.bralefen.push.core;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushSecrateBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *    定时通知管理类
 */

public class PushMsgTogether {
    private static PushMsgTogether instance;

    public static synchronized PushMsgTogether getInstance() {
        if (instance == null) {
            instance = new PushMsgTogether();
        }
        return instance;
    }

    /**
     * Set by start(); the task runs on this Timer's background thread.
     */
    private Timer timer;
    /**
     * Newest bean of each merged kind. Each new message of that kind replaces it, so the timer
     * sends only the last one, with its count text already set.
     */
    private PushNotificationBean praiseBean;
    private PushNotificationBean forwardBean;
    private PushCommentBean commentBean;
    private PushFollowerBean followerBean;
    /**
     * Ids of comment notifications shown on their own rather than merged, kept so
     * clearCommentNotifications can cancel each one.
     */
    private CopyOnWriteArrayList<Integer> commentIds = new CopyOnWriteArrayList<>();
    /**
     * Ids of type 25 and type 226 notifications, both filed under officialKey, for
     * clearOfficialNotifications.
     */
    private CopyOnWriteArrayList<Integer> officialIds = new CopyOnWriteArrayList<>();
    /**
     * Notification tags. Each merged kind pairs its tag with one fixed id (the tag's hashCode, or
     * FOLLOWER_ID), which is what the clear methods cancel.
     */
    private final static String praiseKey = "push_time_praise";
    private final static String forwardKey = "push_time_forward";
    private final static String commentKey = "push_time_comment";
    private final static String followKey = "push_time_follow";

    /*点赞通知相关参数*/
    public static final  int praiseId = praiseKey.hashCode();
    /**
     * Ticks left in the praise window, one per tick from 10 down to 0. A window therefore closes
     * on every 11th tick, about 11 minutes at the 60 s interval.
     */
    private int praiseCountdown = 10;
    /**
     * -1 means idle: the next praise is shown at once and moves the count to 0. Each later praise
     * in the window adds 1 and is held.
     */
    private int praiseCount = -1;
    private final String p2pKey = "push_time_p2p";

    /*转播通知相关参数*/
    public static final  int forwardId = forwardKey.hashCode();
    /**
     * Same window and count rules as praise, for forwards.
     */
    private int forwardCountdown = 10;
    private int forwardCount = -1;

    /*评论、打赏通知相关参数*/
    public static final  int commentId = commentKey.hashCode();
    /**
     * Same window and count rules as praise, for merged comments.
     */
    private int commentCountdown = 10;
    private int commentCount = -1;


    /*关注通知相关参数*/
    public static final  int FOLLOWER_ID = 1111;
    /**
     * Same window and count rules as praise, for follows.
     */
    private int followCountdown = 10;
    private int followCount = -1;

    /*官方通知相关参数*/
    private final String officialKey = "push_time_official";
    /**
     * Used as both the first delay and the period of the timer, in milliseconds.
     */
    private int intervalMillis = 60 * 1000;

    /**
     * For each kind whose countdown has reached 0, a count of 1 or more sends the held bean and
     * starts a new window at count 0. A count of 0 returns the kind to idle (-1).
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // Same monitor as handlePushMessage, so a message cannot change a count or held bean
            // mid-tick; the callback also runs while this lock is held.
            synchronized (PushMsgTogether.this) {
            // 点赞定时合并通知
            if (praiseCountdown == 0) {
                // Example: praises A, B and C in one window give counts 0, 1 and 2. A was shown at
                // once, and here C, carrying the count text for 2, is sent.
                if (praiseCount >= 1) {
                    notifyCallback(praiseBean);
                    praiseCount = 0;
                    praiseCountdown = 10;
                } else {
                    // No praise since the last send, so the kind goes idle and the next praise is
                    // shown at once again.
                    praiseCount = -1;
                    praiseCountdown = 10;
                }
            } else {
                praiseCountdown--;
            }
            //转播定时合并通知
            if (forwardCountdown == 0) {
                if (forwardCount >= 1) {
                    notifyCallback(forwardBean);
                    forwardCount = 0;
                    forwardCountdown = 10;
                } else {
                    forwardCount = -1;
                    forwardCountdown = 10;
                }
            } else {
                forwardCountdown--;
            }
            //评论定时合并通知
            if (commentCountdown == 0) {
                if (commentCount >= 1) {
                    notifyCallback(commentBean);
                    commentCount = 0;
                    commentCountdown = 10;
                } else {
                    commentCount = -1;
                    commentCountdown = 10;
                }
            } else {
                commentCountdown--;
            }
            // 关注定时合并通知
            if (followCountdown == 0) {
                if (followCount >= 1) {
                    notifyCallback(followerBean);
                    followCount = 0;
                    followCountdown = 10;
                } else {
                    followCount = -1;
                    followCountdown = 10;
                }
            } else {
                followCountdown--;
            }
            }

        }
    };

    private PushMsgTogether() {

    }

    /**
     * 开始执行定时任务
     */
    public void start() {
        // Call once: Timer.schedule throws IllegalStateException for a TimerTask that was already
        // scheduled, and this task is a single instance.
        timer = new Timer();
        timer.schedule(task, intervalMillis, intervalMillis);
    }

    /**
     * 根据消息类型和用户设置处理推送消息
     */
    public synchronized boolean handlePushMessage(BasePushMessage basePushMessage) {
        BasePushMessage messge = basePushMessage;
        // Null input returns true and changes nothing.
        if (messge == null) {
            return true;
        }
        // Types without a case here fall through unchanged and return true.
        switch (messge.mType) {
            ///note:PUSH_TYPE_23=23转发
            case PushState.PUSH_TYPE_23:
                // With the setting off, returns false and leaves the count untouched.
                if (!UserUtils.isOptionNotice())
                    return false;
                forwardBean = (PushNotificationBean) messge;
                forwardBean.mnID = forwardId;
                forwardBean.tag = forwardKey;
                // Idle -1 becomes 0: shown at once with the sender's name. 0 becomes 1: held,
                // still with the name. Above 1: held, with the count in the text.
                forwardCount++;
                if (forwardCount == 1) {
                    forwardBean.mText = StringUtilsLite.getAppString(R.string.no, forwardBean.author.getVerifiedName());
                    return false;
                } else if (forwardCount > 1) {
                    forwardBean.mText = StringUtilsLite.getAppString(R.string.np, forwardCount);
                    return false;
                } else if (forwardCount == 0) {
                    forwardBean.mText = StringUtilsLite.getAppString(R.string.no, forwardBean.author.getVerifiedName());
                }
                return true;
            case PushState.PUSH_TYPE_28:
            case PushState.PUSH_TYPE_26:
                // Only gated by the message setting; the bean itself is not changed.
                if (!UserUtils.isOptionMessage())
                    return false;
                return true;
            /**note:PushState.PUSH_TYPE_1=1为关注消息*/
            case PushState.PUSH_TYPE_1:
                if (!UserUtils.isOptionFollow())
                    return false;
                // Same count rules as forwards; the name comes from user rather than author.
                followerBean = (PushFollowerBean) messge;
                followerBean.mnID = FOLLOWER_ID;
                followerBean.tag = followKey;
                followCount++;
                if (followCount == 1) {
                    followerBean.mText = StringUtilsLite.getAppString(R.string.nm, followerBean.user.getVerifiedName());
                    return false;
                } else if (followCount > 1) {
                    followerBean.mText = StringUtilsLite.getAppString(R.string.nn, followCount);
                    return false;
                } else if (followCount == 0) {
                    followerBean.mText = StringUtilsLite.getAppString(R.string.nm, followerBean.user.getVerifiedName());
                }
                return true;
            /**note:PushState.PUSH_TYPE_22=22为点赞消息*/
            case PushState.PUSH_TYPE_22:
                if (!UserUtils.isOptionNotice())
                    return false;
                praiseBean = (PushNotificationBean) messge;
                praiseBean.mnID = praiseId;
                praiseBean.tag = praiseKey;
                praiseCount++;
                // A non-empty accumulate text replaces the built-in praise text in every branch.
                String text = praiseBean.getAccumulateText();
                if (praiseCount == 1) {
                    praiseBean.mText = TextUtils.isEmpty(text) ? StringUtilsLite.getAppString(R.string.nq,
                            praiseBean.author.getVerifiedName()) : text;
                    return false;
                } else if (praiseCount > 1) {
                    praiseBean.mText = TextUtils.isEmpty(text) ? StringUtilsLite.getAppString(R.string.nr,
                            praiseCount) : text;
                    return false;
                } else if (praiseCount == 0) {
                    praiseBean.mText = TextUtils.isEmpty(text) ? StringUtilsLite.getAppString(R.string.nq,
                            praiseBean.author.getVerifiedName()) : text;
                }

                return true;
            /**
             note:PushState.PUSH_TYPE_24=24评论消息
             */
            case PushState.PUSH_TYPE_24:
                if (!UserUtils.isOptionReply())
                    return false;
                // Previously held comment bean, restored below when this message is not merged.
                PushCommentBean held = commentBean;
                commentBean = (PushCommentBean) messge;
                final String giftDesc = commentBean.getGiftText();
                // 作者是当前用户时合并通知
                if (commentBean.author != null && commentBean.operator != null && UserUtils.getUserId().equals(commentBean.author.uid)) {
                    commentBean.mnID = commentId;
                    commentBean.tag = commentKey;
                    commentCount++;
                    if (commentCount == 1) {
                        commentBean.mText = TextUtils.isEmpty(giftDesc) ? StringUtilsLite.getAppString(R.string.nk,
                                commentBean.operator.getVerifiedName()) : giftDesc;
                        return false;
                    } else if (commentCount > 1) {
                        commentBean.mText = TextUtils.isEmpty(giftDesc) ? StringUtilsLite.getAppString(R.string.nl,
                                commentCount) : giftDesc;
                        return false;
                    } else if (commentCount == 0) {
                        commentBean.mText = TextUtils.isEmpty(giftDesc) ? StringUtilsLite.getAppString(R.string.nk,
                                commentBean.operator.getVerifiedName()) : giftDesc;
                    }
                    return true;
                } else if (commentBean.operator == null) {
                    // No operator to name, so the message is dropped and the held bean is kept.
                    commentBean = held;
                    return false;
                } else {
                    // The current user is not the author, or the author is unknown: the comment is
                    // shown on its own under its own mnID, and that id is recorded for clearing.
                    commentBean.mText = TextUtils.isEmpty(giftDesc) ? StringUtilsLite.getAppString(R.string.ns, commentBean.operator.getVerifiedName()) : giftDesc;
                    commentBean.tag = commentKey;
                    commentIds.add(commentBean.mnID);
                    // Restoring the held bean lets the timer still send the last merged comment,
                    // not this one.
                    commentBean = held;
                    return true;
                }
            /**note:PushState.PUSH_TYPE_25=25官方消息*/
            case PushState.PUSH_TYPE_25:
                if (!UserUtils.isOptionMessage())
                    return false;
                PushOfficialBean officialBean = (PushOfficialBean) messge;
                officialBean.mTitle = PushMsgConstant.officialTitle;
                officialBean.mText = StringUtilsLite.getAppString(R.string.nb);
                // Types 25 and 226 share officialKey, so one clearOfficialNotifications call
                // cancels both.
                officialBean.tag = officialKey;
                officialIds.add(officialBean.mnID);
                return true;
            /**note:PushState.PUSH_TYPE_226=226小助手*/
            case PushState.PUSH_TYPE_226:
                if (!UserUtils.isOptionMessage())
                    return false;
                PushSecrateBean secrateBean = (PushSecrateBean) messge;
                secrateBean.mTitle = PushMsgConstant.assistantTitle;
                // Text is taken as-is from the message's contents.
                secrateBean.mText = secrateBean.contents;
                secrateBean.tag = officialKey;
                officialIds.add(secrateBean.mnID);
                return true;
        }
    return true;
}

    /**
     * Applies the settings check alone, without touching counts or beans. Types 1, 25, 26, 28 and
     * 226 use the same settings as in handlePushMessage; every other type, including 22, 23 and
     * 24, returns true.
     */
    public boolean isTypeAllowed(int type) {
        switch (type) {
            case PushState.PUSH_TYPE_1:
                if (!UserUtils.isOptionFollow())
                    return false;
                break;
            case PushState.PUSH_TYPE_28:
            case PushState.PUSH_TYPE_26:
                if (!UserUtils.isOptionMessage())
                    return false;
                break;
            case PushState.PUSH_TYPE_226:
                if (!UserUtils.isOptionMessage())
                    return false;
                break;
            case PushState.PUSH_TYPE_25:
                if (!UserUtils.isOptionMessage())
                    return false;
                break;
        }
        return true;

    }

    /**
     * Praise is cancelled inside clearForwardNotifications.
     */
    public void clearNotifications() {
        clearCommentNotifications();
        clearForwardNotifications();
        clearFollowNotifications();
        clearOfficialNotifications();
    }

    public void clearCommentNotifications() {
        // Cancels the merged comment notification, then each comment shown on its own. Inside the
        // loop, commentId is the list element, not the static merged id.
        Utils.cancelNotification(commentKey, commentId);
        for (Integer commentId : commentIds) {
            Utils.cancelNotification(commentKey, commentId);
        }
        commentIds.clear();
    }

    public void clearForwardNotifications() {
        // Praise and forward notifications are cleared together.
        Utils.cancelNotification(praiseKey, praiseId);
        Utils.cancelNotification(forwardKey, forwardId);
    }

    public void clearFollowNotifications() {
        Utils.cancelNotification(followKey, FOLLOWER_ID);
    }

    public void clearOfficialNotifications() {
        // Iterates a snapshot of the copy-on-write list, then empties it.
        synchronized (officialIds) {
            for (Integer officialId : officialIds) {
                Utils.cancelNotification(officialKey, officialId);
            }
            officialIds.clear();
        }
    }

    /**
     * Runs on the Timer thread under the instance lock; does nothing until setCallback has been
     * called.
     */
    private void notifyCallback(BasePushMessage basePushMessage) {
        if (callback != null) {
            callback.onNotify(basePushMessage);
        }
    }

    private TogetherNotificationCallback callback;

    public interface TogetherNotificationCallback {
        public void onNotify(BasePushMessage message);
    }

    public void setCallback(TogetherNotificationCallback callback) {
        this.callback = callback;
    }
}
