/*
 * Persists chat messages in the message table and rebuilds Message objects from it.
 * genContentValues flattens a message into columns, deriving the conversation and talker ids from
 * chat type and direction and storing type-specific extras such as image paths, @-user ids or
 * burst ext data. insert and insertList write those values between openDB and closeDB, the list
 * version in one transaction while copying each new row id into msgId. query left-joins the
 * bizUser table on talkerId, and genMessage turns each row back into a message with a contact, a
 * body built from the stored content, and any parsed ext.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MessageTableHelper extends AbstractTableHelper implements ITableHelperInterface<Message> {

    public static final String FEILD_MSG_ID = "msgId";
    public static final String FEILD_MSG_SVR_ID = "msgSvrId";
    public static final String FEILD_TRACE_ID = "traceId";
    public static final String FEILD_TYPE = "type";
    public static final String FEILD_STATUS = "status";
    /**
     * Direction is stored in the isSend column as the Direct enum's integer value.
     */
    public static final String FEILD_DIRECT = "isSend";
    public static final String FEILD_CREATE_TIME = "createTime";
    public static final String FEILD_CONVERSATION_ID = "conversationId";
    public static final String FEILD_CONTENT = "content";
    public static final String FEILD_IMG_PATH = "imgPath";
    public static final String FEILD_READ_TYPE = "readType";
    public static final String FEILD_CHAT_TYPE = "chatType";
    public static final String FEILD_TALKER_ID = "talkerId";
    public static final String FEILD_IS_RESEND = "isReSend";
    public static final String FEILD_AT_USER_IDS = "atUserIds";
    public static final String FEILD_EXT = "ext";

    /**
     * Sorts by creation time and breaks ties between equal times with msgId, so messages with the
     * same time keep a fixed order.
     */
    public static final String ORDER_TIME_DESC_AND_MSG_ID_DESC = FEILD_CREATE_TIME + " desc, " + FEILD_MSG_ID + " desc";
    public static final String ORDER_TIME_ASC_AND_MSG_ID_ASC = FEILD_CREATE_TIME + " asc, " + FEILD_MSG_ID + " asc";
    public static final String ORDER_MSG_ID_DESC = FEILD_MSG_ID + " desc";
    public static final String ORDER_MSG_ID_ASC = FEILD_MSG_ID + " asc";

    public static final String CONDITION_CONVERSATION_ID = FEILD_CONVERSATION_ID + "=?";
    public static final String CONDITION_TRACE_ID = FEILD_TRACE_ID + "=?";
    public static final String CONDITION_MSG_ID = FEILD_MSG_ID + "=?";
    public static final String CONDITION_MSG_SVR_ID = FEILD_MSG_SVR_ID + "=?";
    public static final String CONDITION_CONVERSATION_ID_AND_READ_TYPE = FEILD_CONVERSATION_ID + "=? and " + FEILD_READ_TYPE + "=?";
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID = FEILD_CONVERSATION_ID + "=? and " + FEILD_MSG_ID + "=?";
    /**
     * The second placeholder is an exclusive upper bound on msgId, matching messages before a
     * given one.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_TO = FEILD_CONVERSATION_ID + "=? and " + FEILD_MSG_ID + "<?";
    /**
     * Both msgId bounds are inclusive: args of conversationId, 10 and 20 match ids 10 through 20.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_RANGE = FEILD_CONVERSATION_ID + "=? and " + FEILD_MSG_ID + ">=? and " + FEILD_MSG_ID + "<=?";
    public static final String CONDITION_READ_TYPE = FEILD_READ_TYPE + "=?";
    /**
     * Needs four args: three status values and an exclusive msgId lower bound.
     */
    public static final String CONDITION_UNSEND_MSG = FEILD_STATUS + " in (?,?,?) and " + FEILD_MSG_ID + ">?";

    public MessageTableHelper(Context context, String dbName, String password) {
        super(context, dbName, password);
    }

    /**
     * Public and static; it reads the message but does not change it.
     */
    public static ContentValues genContentValues(Message message) {
        String content = MessageUtils.getMessageContent(message.getType(), message.getBody());
        long talkerId;
        long conversationId;
        // Group chat: the conversation is the group on the To side; a received message's talker is
        // its sender, a sent one's is the group itself. Example: user 7 writes in group 100, so
        // conversationId is 100 and talkerId is 7. Single chat uses the peer for both ids,
        // whichever side the peer is on.
        if (Message.ChatType.GroupChat == message.getChatType()) {
            conversationId = message.getTo().getId();
            if (Message.Direct.SEND == message.getDirect()) {
                talkerId = conversationId;
            } else {
                talkerId = message.getFrom().getId();
            }
        } else {
            if (Message.Direct.SEND == message.getDirect()) {
                conversationId = message.getTo().getId();
                talkerId = conversationId;
            } else {
                conversationId = message.getFrom().getId();
                talkerId = conversationId;
            }
        }

        int type;
        switch (message.getType()) {
            // For UNKONWN the raw type number from getOriginType is stored, so genMessage can
            // restore it when reading back.
            case UNKONWN:// 未知消息类型，需要根据原始值保存
                type = message.getOriginType();
                break;
            default:
                type = message.getType().getValue();
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(MessageTableHelper.FEILD_TYPE, type);
        initialValues.put(MessageTableHelper.FEILD_STATUS, message.getStatus().getValue());
        initialValues.put(MessageTableHelper.FEILD_DIRECT, message.getDirect().getValue());
        initialValues.put(MessageTableHelper.FEILD_CREATE_TIME, message.getMsgTime());
        initialValues.put(MessageTableHelper.FEILD_CONVERSATION_ID, conversationId);
        initialValues.put(MessageTableHelper.FEILD_TALKER_ID, talkerId);
        initialValues.put(MessageTableHelper.FEILD_CONTENT, content);
        int readTypeValue = message.getReadType().getValue();
        initialValues.put(MessageTableHelper.FEILD_READ_TYPE, readTypeValue);
        initialValues.put(MessageTableHelper.FEILD_CHAT_TYPE, message.getChatType().getValue());
        initialValues.put(MessageTableHelper.FEILD_TRACE_ID, message.getTraceId());
        initialValues.put(MessageTableHelper.FEILD_IS_RESEND, CommonUtils.bool2int(message.getIsResend()));
        // Server ids of zero or below are not written, leaving the msgSvrId column out of the
        // values.
        if (message.getMsgSvrId() > 0) {
            initialValues.put(FEILD_MSG_SVR_ID, message.getMsgSvrId());
        }
        // At most one extra column is filled per type: the tiny image path, the @-user id string,
        // or for BURST the ext string when genMessageExt returns a non-empty one; each cast relies
        // on the body class matching the type.
        if (Message.Type.IMAGE == message.getType()) {
            initialValues.put(MessageTableHelper.FEILD_IMG_PATH, ((ImageMessageBody) message.getBody()).getTinyPath());
        } else if (Message.Type.AT == message.getType()) {
            initialValues.put(MessageTableHelper.FEILD_AT_USER_IDS, ((AtMessageBody) message.getBody()).getAtUserIds());
        } else if (Message.Type.BURST == message.getType()) {
            String ext = MessageUtils.genMessageExt(message);
            if (!TextUtils.isEmpty(ext)) {
                initialValues.put(FEILD_EXT, ext);
            }
        }
        return initialValues;
    }

    private long insertOne(Message message) {
        // Runs only between its callers' openDB and closeDB; it throws instead of returning -1,
        // and the returned row id is what insertList stores as msgId.
        return mDB.insertOrThrow(getTableName(), null, genContentValues(message));
    }


    @Override
    public synchronized long insert(Message message) {
        try {
            openDB();
            return insertOne(message);
        } catch (Throwable e) {
            Logger.i("DBTrace", "insert error:" + e);
        } finally {
            closeDB();
        }

        return -1;
    }

    @Override
    public List<Message> insertList(List<Message> msgs) {
        try {
            openDB();
            mDB.beginTransaction();
            // A failed row is skipped without an id being set on that message; the others still
            // commit with the transaction.
            for(Message msg: msgs) {
                try {
                    long id = insertOne(msg);
                    msg.setMsgId(id);
                } catch (Throwable tt) {

                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {

        } finally {
            closeDB();
        }
        // Returns the same list it was given, with msgId set on each message that was inserted.
        return msgs;
    }

    @Override
    public synchronized List<Message> query(String condition, String[] args) {

        // The join on talkerId supplies the talker's nickname, avatarUrl and extInfo; condition is
        // appended after where, with its placeholders bound from args.
        String sql = "select * from " + getTableName() +
                        " left join " + IDBManagerInterface.TableName.bizUser + " on " + FEILD_TALKER_ID + "=userId" +
                        " where " + condition;
        List<Message> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            cursor = mDB.rawQuery(sql, args);
            Message msg;
            while (cursor.moveToNext()) {
                msg = genMessage(cursor);
                if (msg != null) {
                    result.add(msg);
                }
            }
        } catch (Throwable e) {
            Logger.i("DBTrace", "query error:" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            closeDB();
        }

        // An empty or partial list on error, never null.
        return result;
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.message.toString();
    }

    private Message genMessage(Cursor cursor) {
        Message msg = null;
        if (cursor == null) {
            return msg;
        }
        // Reads every message column first, then converts the stored integers back to enums
        // through their setValue methods.
        int msgId = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_MSG_ID));
        long msgSvrId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_MSG_SVR_ID));
        long conversationId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_ID));
        int typeValue = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_TYPE));
        int statusValue = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_STATUS));
        int statusDirect = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_DIRECT));
        long msgTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CREATE_TIME));
        String content = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_CONTENT));
        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_IMG_PATH));
        int readTypeValue = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_READ_TYPE));
        int chatTypeValue = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CHAT_TYPE));
        long talkerId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_TALKER_ID));
        int isReSendValue = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_IS_RESEND));
        String ext = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT));

        Message.Type type = Message.Type.setValue(typeValue);
        Message.Status status = Message.Status.setValue(statusValue);
        Message.Direct direct = Message.Direct.setValue(statusDirect);
        Message.ReadType readType = Message.ReadType.setValue(readTypeValue);
        Message.ChatType chatType = Message.ChatType.setValue(chatTypeValue);
        msg = new Message();
        msg.setMsgId(msgId);
        msg.setMsgSvrId(msgSvrId);
        msg.setType(type);
        msg.setStatus(status);
        msg.setDirect(direct);
        msg.setMsgTime(msgTime);
        msg.setReadType(readType);
        msg.setChatType(chatType);
        msg.setConversationId(conversationId);
        msg.setIsResend(CommonUtils.int2bool(isReSendValue));

        // Contact fields come from the joined user row; when no user matched the talkerId, these
        // joined columns are NULL.
        String nickname = CommonUtils.nicknameDecode(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
        String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatarUrl"));
        Contact contact = new Contact();
        contact.setId(talkerId);
        contact.setNickname(nickname);
        contact.setAvatar(avatarUrl);

        // Sent messages get the talker as the To side; received ones get it as a BizUser sender,
        // with the joined extInfo JSON attached when present.
        if (Message.Direct.SEND == direct) {
            msg.setTo(contact);
        } else {
            BizUser user = new BizUser(contact);
            String extInfoJson = cursor.getString(cursor.getColumnIndexOrThrow("extInfo"));
            if (!TextUtils.isEmpty(extInfoJson)) {
                BizUserExtInfo userExtInfo = new BizUserExtInfo();
                userExtInfo.setOriginJsonStr(extInfoJson);
                user.setUserExtInfo(userExtInfo);
            }
            msg.setFrom(user);
        }
        // Restores the raw type value that genContentValues stored for unknown types.
        if (Message.Type.UNKONWN == type) {
            msg.setOriginType(typeValue);
        }
        String traceId = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_TRACE_ID));
        msg.setTraceId(traceId);

        // The body is rebuilt from the stored content for the mapped type; image and AT bodies
        // then get their extra columns back, cast by type.
        MessageBody body = MessageUtils.genMessageBody(type, content);
        if (Message.Type.IMAGE == type) {
            ImageMessageBody imgBody = (ImageMessageBody) body;
            imgBody.setTinyPath(imgPath);
            // For a sent image whose body has no tiny local path, the stored tiny path is reused
            // as that local path.
            if (Message.Direct.SEND == direct && TextUtils.isEmpty(imgBody.getTinyLocalPath())) {
                imgBody.setTinyLocalPath(imgPath);
            }
        } else if(Message.Type.AT == type) {
            String atUserIds = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_AT_USER_IDS));
            ((AtMessageBody)body).setAtUserIds(atUserIds);
        }
        msg.addBody(body);

        // Ext data is applied last, once the body is attached to the message.
        if (!TextUtils.isEmpty(ext)) {
            MessageUtils.parseMessageExt(msg, ext);
        }
        return msg;
    }


}
