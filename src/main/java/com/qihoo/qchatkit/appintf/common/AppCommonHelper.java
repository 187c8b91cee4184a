package com.qihoo.qchatkit.appintf.common;

import com.qihoo.qchatkit.bean.NobleInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the chat kit asks of the app (debug mode, the logged-in user, notifications, noble
 * bubbles), each through the action that the app registered for it. With none registered the
 * kit gets an empty answer.
 */
public class AppCommonHelper {
    public enum ActionType {
        QDasCustomEvent, ShowNotification, ClearNotification, GetAppIsDebug, GetLogonUserId, AsyncGetNobleInfo
    }

    private static final Map<ActionType, AppCommonAction> sActions = new EnumMap<>(ActionType.class);

    public static synchronized void registAction(ActionType type, AppCommonAction action) {
        sActions.put(type, action);
    }

    public static synchronized void destroy() {
        sActions.clear();
    }

    private static synchronized AppCommonAction get(ActionType type) {
        return sActions.get(type);
    }

    private static Object run(ActionType type, Object... params) {
        AppCommonAction action = get(type);
        return action == null ? null : action.run(params);
    }

    public static boolean getAppIsDebug() {
        return Boolean.TRUE.equals(run(ActionType.GetAppIsDebug));
    }

    public static String getAppLogonUserId() {
        Object userId = run(ActionType.GetLogonUserId);
        return userId == null ? null : String.valueOf(userId);
    }

    public static void showNotification(int id, String title, String text) {
        run(ActionType.ShowNotification, id, title, text);
    }

    public static void asyncGetNobleInfo(String nobleId, AppCommonAsyncActionListener<NobleInfo> listener) {
        AppCommonAction action = get(ActionType.AsyncGetNobleInfo);
        if (action instanceof AppCommonAsyncAction) {
            ((AppCommonAsyncAction) action).setActionListener(listener);
            action.run(nobleId);
        }
    }
}
