/*
 * Turns a JSON notice payload into a one-line group notice text for display. getNoticeMsg parses
 * the string, accepts only action codes 100 to 999, maps the code to a QHGroup.Action, and passes
 * the "data" object to the builder for that action. Join, kick and apply-join actions produce
 * text, while create, quit and every other action yield an empty string. Any parse or builder
 * failure is caught and also becomes an empty string. Most builders compare ids with
 * QChatKitAgent.getUserId(), and the create and placard builders read the static userId set
 * through setUserId.
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeMessageUtils {

    /**
     * Holds the id passed to setUserId and is null until that call.
     */
    public static Long userId;

    public static void setUserId(Long uid) {
        userId = uid;
    }

     /**
     * PttType消息解析出文案
     */
    public static String getNoticeMsg(String msg) {
        try {
            JSONObject root = new JSONObject(msg);
            if (null == root) {
                return "";
            }
            // optInt returns 0 when "action" is missing, so such a payload falls below 100 and
            // yields an empty string.
            int action = root.optInt("action");
            // action管理群通知相关文案提示,其他action暂不处理
            if (action < 100 || action >= 1000) {
                return "";
            }
            return getGroupNoticeMsg(action, root);
        } catch (Throwable e) {
            return "";
        }
    }

    private static String getGroupNoticeMsg(int action, JSONObject root) {
        // A code inside the accepted range can still map to no Action, in which case setValue
        // yields null and no text is produced.
        QHGroup.Action qhGroupAction = QHGroup.Action.setValue(action);
        if (qhGroupAction == null)
            return "";
        JSONObject data = root.optJSONObject("data");
        if (data == null)
            return "";
        return getGroupNoticeMsg(qhGroupAction, data);
    }

    private static String getGroupNoticeMsg(QHGroup.Action action, JSONObject msg) {
        String str = "";
        if (QHGroup.Action.CREATE == action) { // 创建群，不显示
        } else if (QHGroup.Action.JOIN == action) { // 新人入群
            str = getJoinGroupMsg(msg);
        } else if (QHGroup.Action.KICK == action) { // 成员踢出群
            str = getKickGroupMsg(msg);
        } else if (QHGroup.Action.QUIT == action) {
            // 退群，不显示
        } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
            str = getApplyJoinGroupMsg(msg);
        }
        return str;
    }

    /**
     * 通知，你创建了群聊。暂时不需要显示
     */
    private static String getCreateGroupMsg(JSONObject msg) {
        if (null == msg) {
            return "";
        }
        JSONArray members = msg.optJSONArray("target_userids");
        if (null == members || members.length() == 0) {
            return "";
        }
        // optString returns an empty string for a missing operator, so Long.parseLong throws
        // NumberFormatException on a missing or non-numeric value.
        long operatorId = Long.parseLong(msg.optString("operator"));
        if (operatorId == userId) {
            return "你创建了群聊";
        }
        return "";
    }

    /**
     * 提示新人进群
     */
    private static String getJoinGroupMsg(JSONObject msg) {
        if (msg == null)
            return "";

        JSONArray targetUserIds = msg.optJSONArray("target_userids");
        JSONObject extendsJson = msg.optJSONObject("extends");
        String owner = null;
        if (extendsJson != null) {
            owner = extendsJson.optString("owner");
        }

        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }
        // Without an extends object or a non-empty owner the join notice is suppressed, even when
        // target_userids is present.
        if (TextUtils.isEmpty(owner)) {
            return "";
        }
        String nickName = "新人";
        // Only the first new_members entry is examined. If its uid is the current user, the
        // welcome text is returned; otherwise its nickname is used. For example, [{uid:"42",
        // nickname:"Ann"}] seen by user 7 gives "Ann加入了守护群".
        JSONArray extendsMembers = extendsJson.optJSONArray("new_members");
        if (extendsMembers != null && extendsMembers.length() > 0) {
            JSONObject member = extendsMembers.optJSONObject(0);
            if (member != null) {
                long uid = com.qihoo.qchat.utils.CommonUtils.str2long(member.optString("uid"));
                if (QChatKitAgent.getUserId() == uid) {
                    return "欢迎加入守护群";
                }
                // A present but empty nickname still replaces the default, which gives just the
                // suffix text.
                if (member.has("nickname")){
                    nickName = member.optString("nickname");
                }
            }
        }
        StringBuffer buf = new StringBuffer();
        buf.append(nickName);
        buf.append("加入了守护群");
        return buf.toString();
    }


    /**
     * 发布群公告
     */
    private static String getPlacardGroupMsg(JSONObject msg) {
        if (msg == null)
            return "";
        Long.parseLong(msg.optString("operator"));
        String name = ContactUtils.getDisplayName(userId.longValue());
        return String.format("%s发布了群公告", name);
    }

    /**
     * 提示被移除守护群
     */
    private static String getKickGroupMsg(JSONObject msg) {
        if (msg == null)
            return "";
        JSONArray targetUserIds = msg.optJSONArray("target_userids");
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }
        boolean isSelf = false;
        // The kick notice is shown only to a removed user, so the target list is scanned for the
        // current user's id and any other viewer gets an empty string.
        for (int i = 0; i < targetUserIds.length(); i++) {
            long uid = com.qihoo.qchat.utils.CommonUtils.str2long(targetUserIds.optString(i));
            if (QChatKitAgent.getUserId() == uid) {
                isSelf = true;
                break;
            }
        }
        if (!isSelf) {
            return "";
        }

        JSONObject extendsJson = msg.optJSONObject("extends");
        String reason = "某些不可抗原因";
        if (extendsJson != null) {
            // If extends exists but has no reason, optString returns an empty string, which
            // replaces the default reason.
            reason = extendsJson.optString("reason");
        }
        StringBuffer buf = new StringBuffer();
        buf.append("你因为");
        buf.append(reason);
        buf.append("被移除守护群");
        return buf.toString();
    }

    /**
     * 申请入群通知
     */
    private static String getApplyJoinGroupMsg(JSONObject msg) {
        // msg is non-null here because the dispatcher only calls this with a present data object.
        JSONObject extendsJson = msg.optJSONObject("extends");
        String userName = "";
        if (extendsJson != null) {
            userName = extendsJson.optString("nickname");
            if (!TextUtils.isEmpty(userName)){
                userName = userName + " 申请加入守护群";
            }
        }
        return userName;
    }

    private static String getDisplayNames(JSONArray jsonArray) {
        return getDisplayNames(jsonArray, new ArrayList());
    }

    private static String getDisplayNames(JSONArray jsonArray, String ignoreUserId) {
        List<String> ignoreUserIds = new ArrayList();
        ignoreUserIds.add(ignoreUserId);
        return getDisplayNames(jsonArray, ignoreUserIds);
    }

    /**
     * Resolves each id to a display name and skips ignored ids. A lone resolved name with no
     * failures is quoted, several names are joined with 、, and any unresolved name adds a trailing
     * 等. For example, names A, empty, C give "A、C、等", while A and B give "A、B". Long.valueOf
     * throws NumberFormatException for a non-numeric id.
     */
    private static String getDisplayNames(JSONArray jsonArray, List<String> ignoreUserIds) {
        String messages = "";
        if (null == jsonArray || jsonArray.length() == 0) {
            return messages;
        }
        List<String> nameList = new ArrayList();
        int cnt = jsonArray.length();
        int errorNameCount = 0;
        for (int i = 0; i < cnt; i++) {
            String uid = jsonArray.optString(i);
            if (null != ignoreUserIds && ignoreUserIds.contains(uid)) {
                continue;
            }
            String name = ContactUtils.getDisplayName(Long.valueOf(jsonArray.optString(i)));
            if (TextUtils.isEmpty(name)) {
                errorNameCount++;
            } else {
                nameList.add(name);
            }
        }
        if (nameList.size() == 1 && errorNameCount == 0) {
            return "\"" + nameList.get(0) + "\"";
        }
        if (nameList.size() == 0) {
            return "";
        }
        for (String nm : nameList) {
            messages += nm + "、";
        }
        if (errorNameCount > 0) {
            messages += "等";
        } else if (!TextUtils.isEmpty(messages)) {
            // With no failures, the trailing separator left by the loop is removed.
            messages = messages.substring(0, messages.length() - 1);
        }
        return messages;
    }
}
