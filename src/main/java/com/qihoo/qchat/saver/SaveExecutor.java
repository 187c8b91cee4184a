/*
 * Stores and reads chat data through one DBProxy, covering messages, recent conversations, groups,
 * group members and users. Most methods follow the same pattern. They check ids or nulls, build a
 * SQL selection with "?" placeholders and a matching string-argument array, and pass these to one
 * proxy call such as insert, update, delete, query, queryCount, querySum or queryGroupCount. Query
 * results come back untyped and are cast to the list type of the table named. The proxy is created
 * in the constructor and closed in destroy, so other calls belong between those two. Methods that
 * take several ids share two private helpers that build an "in (?,?,...)" clause and its argument
 * array, and those two must agree in length.
 */
package com.qihoo.qchat.saver;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.DBProxy;
import com.qihoo.qchat.saver.db.IDBManagerInterface.TableName;
import com.qihoo.qchat.saver.db.sqlcipher.GroupTableHelper;
import com.qihoo.qchat.saver.db.sqlcipher.UserTableHelper;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveExecutor {

    /**
     * The only database handle. Every other method goes through it, and destroy closes it.
     */
    private DBProxy mDBProxy = null;

    public SaveExecutor() {
        // The application context is read from GlobalConfig at construction time, so it has to be
        // set before this executor is built.
        mDBProxy = new DBProxy(GlobalConfig.appContext);
    }

    // message
    public List<Message> saveMessageList(List<Message> list) {
        // Null and empty lists both return null without touching the database. Callers therefore
        // get null, not an empty list, when there was nothing to insert.
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return null;
        }
        return (List<Message>) mDBProxy.insertList(TableName.message, list);
    }

    public long saveMessage(Message message) {
        // A null message yields the sentinel -1. Otherwise the caller gets the proxy's insert
        // result unchanged.
        if (message == null) {
            return -1;
        }

        return mDBProxy.insert(TableName.message, message);
    }

    public boolean deleteMessage(long msgId) {
        // Ids of zero or below are treated as unset and rejected with false before any SQL is
        // built.
        if (msgId <= 0) {
            return false;
        }

        String selection = "msgId=?";
        String[] selectionArgs = new String[]{String.valueOf(msgId)};
        return mDBProxy.delete(TableName.message, selection, selectionArgs);
    }

    public boolean deleteMessage(String traceId) {
        // A null or empty trace id returns false, so no "traceId=?" delete is issued with a blank
        // argument.
        if (TextUtils.isEmpty(traceId)) {
            return false;
        }

        String selection = "traceId=?";
        String[] selectionArgs = new String[]{traceId};
        return mDBProxy.delete(TableName.message, selection, selectionArgs);
    }

    public boolean updateMessage(Message message) {
        if (message == null) {
            return false;
        }

        // Writes the changeable fields of a message back to its stored row. Status and read type
        // are dereferenced without checks, so the message must carry both.
        ContentValues contentValues = new ContentValues();
        contentValues.put("isReSend", CommonUtils.bool2int(message.getIsResend()));
        contentValues.put("status", message.getStatus().getValue());
        contentValues.put("readType", message.getReadType().getValue());
        // The content column is re-serialised from the current type and body, so edits to the body
        // are stored too.
        contentValues.put("content", MessageUtils.getMessageContent(message.getType(), message.getBody()));

        // The server id is written only when positive. A message the server has not yet numbered
        // keeps whatever value is already stored.
        long svrId = message.getMsgSvrId();
        if (svrId > 0) {
            contentValues.put("msgSvrId", svrId);
        }

        // A resent message keeps its stored createTime. For example, msgTime 500 with isResend
        // true leaves createTime untouched, while isResend false writes 500.
        long createTime = message.getMsgTime();
        if (createTime > 0 && !message.getIsResend()) {
            contentValues.put("createTime", createTime);
        }

        // For burst messages the body is cast to BurstMessageBody, and ext is rewritten only once
        // its click count is above zero.
        boolean isBurstMsg = (Message.Type.BURST == message.getType());
        if (isBurstMsg) {
            BurstMessageBody burstMessageBody = (BurstMessageBody) message.getBody();
            if (burstMessageBody.getClickCount() > 0) {
                contentValues.put("ext", MessageUtils.genMessageExt(message));
            }
        }

        // The row key is chosen in order of preference: local msgId, then msgSvrId, then traceId.
        // For example, msgId 0 and svrId 88 give "msgSvrId=?" with ["88"].
        String whereClause = null;
            String[] whereArgs = null;
        long msgId = message.getMsgId();
        if (msgId > 0) {
            whereClause = "msgId=?";
            whereArgs = new String[]{String.valueOf(message.getMsgId())};
        } else if (svrId > 0) {
            whereClause = "msgSvrId=?";
            whereArgs = new String[]{String.valueOf(message.getMsgSvrId())};
        } else {
            String traceId = message.getTraceId();
            if (!TextUtils.isEmpty(traceId)) {
                whereClause = "traceId=?";
                whereArgs = new String[]{message.getTraceId()};
            }
        }

        // With no usable key the update is skipped and false is returned.
        if ((whereClause != null) && (whereArgs != null)) {
            return mDBProxy.update(TableName.message, contentValues, whereClause, whereArgs);
        }

        return false;
    }

    public boolean deleteMessageByConversationId(long conversationId) {
        // Removes only the messages. The recent-conversation row for this id is left in place.
        if (conversationId <= 0) {
            return false;
        }

        String selection = "conversationId=?";
        String[] selectionArgs = new String[]{String.valueOf(conversationId)};
        return mDBProxy.delete(TableName.message, selection, selectionArgs);
    }

    public boolean updateMessageReadType(long conversationId, Message.ReadType readType) {
        if (conversationId <= 0) {
            return false;
        }

        // Only rows that are currently UNREAD are changed to the given type. readType is
        // dereferenced, so it must not be null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("readType", readType.getValue());

        String whereClause = "conversationId=? and " +
                "readType=?";
        String[] whereArgs = new String[]{
                String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())
        };

        return mDBProxy.update(TableName.message, contentValues, whereClause, whereArgs);
    }

    public void setMessageAllRead() {
        // Marks unread messages as read across every conversation. The proxy's update result is
        // discarded.
        ContentValues contentValues = new ContentValues();
        contentValues.put("readType", Message.ReadType.READ.getValue());

        String whereClause = "readType=?";
        String[] whereArgs = new String[]{String.valueOf(Message.ReadType.UNREAD.getValue())};

        mDBProxy.update(TableName.message, contentValues, whereClause, whereArgs);
    }

    public List<Message> queryMessagesByConversationId(long conversationId, long beforeMsgId, int limit) {
        // Builds a page, newest first. A positive beforeMsgId adds "msgId<?" as a cursor for older
        // rows. For example, conversation 7, beforeMsgId 120 and limit 0 give "conversationId=?
        // and msgId<?", ["7","120"] and a limit of 20.
        if (conversationId <= 0) {
            return null;
        }

        String selection = "conversationId=?";
        List<String> argsList = new ArrayList<>();
        argsList.add(String.valueOf(conversationId));
        if (beforeMsgId > 0) {
            selection += " and msgId<?";
            argsList.add(String.valueOf(beforeMsgId));
        }

        String[] selectionArgs = argsList.toArray(new String[argsList.size()]);
        String orderBy = "createTime desc, msgId desc";
        // A limit of zero or below falls back to a page of 20 rows.
        int newLimit = limit <= 0 ? 20 : limit;

        List<Message> messages = (List<Message>) mDBProxy.query(TableName.message, selection, selectionArgs, orderBy, newLimit);

        return messages;
    }


    public List<Message> queryRangeMessagesByConversationId(long conversationId, long beginMsgId, long endMsgId) {
        // The range is inclusive at both ends and sorted oldest first. beginMsgId may be 0, but
        // endMsgId must be positive.
        if ((conversationId <= 0) || beginMsgId < 0 || endMsgId <= 0) {
            return null;
        }

        String selection = "conversationId=? and "
                + "msgId>=? and " + "msgId<=?";

        String[] selectionArgs = new String[] {
                String.valueOf(conversationId), String.valueOf(beginMsgId), String.valueOf(endMsgId)};

        String orderBy =
                "createTime asc, msgId asc";
        // The other list queries that want every matching row also pass -1 here.
        int newLimit = -1;

        List<Message> messages =
                (List<Message>) mDBProxy.query(TableName.message, selection, selectionArgs, orderBy, newLimit);

        return messages;
    }


    public int queryMessageCountByConversationId(long conversationId) {
        // An invalid id returns 0, the same value as a conversation with no messages.
        if (conversationId <= 0) {
            return 0;
        }

        String selection = "conversationId=?";
        String[] selectionArgs = new String[]{String.valueOf(conversationId)};
        return mDBProxy.queryCount(TableName.message, selection, selectionArgs);
    }

    public List<Message> queryUnSendMessage(long beforeMsgId, int limit) {
        // Collects messages still in one of three pre-send states: CREATE, LOCAL_SAVED or
        // UPLOADED_FILE. They are sorted by msgId ascending, with beforeMsgId as an exclusive
        // lower cursor, so passing the last id seen continues from there.
        if (limit <= 0) {
            return null;
        }

        // The order of the four arguments must match the placeholders: the three status values
        // first, then the cursor.
        String selection = "status in (?,?,?) and " + "msgId>?";
        List<String> argsList = new ArrayList<>();
        argsList.add(String.valueOf(Message.Status.CREATE.getValue()));
        argsList.add(String.valueOf(Message.Status.LOCAL_SAVED.getValue()));
        argsList.add(String.valueOf(Message.Status.UPLOADED_FILE.getValue()));
        argsList.add(String.valueOf(beforeMsgId));
        String[] selectionArgs = argsList.toArray(new String[argsList.size()]);
        String orderBy = "msgId asc";
        int newLimit = limit <= 0 ? 20 : limit;

        return (List<Message>) mDBProxy.query(TableName.message, selection, selectionArgs, orderBy, newLimit);
    }

    public int queryUnReadMsgCount(long conversationId) {
        // Unlike most methods here, the id is not validated. An id of 0 simply matches rows stored
        // with conversationId 0.
        String selection = "conversationId=? and " + "readType=?";
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())};
        return mDBProxy.queryCount(TableName.message, selection, args);
    }

    public int queryUnReadMsgCount() {
        // Counts UNREAD rows across all conversations.
        String selection = "readType=?";
        String[] args = new String[]{String.valueOf(Message.ReadType.UNREAD.getValue())};
        return mDBProxy.queryCount(TableName.message, selection, args);
    }

    /**
     * 返回该会话第一条未读消息的ID，没有则返回0
     */
    public long queryFirstUnReadMsgId(long conversationId) {
        // Ascending createTime with msgId as a tiebreak means messages sharing a timestamp resolve
        // to the smaller id.
        String selection = "conversationId=? and " +
                "readType=?";
        String[] args = new String[]{
                String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())
        };
        String orderBy = "createTime asc, " +
                "msgId asc";
        List<Message> messageList = (List<Message>) mDBProxy.query(TableName.message, selection, args, orderBy, 1);
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0).getMsgId();
        } else {
            return 0;
        }
    }

    public long queryLimitCountUnReadMsgId(long conversationId, int limit) {
        // Rows are sorted newest first, and limit - 1 and 1 are passed to the proxy to pick a
        // single row counted back from the newest unread message. For example, limit 5 passes 4
        // and 1. When no row comes back, 0 is returned.
        String selection = "conversationId=? and " +
                "readType=?";
        String[] args = new String[]{
                String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())
        };
        String orderBy = "createTime desc, " +
                "msgId desc";

        List<Message> messageList = (List<Message>) mDBProxy.query(TableName.message, selection, args, orderBy,
            limit - 1, 1);
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0).getMsgId();
        } else {
            return 0;
        }
    }

    public long queryLastMsgTime() {
        // There is no selection, so this is the newest message across all conversations. It
        // returns 0 when the table yields nothing.
        String orderBy =
                "createTime desc, msgId desc";
        List<Message> messageList = (List<Message>) mDBProxy.query(
                TableName.message, null, null, orderBy, 1);
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0).getMsgTime();
        }

        return 0;
    }

    public Message queryLastMsg(long conversationId) {
        // Uses the same newest-first ordering as queryLastMsgTime but within one conversation, and
        // returns the whole message or null.
        String selection = "conversationId=?";
        String[] args = new String[]{String.valueOf(conversationId)};

        String orderBy = "createTime desc, msgId desc";
        List<Message> messageList = (List<Message>) mDBProxy.query(TableName.message, selection, args, orderBy, 1);
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0);
        } else {
            return null;
        }
    }

    public Message queryMsgById(long conversationId, long msgId) {
        // Both ids must match. No ordering is given, and the first returned row is used.
        String selection = "conversationId=? and " +
                "msgId=?";
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(msgId)};

        List<Message> messageList = (List<Message>) mDBProxy.query(TableName.message, selection, args, null, 1);
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0);
        } else {
            return null;
        }
    }


    // recent conversation
    public long saveConversation(Conversation conversation) {
        // A null conversation yields -1, the same sentinel saveMessage uses.
        if (conversation == null) {
            return -1;
        }

        return mDBProxy.insert(TableName.rconversation, conversation);
    }

    public boolean deleteConversation(long conversationId, Conversation.ConversationType conversationType) {
        // Messages are deleted before the conversation row. If the message delete reports failure,
        // the method returns early and the conversation row is kept.
        if ((conversationId <= 0) || (conversationType == null)) {
            return false;
        }

        String selection = "conversationId=?";
        String[] selectionArgs = new String[]{String.valueOf(conversationId)};
        // Messages are matched on conversationId alone, whatever the conversation type.
        boolean success = mDBProxy.delete(TableName.message, selection, selectionArgs);
        if (!success) {
            return success;
        }

        selection = "conversationId=? and "
                + "conversationType=?";
        selectionArgs = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
        return mDBProxy.delete(TableName.rconversation, selection, selectionArgs);
    }

    public boolean deleteConversation(long conversationId, long createTime, long msgSvrId, Conversation.ConversationType conversationType) {
        // Clears history up to a point in three steps, each stopping the rest on failure. First it
        // deletes rows with msgSvrId at or below the given id, then sent rows with createTime at
        // or below the given time, then the conversation row. For example, msgSvrId 300 and
        // createTime 900 first drop every row with a server id up to 300.
        if ((conversationId <= 0) || (conversationType == null)) {
            return false;
        }

        String selection = "conversationId=? and "
                            + "msgSvrId<=?";
        String[] selectionArgs = new String[]{String.valueOf(conversationId), String.valueOf(msgSvrId)};
        boolean success = mDBProxy.delete(TableName.message, selection, selectionArgs);
        if (!success) {
            return success;
        }

        // The second pass matches only rows whose isSend equals Message.Direct.SEND, selected by
        // time instead of server id.
        selection = "conversationId=? and "
                + "isSend=? and " + "createTime<=?";
        selectionArgs = new String[]{String.valueOf(conversationId),
                String.valueOf(Message.Direct.SEND.getValue()), String.valueOf(createTime)};
        success = mDBProxy.delete(TableName.message, selection, selectionArgs);
        if (!success) {
            return success;
        }

        selection = "conversationId=? and "
                + "conversationType=?";
        selectionArgs = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
        return mDBProxy.delete(TableName.rconversation, selection, selectionArgs);
    }

    public boolean updateConversation(long conversationId, ContentValues contentValues) {
        // Defaults to the Normal conversation type.
        return updateConversation(conversationId, Conversation.ConversationType.Normal, contentValues);
    }

    public boolean updateConversation(long conversationId,
                                      Conversation.ConversationType conversationType,
                                      ContentValues contentValues) {
        // Only the id and values are checked. conversationType is dereferenced, so it must not be
        // null.
        if ((conversationId <= 0) || (contentValues == null)) {
            return false;
        }

        String selection = "conversationId=? and " +
                "conversationType=?";
        String[] arg = new String[]{
                String.valueOf(conversationId), String.valueOf(conversationType.getValue())
        };
        return mDBProxy.update(TableName.rconversation, contentValues, selection, arg);
    }

    public boolean setAllConversationRead() {
        // A null where clause updates every conversation row. It zeroes the at-count and unread
        // count and stamps sightTime with the current second.
        ContentValues values = new ContentValues();
        values.put("atCount", 0);
        values.put("unReadCount", 0);
        values.put("sightTime", CommonUtils.currentSecond());
        return mDBProxy.update(TableName.rconversation, values, null, null);
    }

    public Conversation queryConversation(long conversationId) {
        // Defaults to the Normal conversation type.
        return queryConversation(conversationId, Conversation.ConversationType.Normal);
    }

    public Conversation queryConversation(long conversationId, Conversation.ConversationType conversationType) {
        // conversationType is dereferenced and must not be null. A missing row returns null.
        String selection = "conversationId=? and " +
                "conversationType=?";
        String[] args = new String[]{
                String.valueOf(conversationId),
                String.valueOf(conversationType.getValue())
        };
        List<Conversation> conversationList = (List<Conversation>) mDBProxy.query(TableName.rconversation, selection, args, null, 1);
        if (conversationList != null && !conversationList.isEmpty()) {
            return conversationList.get(0);
        } else {
            return null;
        }
    }

    public List<Conversation> queryAllConversation() {
        // Only conversations whose group status is NORMAL or KICKED are listed. Pinned rows come
        // first, then rows by orderTime, newest first.
        String selection = "";
        String[] selectionArgs = null;

        selection += "groupStatus in (?,?)";
        selectionArgs = new String[]{
            String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()),
            String.valueOf(QHGroup.GroupStatus.KICKED.getValue())
        };

        String orderBy = "";
        orderBy += "isTop desc, ";
        orderBy += "orderTime desc";

        return (List<Conversation>) mDBProxy.query(TableName.rconversation, selection, selectionArgs, orderBy, -1);
    }

    public int queryAllConversationUnReadCount() {
        // Sums positive unread counts over rows with NORMAL status only. Unlike
        // queryAllConversation, KICKED rows are left out.
        String selection = "unReadCount>? and " +
            "groupStatus=?";
        String[] selectionArgs = new String[]{
            "0",
            String.valueOf(QHGroup.GroupStatus.NORMAL.getValue())
        };
        return mDBProxy.querySum(TableName.rconversation, "unReadCount", selection, selectionArgs);
    }

    public int queryDisturbConversationUnReadCount() {
        // Sums unread counts of do-not-disturb Normal conversations in NORMAL or KICKED groups.
        // The argument order must follow the placeholders: DISTURB, Normal, NORMAL, KICKED, then
        // "0".
        String selection = "isNotDisturb=? and " +
            "conversationType=? and " +
            "groupStatus in (?,?) and " +
            "unReadCount>?";
        String[] selectionArgs = new String[] {
            String.valueOf(QHGroup.DisturbType.DISTURB.getValue()),
            String.valueOf(Conversation.ConversationType.Normal.getValue()),
            String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()),
            String.valueOf(QHGroup.GroupStatus.KICKED.getValue()),
            "0"
        };
        return mDBProxy.querySum(TableName.rconversation, "unReadCount", selection, selectionArgs);
    }

    // group
    public List<QHGroup> queryAllGroups() {
        // Uses the same two statuses as queryAllConversation, and pinned groups sort first.
        String selection = "groupStatus in (?,?)";
        String[] selectionArgs = new String[] {
            String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()),
            String.valueOf(QHGroup.GroupStatus.KICKED.getValue())
        };
        String orderBy = "";
        orderBy += "isTop desc";

        return (List<QHGroup>) mDBProxy.query(TableName.bizGroup, selection, selectionArgs, orderBy, -1);
    }

    public List<QHGroup> queryGroupList(List<Long> groupIdList) {
        // groupIdList must not be null. Its size sets how many placeholders and arguments are
        // built.
        int groupSize = groupIdList.size();
        String selection = genQueryPlaceHolder("groupId", groupSize);
        String[] selectionArgs = genPlaceHolderArgs(groupIdList, groupSize);
        return (List<QHGroup>) mDBProxy.query(TableName.bizGroup, selection, selectionArgs, null, -1);
    }

    public QHGroup queryGroup(long groupId) {
        // No ordering is given, so the first row the proxy returns is used, or null if there is
        // none.
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        List<QHGroup> groupList = (List<QHGroup>) mDBProxy.query(TableName.bizGroup, selection, selectionArgs, null, 1);
        if (groupList != null && !groupList.isEmpty()) {
            return groupList.get(0);
        }

        return null;
    }

    public boolean isGroupExist(long groupId) {
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        // Existence is a count of rows with this group id. Any positive count means true.
        int count = mDBProxy.queryCount(TableName.bizGroup, selection, selectionArgs);

        return count > 0;
    }

    public int queryAllNormalGroupCount() {
        // Counts NORMAL groups only. KICKED groups are excluded.
        String selection = "groupStatus=?";
        String[] selectionArgs = new String[] {String.valueOf(QHGroup.GroupStatus.NORMAL.getValue())};
        return mDBProxy.queryCount(TableName.bizGroup, selection, selectionArgs);
    }

    public void saveGroupInfo(QHGroup groupInfo) {
        // The insert result is discarded, so callers cannot tell whether the row was written.
        mDBProxy.insert(TableName.bizGroup, groupInfo);
    }

    public void saveGroupInfos(List<QHGroup> groupInfo) {
        mDBProxy.insertList(TableName.bizGroup, groupInfo);
    }

    public boolean updateGroupInfo(QHGroup group) {
        // The whole row is rewritten from values built by GroupTableHelper and matched on
        // group.getId().
        ContentValues contentValues = GroupTableHelper.genContentValues(group);
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(group.getId())};
        return mDBProxy.update(TableName.bizGroup, contentValues, selection, selectionArgs);
    }

    public boolean updateGroupStatus(long groupId, QHGroup.GroupStatus groupStatus) {
        // Changes only the groupStatus column and leaves the rest of the row as it is.
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupStatus", groupStatus.getValue());
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        return mDBProxy.update(TableName.bizGroup, contentValues, selection, selectionArgs);
    }

    public boolean deleteGroupInfo(long groupId) {
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        return mDBProxy.delete(TableName.bizGroup, selection, selectionArgs);
    }

    public boolean deleteGroupInfos(List<Long> groupIdList) {
        // Deletes every group whose id appears in the list, using one "in" clause.
        int count = groupIdList.size();
        String selection = genQueryPlaceHolder("groupId", count);
        String[] selectionArgs = genPlaceHolderArgs(groupIdList, count);
        return mDBProxy.delete(TableName.bizGroup, selection, selectionArgs);
    }

    // group member
    public List<QHGroupMember> queryGroupMembers(long groupId) {
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        return (List<QHGroupMember>) mDBProxy.query(TableName.bizGroupMember, selection, selectionArgs, null, -1);
    }

    public List<QHGroupMember> queryGroupMembers(List<Long> groupIdList) {
        // Returns members of several groups in one query, in no set order.
        int count = groupIdList.size();
        String selection = genQueryPlaceHolder("groupId", count);
        String[] selectionArgs = genPlaceHolderArgs(groupIdList, count);
        return (List<QHGroupMember>) mDBProxy.query(TableName.bizGroupMember, selection, selectionArgs, null, -1);
    }

    public int queryGroupMemberCount(long groupId) {
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        return mDBProxy.queryCount(TableName.bizGroupMember, selection, selectionArgs);
    }

    public HashMap<String, Integer> queryGroupMemberCount(List<Long> groupIdList) {
        // Returns member counts grouped by the groupId column as a map with String keys, as
        // produced by the proxy's grouped count.
        int count = groupIdList.size();
        String selection = genQueryPlaceHolder("groupId", count);
        String[] selectionArgs = genPlaceHolderArgs(groupIdList, count);
        return mDBProxy.queryGroupCount(TableName.bizGroupMember, selection, selectionArgs, "groupId");
    }

    public void saveGroupMembers(List<QHGroupMember> groupMemberList) {
        // Bulk insert with no null or empty check. The proxy's result is discarded.
        mDBProxy.insertList(TableName.bizGroupMember, groupMemberList);
    }

    public boolean deleteGroupMembers(List<Long> groupIdList) {
        // Deletes members of every listed group at once.
        int count = groupIdList.size();
        String selection = genQueryPlaceHolder("groupId", count);
        String[] selectionArgs = genPlaceHolderArgs(groupIdList, count);
        return mDBProxy.delete(TableName.bizGroupMember, selection, selectionArgs);
    }

    public boolean deleteGroupMembers(long groupId) {
        // Deletes every member row of a single group.
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {String.valueOf(groupId)};
        return mDBProxy.delete(TableName.bizGroupMember, selection, selectionArgs);
    }

    public boolean deleteGroupMembers(long groupId, List<Long> userIdList) {
        // Builds "groupId=? and userId in (?,...)". The user ids are copied into a new list so the
        // caller's list is not modified. For example, group 9 with users [4,5] gives
        // ["9","4","5"].
        String selection = "groupId=? and " +
                genQueryPlaceHolder("userId", userIdList.size());
        // the group id is the first selection argument
        List<Long> argList = new ArrayList<>(userIdList);
        argList.add(0, groupId);
        String[] selectionArgs = genPlaceHolderArgs(argList, argList.size());
        return mDBProxy.delete(TableName.bizGroupMember, selection, selectionArgs);
    }

    // biz user
    public List<BizUser> queryBizUsers(List<Long> userIdList) {
        // The list's size sets the placeholder count. Rows come back in no set order.
        int count = userIdList.size();
        String selection = genQueryPlaceHolder("userId", count);
        String[] selectionArgs = genPlaceHolderArgs(userIdList, count);
        return (List<BizUser>) mDBProxy.query(TableName.bizUser, selection, selectionArgs, null, -1);
    }

    public BizUser queryBizUser(Long userId) {
        String selection = "userId=?";
        // String.valueOf on a null Long yields "null", which is then sent as the argument.
        String[] selectionArgs = new String[] {String.valueOf(userId)};
        List<BizUser> userList = (List<BizUser>) mDBProxy.query(TableName.bizUser, selection, selectionArgs, null, 1);
        if (userList != null && !userList.isEmpty()) {
            return userList.get(0);
        }

        return null;
    }

    public void saveBizUser(BizUser user) {
        // A null user is ignored without error.
        if (user == null) {
            return;
        }

        mDBProxy.insert(TableName.bizUser, user);
    }

    public void saveBizUsers(List<BizUser> userList) {
        // A null or empty list returns without calling the proxy.
        if ((userList == null) || userList.isEmpty()) {
            return;
        }

        mDBProxy.insertList(TableName.bizUser, userList);
    }

    public boolean deleteBizUsers(List<Long> userIdList) {
        int count = userIdList.size();
        String selection = genQueryPlaceHolder("userId", count);
        String[] selectionArgs = genPlaceHolderArgs(userIdList, count);
        return mDBProxy.delete(TableName.bizUser, selection, selectionArgs);
    }

    public boolean updateBizUser(BizUser user) {
        if (user == null) {
            return false;
        }

        // The full row is rebuilt by UserTableHelper and matched on getUserId().
        ContentValues contentValues = UserTableHelper.genContentValues(user);
        String selection = "userId=?";
        String[] selectionArgs = new String[] {String.valueOf(user.getUserId())};
        return mDBProxy.update(TableName.bizUser, contentValues, selection, selectionArgs);
    }

    public boolean clearBizUser() {
        // "'1'=?" with "1" is true for every row, so all users are deleted while a non-null
        // selection is still passed.
        String selection = "'1'=?";
        String[] selectionArgs = new String[] {"1"};
        return mDBProxy.delete(TableName.bizUser, selection, selectionArgs);
    }

    private String genQueryPlaceHolder(String field, int count) {
        // Holds the index of the last placeholder, after which no comma is written. For count 3
        // the result is "userId in (?,?,?)", and a count of 0 leaves "in ()".
        int characterNum = count - 1;
        StringBuilder builder = new StringBuilder();
        builder.append(field).append(" in (");
        for (int index = 0; index < count; ++index) {
            builder.append('?');
            if (index < characterNum) {
                builder.append(',');
            }
        }
        builder.append(')');
        return builder.toString();
    }

    private String[] genPlaceHolderArgs(List<?> valueList, int count) {
        // Converts the first count items with String.valueOf. If count exceeds the list size, get
        // throws IndexOutOfBoundsException.
        String[] args = new String[count];
        for (int index = 0; index < count; ++index) {
            args[index] = String.valueOf(valueList.get(index));
        }

        return args;
    }

    public void destroy() {
        // The field is not cleared after close, so this executor should not be used after destroy.
        if (mDBProxy != null) {
            mDBProxy.close();
        }
    }
}
