/*
 * Maps Conversation objects to rows of the rconversation table and back. Writes go through
 * genContentValues, which flattens a conversation and a brief of its last message into columns.
 * Reads in query join bizGroup on conversationId=groupId, so the group flags isTop, isNotDisturb
 * and groupStatus and a computed orderTime column come back with each row; genConversation then
 * rebuilds a Conversation with a minimal last Message. querySum uses the same join so sums can
 * filter on group columns, and failures are logged and returned as -1, partial lists or 0.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ConversationTableHelper extends AbstractTableHelper implements ITableHelperInterface<Conversation> {

    public static final String FEILD_CONVERSATION_ID = "conversationId";
    public static final String FEILD_CHAT_TYPE = "chatType";
    public static final String FEILD_LAST_MSG_CONTENT = "content";

    public static final String FEILD_LAST_MSG_IS_SEND = "isSend";
    public static final String FEILD_LAST_MSG_STATUS = "status";
    public static final String FEILD_LAST_MSG_TIME = "lastMsgTime";
    /**
     * groupStatus and isNotDisturb exist only in bizGroup, so this and
     * CONDITION_DISTURB_CONVERSATION_UNREAD_COUNT work only with the joined query and querySum
     * here, not with the base-class queryCount.
     */
    public static final String CONDITION_ALL_CONVERSATION_UNREAD_COUNT = "unReadCount>? and groupStatus=?";
    /**
     * isTop comes from bizGroup and orderTime is the alias computed in query, so this ordering
     * fits only that query.
     */
    public static final String ORDER_ALL_CONVERSATION = "isTop desc, orderTime desc";
    public static final String FEILD_UNREAD_COUNT = "unReadCount";
    public static final String FEILD_MSG_COUNT = "msgCount";
    public static final String FEILD_CONVERSATION_TIME = "conversationTime";

    public static final String FEILD_AT_COUNT = "atCount";
    public static final String FEILD_EDITING_MSG = "editingMsg";
    public static final String FEILD_CONVERSATION_TYPE = "conversationType";

    public static final String FEILD_SIGHT_TIME = "sightTime";
    public static final String FEILD_LAST_MSG_TYPE = "msgType";


    public static final String FEILD_ALIAS_ORDER_TIME = "orderTime";

    public static final String CONDITION_DISTURB_CONVERSATION_UNREAD_COUNT = "isNotDisturb=? and conversationType=? and groupStatus in (?,?) and unReadCount>?";


    public static final String CONDITION_CONVERSATION_ID = "conversationId=?";
    public static final String CONDITION_CONVERSATION_ID_AND_TYPE = "conversationId=? and conversationType=?";
    /**
     * msgSvrId and createTime are columns of the message table, not rconversation, so these
     * conditions fit queries on message.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_SVR_ID = "conversationId=? and msgSvrId<=?";
    public static final String CONDITION_CONVERSATION_ID_AND_DIRECT_AND_TIME = "conversationId=? and isSend=? and createTime<=?";

    public ConversationTableHelper(Context context, String dbName, String password) {
        super(context, dbName, password);
    }

    private long insertOne(Conversation object) {
        // Requires openDB to have run; insertOrThrow throws on a constraint or other failure, and
        // insert turns that into -1.
        return mDB.insertOrThrow(getTableName(), null, (genContentValues(object)));
    }

    public static ContentValues genContentValues(Conversation conversation) {
        ContentValues cv = new ContentValues();

        cv.put(FEILD_CONVERSATION_ID, conversation.getConversationId());
        cv.put(FEILD_MSG_COUNT, conversation.getMsgCount());
        cv.put(FEILD_UNREAD_COUNT, conversation.getUnreadMessageCount());
        cv.put(FEILD_CHAT_TYPE, conversation.getChatType().getValue());
        // conversationTime is stamped with the current time in seconds when the values are built;
        // it is not taken from the conversation.
        cv.put(FEILD_CONVERSATION_TIME, CommonUtils.currentSecond());
        cv.put(FEILD_EDITING_MSG, conversation.getDraft());
        cv.put(FEILD_AT_COUNT, conversation.getAtMeCount());
        cv.put(FEILD_CONVERSATION_TYPE, conversation.getConversationType().getValue());

        Message lastMessage = conversation.getLastMessage();
        // Without a last message these columns are left out and the schema defaults apply: status,
        // isSend and lastMsgTime 0, content empty, msgType NULL.
        if (lastMessage != null) {
            String lastMsg = MessageUtils.getLastMsgBrief(lastMessage);
            // Direction is stored as an int flag through bool2int, and genConversation reverses it
            // with int2bool.
            cv.put(FEILD_LAST_MSG_IS_SEND, CommonUtils.bool2int(lastMessage.getDirect() == Message.Direct.SEND));
            cv.put(FEILD_LAST_MSG_TIME, lastMessage.getMsgTime());
            cv.put(FEILD_LAST_MSG_CONTENT, lastMsg);
            cv.put(FEILD_LAST_MSG_TYPE, lastMessage.getType().getValue());
            cv.put(FEILD_LAST_MSG_STATUS, lastMessage.getStatus().getValue());
        }

        return cv;
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.rconversation.toString();
    }

    @Override
    public long insert(Conversation object) {
        try {
            openDB();
            // Returns the new row id directly; the finally block still runs closeDB.
            return insertOne(object);
        } catch (Throwable t) {
            Logger.i(LogTag, "insert failed: " + t);
        } finally {
            closeDB();
        }
        return -1;
    }

    @Override
    public List<Conversation> insertList(List<Conversation> object) {
        // Returns null without touching the database.
        return null;
    }

    @Override
    public List<Conversation> query(String selection, String[] selectionArgs) {
        StringBuilder sqlString = new StringBuilder();
        // SQLite's multi-argument max returns NULL if either argument is NULL. Example: topTime
        // 100 and lastMsgTime 250 give 250. With no bizGroup row, topTime is NULL, so it is read
        // as 0 here and lastMsgTime decides the order.
        sqlString.append("select *, max(ifnull(topTime,0),lastMsgTime) as orderTime");
        // The left join keeps conversations that have no matching group; for those rows the
        // bizGroup columns read in genConversation are NULL.
        sqlString.append(" from ").append(getTableName());
        sqlString.append(" left join ").append(IDBManagerInterface.TableName.bizGroup).append(" on conversationId=groupId");
        sqlString.append(" where ").append(selection);

        Cursor cursor = null;
        Object c = null;
        List<Conversation> conversationList = new ArrayList<>();
        try {
            openDB();
            Logger.i(LogTag, "query args - selectionArgs:" + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sqlString.toString(), selectionArgs);

            // A row that fails to convert is skipped, and the rest of the rows are still read.
            while (cursor.moveToNext()) {
                try {
                    c = genConversation(cursor);
                } catch (Throwable t) {
                    c = null;
                }
                if (c != null) {
                    conversationList.add((Conversation) c);
                }
            }
        } catch (Throwable t) {
            // On failure the conversations collected so far are still returned.
            Logger.i(LogTag, "query failed: " + t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return conversationList;
    }

    @Override
    public int querySum(String feild, String selection, String[] selectionArgs) {
        StringBuilder sqlString = new StringBuilder();
        sqlString.append("select sum(").append(feild).append(") as sum");
        // Joining bizGroup lets the selection filter on group columns. Example: sum(unReadCount)
        // with CONDITION_ALL_CONVERSATION_UNREAD_COUNT and args {"0","1"} totals unread counts
        // over conversations with unReadCount above 0 whose groupStatus is 1.
        sqlString.append(" from ").append(getTableName()).append(" left join ");
        sqlString.append(IDBManagerInterface.TableName.bizGroup).append(" on conversationId=groupId");
        sqlString.append(" where ").append(selection);

        Cursor cursor = null;
        int count = 0;
        try {
            openDB();
            Logger.i(LogTag, "querySum args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sqlString.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable t) {
            Logger.i(LogTag, "querySum failed: " + t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return count;
    }


    private Conversation genConversation(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // getColumnIndexOrThrow throws when a column is missing, and query then skips that row;
        // the orderTime alias exists only in query's select.
        long conversationId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_ID));
        int unReadCount = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_UNREAD_COUNT));
        int chatType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CHAT_TYPE));
        int atCount = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_AT_COUNT));
        long orderTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_ALIAS_ORDER_TIME));
        String draft = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EDITING_MSG));
        int conversationType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_TYPE));
        long msgTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_TIME));
        String msgBrief = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_CONTENT));
        int msgType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_TYPE));
        int msgIsSend = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_IS_SEND));
        int msgStatus = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_STATUS));

        Message lastMessage = new Message();
        lastMessage.setStatus(Message.Status.setValue(msgStatus));
        lastMessage.setDirect(CommonUtils.int2bool(msgIsSend) ? Message.Direct.SEND : Message.Direct.RECEIVE);
        lastMessage.setMsgTime(msgTime);
        lastMessage.setType(Message.Type.setValue(msgType));

        // Only NOTICE keeps its own body type; any other type gets a TXT body holding the stored
        // brief, because this table keeps only the brief text.
        Message.Type messageType = lastMessage.getType() == Message.Type.NOTICE ? Message.Type.NOTICE : Message.Type.TXT;
        lastMessage.addBody(MessageUtils.genMessageBody(messageType, msgBrief));

        Conversation conversation = new Conversation(conversationId, Conversation.ChatType.setValue(chatType));
        conversation.setDraft(draft);
        conversation.setAtMeCount(atCount);
        // Example: topTime 300 and lastMsgTime 250 give orderTime 300 from the SQL, and max(300,
        // 250) keeps 300.
        conversation.setOrderTime(Math.max(orderTime, msgTime));
        conversation.setUnreadMessageCount(unReadCount);
        conversation.setConversationType(Conversation.ConversationType.setValue(conversationType));

        conversation.setLastMessage(lastMessage);
        // The rebuilt last message is always set, but it is added to the message list only when a
        // brief was stored.
        if (!TextUtils.isEmpty(msgBrief)) {
            conversation.addMessage(lastMessage);
        }
        // isTop and isNotDisturb are read from the joined bizGroup columns.
        conversation.setTop(CommonUtils.int2bool(cursor.getInt(cursor.getColumnIndexOrThrow("isTop"))));
        conversation.setIsNotDisturb(CommonUtils.int2bool(cursor.getInt(cursor.getColumnIndexOrThrow("isNotDisturb"))));
        // If groupStatus cannot be read or converted, the error is ignored and setGroupStatus is
        // simply not called.
        try {
            conversation.setGroupStatus(QHGroup.GroupStatus.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("groupStatus"))));
        } catch (Throwable t) {
        }
        return conversation;
    }
}
