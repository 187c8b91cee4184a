/*
 * Merges bursts of follow, praise, forward and comment push messages: the first one in a quiet
 * category shows at once, and later ones in the same cycle are held and posted as a single
 * summary. handleMessage runs for each incoming message. It rewrites the message's id, tag and
 * text, bumps a per-category counter and returns whether the caller should show it now. A
 * java.util.Timer task ticks each category's countdown and, at zero, hands the latest held message
 * to the registered callback. Both sides lock the singleton instance, which guards the counters
 * and held messages, and nothing held is flushed until startTimer has run.
 */
package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.P2PVideoInviteBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMsgTogether {
    /**
     * Ids for the merged categories are the String hash codes of the same strings used as their
     * tags, so every merged message of one category carries one fixed tag and id pair, which the
     * clear methods cancel.
     */
    public static final int PRAISE_NOTIFY_ID = "push_time_praise".hashCode();
    public static final int FORWARD_NOTIFY_ID = "push_time_forward".hashCode();
    public static final int COMMENT_NOTIFY_ID = "push_time_comment".hashCode();
    public static final int FOLLOW_NOTIFY_ID = 1111;
    private static PushMsgTogether instance;
    /**
     * Ids of reply notifications, each shown separately under COMMENT_TIME_TAG with its own id,
     * kept so clearCommentNotifications can cancel them; copy-on-write lets the clear loops
     * iterate a snapshot while handleMessage adds.
     */
    private CopyOnWriteArrayList<Integer> commentIds = new CopyOnWriteArrayList<>();
    /**
     * Holds ids of both official and p2p-invite notifications, so clearing cancels each id under
     * both tags.
     */
    private CopyOnWriteArrayList<Integer> officialIds = new CopyOnWriteArrayList<>();

    private static final String PRAISE_TIME_TAG = "push_time_praise";
    private static final String FORWARD_TIME_TAG = "push_time_forward";
    private static final String COMMENT_TIME_TAG = "push_time_comment";
    private static final String FOLLOW_TIME_TAG = "push_time_follow";
    private final String p2pTimeTag = "push_time_p2p";

    /**
     * Each category keeps a tick countdown and a count: -1 means idle, so the next message is
     * shown at once and count becomes 0; 0 means a cycle is open after a shown or flushed message;
     * 1 or more means messages are held for the summary. Forward, comment and follow repeat this
     * scheme on their own fields.
     */
    private int praiseCountdown = 10;
    private int praiseCount = -1;
    private PushNotificationBean praiseMessage;

    private int forwardCountdown = 10;
    private int forwardCount = -1;
    private PushNotificationBean forwardMessage;

    private int commentCountdown = 10;
    private int commentCount = -1;
    private PushCommentBean commentMessage;

    private int followCountdown = 10;
    private int followCount = -1;
    private PushFollowerBean followMessage;

    private final String officialTimeTag = "push_time_official";
    /**
     * Timer period of 60 000 ms; with countdown starting at 10 it reaches 0 on the tenth tick and
     * is acted on at the eleventh, so each category's summary goes out about every 11 minutes.
     */
    private int intervalMs = 60 * 1000;

    private Timer timer;
    // 每个周期倒计时一次，归零时若有累积的消息则发出一条合并通知
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Same monitor as the synchronized handleMessage, so a tick never sees a counter and
            // its held message half updated.
            synchronized (PushMsgTogether.this) {
            // Worked case: count -1, message A arrives and is shown (count 0), B and C arrive and
            // are held (count 2, text from C). At zero this posts C's summary and sets count to 0,
            // so the next message is still held; only a whole cycle with no message drops count
            // back to -1.
            if (praiseCountdown == 0) {
                if (praiseCount >= 1) {
                    // onNotify runs on the Timer thread with the lock held; with no callback set
                    // the counter is still reset and the held message is not posted.
                    notifyCallback(praiseMessage);
                    praiseCount = 0;
                    praiseCountdown = 10;
                } else {
                    praiseCount = -1;
                    praiseCountdown = 10;
                }
            } else {
                praiseCountdown -= 1;
            }

            if (forwardCountdown == 0) {
                if (forwardCount >= 1) {
                    notifyCallback(forwardMessage);
                    forwardCount = 0;
                    forwardCountdown = 10;
                } else {
                    forwardCount = -1;
                    forwardCountdown = 10;
                }
            } else {
                forwardCountdown -= 1;
            }

            if (commentCountdown == 0) {
                if (commentCount >= 1) {
                    notifyCallback(commentMessage);
                    commentCount = 0;
                    commentCountdown = 10;
                } else {
                    commentCount = -1;
                    commentCountdown = 10;
                }
            } else {
                commentCountdown -= 1;
            }

            if (followCountdown == 0) {
                if (followCount >= 1) {
                    notifyCallback(followMessage);
                    followCount = 0;
                    followCountdown = 10;
                } else {
                    followCount = -1;
                    followCountdown = 10;
                }
            } else {
                followCountdown -= 1;
            }
            }
        }
    };

    private TogetherNotificationCallback callback;

    /**
     * Lazily creates the single instance under the class lock; the private constructor stops other
     * code from making another.
     */
    public static synchronized PushMsgTogether getInstance() {
        if (instance == null) {
            instance = new PushMsgTogether();
        }
        return instance;
    }

    private PushMsgTogether() {
    }

    /**
     * Call at most once: each call makes a new Timer but schedules the one shared timerTask, and
     * java.util.Timer throws IllegalStateException for a task already scheduled. The first tick
     * comes one interval after the call.
     */
    public void startTimer() {
        timer = new Timer();
        timer.schedule(timerTask, intervalMs, intervalMs);
    }

    // 返回 false 时该消息不立即单独显示
    public synchronized boolean handleMessage(BasePushMessage msg) {
        if (msg == null) {
            return true;
        }

        switch (msg.mType) {
            case PushState.PUSH_TYPE_1: {
                // With the option off the message is refused and the counter is left unchanged.
                if (!UserUtils.isOptionFollow()) {
                    return false;
                }
                followMessage = (PushFollowerBean) msg;
                followMessage.mnID = FOLLOW_NOTIFY_ID;
                followMessage.tag = FOLLOW_TIME_TAG;
                // From idle, -1 becomes 0, which falls to the == 0 branch and returns true; at 1
                // the sender's name fills the text, above 1 the count fills the again-string, and
                // both are held.
                followCount++;
                if (followCount == 1) {
                    followMessage.mText = StringUtilsLite.getString(R.string.push_sb_focus_ur_works, new Object[]{followMessage.user.getVerifiedName()});
                    return false;
                } else if (followCount > 1) {
                    followMessage.mText = StringUtilsLite.getString(R.string.push_sb_focus_ur_works_again, new Object[]{followCount});
                    return false;
                } else if (followCount == 0) {
                    followMessage.mText = StringUtilsLite.getString(R.string.push_sb_focus_ur_works, new Object[]{followMessage.user.getVerifiedName()});
                }
                return true;
            }

            case PushState.PUSH_TYPE_22: {
                if (!UserUtils.isOptionNotice()) {
                    return false;
                }
                praiseMessage = (PushNotificationBean) msg;
                praiseMessage.mnID = PRAISE_NOTIFY_ID;
                praiseMessage.tag = PRAISE_TIME_TAG;
                praiseCount++;
                // Non-empty accumulate text carried by the message replaces the formatted praise
                // string in all three branches.
                String title = praiseMessage.getAccumulateText();
                if (praiseCount == 1) {
                    praiseMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_praise_ur_works, new Object[]{praiseMessage.author.getVerifiedName()}) : title;
                    return false;
                } else if (praiseCount > 1) {
                    praiseMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_praise_ur_works_again, new Object[]{praiseCount}) : title;
                    return false;
                } else if (praiseCount == 0) {
                    praiseMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_praise_ur_works, new Object[]{praiseMessage.author.getVerifiedName()}) : title;
                }
                return true;
            }
            case PushState.PUSH_TYPE_23: {
                if (!UserUtils.isOptionNotice()) {
                    return false;
                }
                forwardMessage = (PushNotificationBean) msg;
                forwardMessage.mnID = FORWARD_NOTIFY_ID;
                forwardMessage.tag = FORWARD_TIME_TAG;
                forwardCount++;
                if (forwardCount == 1) {
                    forwardMessage.mText = StringUtilsLite.getString(R.string.push_sb_forward_ur_works, new Object[]{forwardMessage.author.getVerifiedName()});
                    return false;
                } else if (forwardCount > 1) {
                    forwardMessage.mText = StringUtilsLite.getString(R.string.push_sb_forward_ur_works_again, new Object[]{forwardCount});
                    return false;
                } else if (forwardCount == 0) {
                    forwardMessage.mText = StringUtilsLite.getString(R.string.push_sb_forward_ur_works, new Object[]{forwardMessage.author.getVerifiedName()});
                }
                return true;
            }

            case PushState.PUSH_TYPE_24: {
                if (!UserUtils.isOptionReply()) {
                    return false;
                }
                // Kept so the reply path can put the pending summary back; otherwise a reply would
                // replace the message the timer later posts.
                PushCommentBean held = commentMessage;
                commentMessage = (PushCommentBean) msg;
                String title = commentMessage.getGiftText();
                // Merged only when author and operator are present and the current user id equals
                // the author's uid; every other comment takes the reply path. Non-empty gift text
                // replaces the formatted strings.
                if (null != commentMessage.author && null != commentMessage.operator
                        && UserUtils.getUserId().equals(commentMessage.author.uid)) {
                    commentMessage.mnID = COMMENT_NOTIFY_ID;
                    commentMessage.tag = COMMENT_TIME_TAG;
                    commentCount++;
                    if (commentCount == 1) {
                        commentMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_comment_ur_works,
                                new Object[]{commentMessage.operator.getVerifiedName()}) : title;
                        return false;
                    } else if (commentCount > 1) {
                        commentMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_comment_ur_works_again, new Object[]{commentCount})
                                : title;
                        return false;
                    } else if (commentCount == 0) {
                        commentMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_comment_ur_works, new Object[]{commentMessage.operator.getVerifiedName()})
                                : title;
                    }
                    return true;

                } else {
                    // 回复通知，不合并，单独显示
                    if (commentMessage.operator == null) {
                        // A reply without operator has no name to show, so it is refused and the
                        // pending summary restored.
                        commentMessage = held;
                        return false;
                    }
                    commentMessage.mText = TextUtils.isEmpty(title) ? StringUtilsLite.getString(R.string.push_sb_replay_u,
                            new Object[]{commentMessage.operator.getVerifiedName()}) : title;
                    commentMessage.tag = COMMENT_TIME_TAG;
                    // The reply keeps the id it arrived with, so each one is its own notification;
                    // the id is recorded for clearCommentNotifications.
                    commentIds.add(commentMessage.mnID);
                    commentMessage = held;
                    return true;
                }
            }

            case PushState.PUSH_TYPE_25: {
                if (!UserUtils.isOptionMessage()) {
                    return false;
                }
                // Official types get the fixed official title and their id recorded; break leads
                // to the final return true, so once the option allows they are always shown at
                // once.
                PushOfficialBean official = (PushOfficialBean) msg;
                official.mTitle = PushMsgConstant.OFFICIAL_NAME;
                official.mText = StringUtilsLite.getString(R.string.push_congratulations_get_v);
                official.tag = officialTimeTag;
                officialIds.add(official.mnID);
                break;
            }
            case PushState.PUSH_TYPE_26:
            case PushState.PUSH_TYPE_28: {
                if (!UserUtils.isOptionMessage()) {
                    return false;
                }
                PushOfficialBean official = (PushOfficialBean) msg;
                official.mTitle = PushMsgConstant.OFFICIAL_NAME;
                // With innertype 1 the message's own mText is kept; any other innertype shows
                // contents.
                if (official.innertype != 1) {
                    official.mText = official.contents;
                }
                official.tag = officialTimeTag;
                officialIds.add(official.mnID);
                break;
            }
            case PushState.PUSH_TYPE_184: {
                // P2P invites skip every user option check and are always shown at once.
                P2PVideoInviteBean p2p = (P2PVideoInviteBean) msg;
                p2p.tag = p2pTimeTag;
                p2p.mTitle = PushMsgConstant.PUSH_NAME;
                officialIds.add(p2p.mnID);
                return true;
            }

            default:
                return true;
        }
        return true;
    }
    private void notifyCallback(BasePushMessage msg) {
        if(null != callback) {
            callback.onNotify(msg);
        }
    }
    /**
     * Praise is cancelled through clearForwardNotifications. Counters and held messages are
     * untouched, so a pending summary can still be posted at the next cycle end.
     */
    public void clearAll() {
        clearCommentNotifications();
        clearForwardNotifications();
        clearFollowNotifications();
        clearOfficialNotifications();
    }

    public void clearCommentNotifications() {
        Utils.cancelNotification(COMMENT_TIME_TAG, COMMENT_NOTIFY_ID);
        for (Integer id : commentIds) {
            Utils.cancelNotification(COMMENT_TIME_TAG, id.intValue());
        }
        commentIds.clear();
    }

    public void clearForwardNotifications() {
        Utils.cancelNotification(PRAISE_TIME_TAG, PRAISE_NOTIFY_ID);
        Utils.cancelNotification(FORWARD_TIME_TAG, FORWARD_NOTIFY_ID);
    }

    public void clearFollowNotifications() {
        Utils.cancelNotification(FOLLOW_TIME_TAG, FOLLOW_NOTIFY_ID);
    }

    public void clearOfficialNotifications() {
        // One list holds both kinds of id, so each id is cancelled under the official and the p2p
        // tag.
        synchronized (officialIds) {
            for (Integer id : officialIds) {
                Utils.cancelNotification(officialTimeTag, id.intValue());
                Utils.cancelNotification(p2pTimeTag, id.intValue());
            }
            officialIds.clear();
        }
    }

    /**
     * The timer thread reads this on each flush; set it before startTimer, or summaries flushed
     * earlier are not delivered.
     */
    public void setTogetherNotificationCallback(TogetherNotificationCallback callback) {
        this.callback = callback;
    }

    public interface TogetherNotificationCallback {
        void onNotify(BasePushMessage msg);
    }
}
