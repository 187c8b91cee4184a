package com.bralefen.imchat.newVersion.baseUtil;

import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息中心的时间显示，以及按对方 uid 处理私信会话的已读与删除
 */
public class MessageUtils {
    private static final int TYPE_CHAT = 1;

    /**
     * 长按菜单正在操作的消息
     */
    public static XMessage selectedMessage;

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    private static boolean isYesterday(long time) {
        return isSameDay(time + 24L * 60 * 60 * 1000, System.currentTimeMillis());
    }

    private static boolean isThisYear(long time) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 消息时间：今天只显示时分，今年显示月日时分，更早显示年月日时分
     */
    public static String formatTime(long time) {
        if (isToday(time)) {
            return format("HH:mm", time);
        }
        return isThisYear(time) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 聊天页的时间分隔：昨天的显示“昨天 时分”，其余同 formatTime
     */
    public static String getChatTime(long time) {
        if (isYesterday(time)) {
            return "昨天 " + format("HH:mm", time);
        }
        return formatTime(time);
    }

    public static String formatMessageTime(long time) {
        return getChatTime(time);
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 会话列表的时间：今天显示时分，昨天显示“昨天”，今年显示月日，更早显示年月日
     */
    public static String getConversationTime(long time) {
        if (isToday(time)) {
            return format("HH:mm", time);
        }
        if (isYesterday(time)) {
            return "昨天";
        }
        return isThisYear(time) ? format("MM-dd", time) : format("yyyy-MM-dd", time);
    }

    public static void markMessagesRead(String uid) {
        ConversationInfoProvider.getInstance().markRead(TYPE_CHAT, uid);
    }

    public static void clearUnread(String uid) {
        ConversationInfoProvider.getInstance().clearUnread(TYPE_CHAT, uid);
    }

    public static void clearUserUnreadNum(String uid) {
        clearUnread(uid);
    }

    public static void deleteConversation(String uid) {
        ConversationInfoProvider.getInstance().deleteConversation(TYPE_CHAT, uid);
    }

    public static void deleteChat(String uid) {
        deleteConversation(uid);
    }

    public static void deleteUserMessages(String uid) {
        deleteConversation(uid);
    }
}
