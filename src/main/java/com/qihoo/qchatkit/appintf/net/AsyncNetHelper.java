package com.qihoo.qchatkit.appintf.net;

import java.util.EnumMap;
import java.util.Map;

/**
 * The chat kit's requests to the app's group-chat server. The app registers one NetAction for
 * each type; each call hands its values, as strings and in the order that the action reads them,
 * to the registered action, and its listener gets the answer. With no action registered the
 * listener is told so at once.
 */
public class AsyncNetHelper {
    public enum ActionType {
        GetDownloadUrl, GetGroupInfo, GetGroupList, GetGroupMembers, GetUploadUrl, JoinGroup, KickGroup,
        ModifyGroupInfo, QuitGroup, SendGroupMsg, SetGroupProfile, GetLongLinkToken, GetFeedsInGroup,
        GetJoinRequestList, AcceptJoinRequest, DeleteJoinRequest, RequestJoinGroup
    }

    public static final int ERROR_NO_ACTION = -1;

    private static final Map<ActionType, NetAction> sActions = new EnumMap<>(ActionType.class);

    public static synchronized void registAction(ActionType type, NetAction action) {
        sActions.put(type, action);
    }

    public static synchronized void destroy() {
        sActions.clear();
    }

    private static synchronized void request(ActionType type, NetActionListener listener, Object... values) {
        NetAction action = sActions.get(type);
        if (action == null) {
            if (listener != null) {
                listener.onFailure(null, ERROR_NO_ACTION, "no action for " + type, null);
            }
            return;
        }
        String[] params = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            params[i] = String.valueOf(values[i]);
        }
        action.setActionListener(listener);
        action.request(params);
    }

    public static void getGroupList(long modtime, NetActionListener listener) {
        request(ActionType.GetGroupList, listener, modtime);
    }

    public static void getGroupInfo(long gid, long ver, NetActionListener listener) {
        request(ActionType.GetGroupInfo, listener, gid, ver);
    }

    public static void getGroupMembers(long gid, long ver, long offset, long count, String orderby,
                                       NetActionListener listener) {
        request(ActionType.GetGroupMembers, listener, gid, ver, offset, count, orderby);
    }

    public static void kickGroup(long gid, String uids, String reason, int sdkVer, String traceId,
                                 NetActionListener listener) {
        request(ActionType.KickGroup, listener, gid, uids, reason, sdkVer, traceId);
    }

    public static void quitGroup(long gid, int sdkVer, String traceId, NetActionListener listener) {
        request(ActionType.QuitGroup, listener, gid, sdkVer, traceId);
    }

    public static void modifyGroupInfo(long gid, String item, String value, boolean notifyAll,
                                       NetActionListener listener) {
        request(ActionType.ModifyGroupInfo, listener, gid, item, value, notifyAll);
    }

    public static void setGroupProfile(long gid, String item, String value, NetActionListener listener) {
        request(ActionType.SetGroupProfile, listener, gid, item, value);
    }

    public static void getFeedsListInGroup(long gid, NetActionListener listener) {
        request(ActionType.GetFeedsInGroup, listener, gid);
    }

    public static void getFeedsEnterInGroup(long gid, int offset, int count, NetActionListener listener) {
        request(ActionType.GetFeedsInGroup, listener, gid, offset, count);
    }

    public static void getJoinRequestList(long author, long offset, int count, String traceId,
                                          NetActionListener listener) {
        request(ActionType.GetJoinRequestList, listener, author, offset, count, traceId);
    }

    public static void acceptJoinRequest(long gid, long uid, int sdkVer, String traceId, NetActionListener listener) {
        request(ActionType.AcceptJoinRequest, listener, uid, gid, sdkVer, traceId);
    }

    public static void deleteJoinRequest(long gid, long uid, String traceId, NetActionListener listener) {
        request(ActionType.DeleteJoinRequest, listener, gid, uid, traceId);
    }

    public static void requestJoinGroup(long author, long gid, String traceId, NetActionListener listener) {
        request(ActionType.RequestJoinGroup, listener, author, gid, traceId);
    }

    public static void sendMsg(long gid, String traceId, int subtype, String content, String contentBin,
                               String targetUserIds, int sdkVer, NetActionListener listener) {
        request(ActionType.SendGroupMsg, listener, gid, traceId, subtype, content, contentBin, targetUserIds, sdkVer);
    }

    public static void getDownloadUrl(int subtype, long gid, int expire, String dataKey, int sdkVer, String traceId,
                                      NetActionListener listener) {
        request(ActionType.GetDownloadUrl, listener, subtype, gid, expire, dataKey, sdkVer, traceId);
    }

    public static void getUploadUrl(int subtype, long gid, long fileSize, int fileParts, int expire, String dataKey,
                                    int sdkVer, String traceId, NetActionListener listener) {
        request(ActionType.GetUploadUrl, listener, subtype, gid, fileSize, fileParts, expire, dataKey, sdkVer, traceId);
    }

    public static void getLongLinkToken(int sdkVer, String traceId, NetActionListener listener) {
        request(ActionType.GetLongLinkToken, listener, sdkVer, traceId);
    }
}
