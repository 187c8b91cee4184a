/*
 * Models one chat message that Android can pass between components as a Parcel and that can be
 * copied with clone. createSendMessage presets an outgoing message, and setters fill in ids,
 * sender, recipient, body and delivery state. Each nested enum (ChatType, ReadType, Direct, Type,
 * Status) parcels itself as an int code and maps an unknown code back to a fixed default constant,
 * so reading a bad code never yields null. writeToParcel and the Parcel constructor must handle
 * the same seventeen values in the same order, and clone copies those same seventeen fields.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.utils.CommonUtils;

public class Message implements Parcelable, Cloneable {
    
    private static final String TAG = "msg";
    
    long msgId;
    long conversationId;
    BizUser from;
    Contact to;
    Direct direct;
    Type type;
    int originType;
    MessageBody body;
    /**
     * New messages start as CREATE and UNREAD; createSendMessage overrides the read state to READ.
     */
    Status status = Status.CREATE;
    ReadType readType = ReadType.UNREAD;
    /**
     * Read from the static GlobalConfig.lastMsgTime each time a Message is built, so a new message
     * takes whatever value that field holds at that moment until setMsgTime replaces it.
     */
    long msgTime = GlobalConfig.lastMsgTime;
    ChatType chatType;
    long msgSvrId;
    int sendProgress;
    boolean isResend;
    String traceId;
    boolean timeShow;

    public enum ChatType implements Parcelable {
        /**
         * The codes 1 to 3 are what writeToParcel stores; setValue turns a code back into a
         * constant.
         */
        Chat(1), GroupChat(2), System(3);

        private int value = 1;

        private ChatType(int value) {
            this.value = value;
        }

        public static final Creator<ChatType> CREATOR = new Creator<ChatType>() {
            @Override
            public ChatType[] newArray(int size) {
                return new ChatType[size];
            }

            @Override
            public ChatType createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public int describeContents() {
            return 0;
        }

        public int getValue() {
            return this.value;
        }

        public static ChatType setValue(int value) {
            for (ChatType dev : ChatType.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            // An unknown code falls back to Chat, e.g. setValue(7) returns Chat.
            return Chat;
        }

        /**
         * Compares against the constant's name "Chat" exactly, so every other string, including
         * "System", "chat" and null, yields GroupChat.
         */
        public static ChatType getChatType(String type) {
            if (Chat.toString().equals(type)) {
                return Chat;
            } else {
                return GroupChat;
            }
        }

    }

    public enum ReadType implements Parcelable {

        UNREAD(1), READ(2);

        private int value = 1;

        private ReadType(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public static final Parcelable.Creator<ReadType> CREATOR = new Parcelable.Creator<ReadType>() {

            @Override
            public ReadType createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public ReadType[] newArray(int size) {
                return new ReadType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public int getValue() {
            return this.value;
        }

        public static ReadType setValue(int value) {
            for (ReadType dev : ReadType.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            // An unknown code reads back as UNREAD, e.g. 0 becomes UNREAD.
            return UNREAD;
        }
    }

    /**
     * Leaves chatType, type and direct null, unlike Message(Type), which sets chatType to Chat.
     */
    public Message() {

    }

    public Message(Type type) {
        this.chatType = ChatType.Chat;
        this.type = type;
    }

    public void setIsResend(boolean isResend) {
        this.isResend = isResend;
    }

    public boolean getIsResend() {
        return this.isResend;
    }

    /**
     * The field is a primitive long, so this getter never returns null, and passing null to
     * setConversationId throws NullPointerException when the argument is unboxed.
     */
    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Direct getDirect() {
        return direct;
    }

    public void setDirect(Direct direct) {
        this.direct = direct;
    }

    public void setMsgSvrId(long msgSvrId) {
        this.msgSvrId = msgSvrId;
    }

    public long getMsgSvrId() {
        return this.msgSvrId;
    }

    /**
     * Builds an outgoing message: chat type Chat through the Type constructor, direction SEND,
     * read state READ so isUnread returns false for it, and a trace id from
     * CommonUtils.genTraceId.
     */
    public static Message createSendMessage(Type type) {
        Message msg = new Message(type);
        msg.direct = Direct.SEND;
        msg.readType = ReadType.READ;
        msg.traceId = CommonUtils.genTraceId();
        return msg;
    }

    public void addBody(MessageBody messageBody) {
        this.body = messageBody;
    }

    public BizUser getFrom() {
        return from;
    }

    /**
     * A null argument is ignored and the earlier sender stays; otherwise the field holds what
     * from.copy() returns rather than the caller's object.
     */
    public void setFrom(BizUser from) {
        if (from == null) {
            return;
        }
        this.from = from.copy();
    }

    /**
     * Same rule as setFrom: null leaves the recipient unchanged, otherwise the result of to.copy()
     * is stored.
     */
    public void setTo(Contact to) {
        if (to == null) {
            return;
        }
        this.to = to.copy();
    }

    public Contact getTo() {
        return to;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // traceId runs straight into "from_id:" with no separator, and a null sender, recipient or
        // body leaves its label empty, e.g. new Message() prints msg{ traceId:nullfrom_id:,
        // to_id:, msgId:0, status:CREATE, body: }.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("msg{ ");
        sBuffer.append("traceId:" + traceId);
        sBuffer.append("from_id:");
        if (from != null) {
            sBuffer.append(from.getId() + ", from_name:" + from.nickname);
        }
        sBuffer.append(", to_id:");
        if (to != null) {
            sBuffer.append(to.getId() + ", to_name:" + to.nickname);
        }
        sBuffer.append(", msgId:" + msgId);
        sBuffer.append(", status:" + status);
        sBuffer.append(", body:");
        if (body != null) {
            sBuffer.append(body.toString());
        }
        sBuffer.append(" }");
        return sBuffer.toString();
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    @Override
    public Message clone() throws CloneNotSupportedException {
        super.clone();
        // Builds the copy through the no-arg constructor and assigns each field by hand; from, to
        // and body stay the same object references as in this message, so changing the body object
        // through one message shows in the other.
        Message msg = new Message();
        msg.conversationId = this.conversationId;
        msg.type = this.type;
        msg.originType = this.originType;
        msg.direct = this.direct;
        msg.status = this.status;
        msg.from = this.from;
        msg.to = this.to;
        msg.body = this.body;
        msg.readType = this.readType;
        msg.msgId = this.msgId;
        msg.msgSvrId = this.msgSvrId;
        msg.msgTime = this.msgTime;
        msg.chatType = this.chatType;
        msg.sendProgress = this.sendProgress;
        msg.traceId = this.traceId;
        msg.isResend = this.isResend;
        msg.timeShow = this.timeShow;
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor; adding, removing or
        // reordering one value without the same change there shifts every later read.
        dest.writeLong(conversationId);
        // Enums and the nested from, to and body go through writeParcelable, which also records
        // their class so readParcelable can find the matching CREATOR.
        dest.writeParcelable(type, flags);
        dest.writeInt(originType);
        dest.writeParcelable(direct, flags);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeParcelable(body, flags);
        dest.writeParcelable(readType, flags);
        dest.writeLong(msgId);
        dest.writeLong(msgSvrId);
        dest.writeLong(msgTime);
        dest.writeParcelable(chatType, flags);
        dest.writeInt(sendProgress);
        dest.writeString(traceId);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (isResend ? 1 : 0));
        dest.writeByte((byte) (timeShow ? 1 : 0));
    }

    public boolean getTimeShow() {
        return this.timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    /**
     * Field initializers run before this body, so msgTime first takes GlobalConfig.lastMsgTime and
     * is then overwritten by the parceled value.
     */
    protected Message(Parcel in) {
        conversationId = in.readLong();
        type = in.readParcelable(Type.class.getClassLoader());
        originType = in.readInt();
        direct = in.readParcelable(Direct.class.getClassLoader());
        status = in.readParcelable(Status.class.getClassLoader());
        from = in.readParcelable(Contact.class.getClassLoader());
        to = in.readParcelable(Contact.class.getClassLoader());
        body = in.readParcelable(MessageBody.class.getClassLoader());
        readType = in.readParcelable(ReadType.class.getClassLoader());
        msgId = in.readLong();
        msgSvrId = in.readLong();
        msgTime = in.readLong();
        chatType = in.readParcelable(ChatType.class.getClassLoader());
        sendProgress = in.readInt();
        traceId = in.readString();
        // Any nonzero byte reads as true.
        isResend = in.readByte() != 0;
        timeShow = in.readByte() != 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * A null readType counts as read here.
     */
    public boolean isUnread() {
        return this.readType == ReadType.UNREAD;
    }

    public ReadType getReadType() {
        return readType;
    }

    public void setReadType(ReadType readType) {
        this.readType = readType;
    }

    public void setType(Type type) {
        this.type = type;
    }

    // Direct Start
    public enum Direct implements Parcelable {

        /**
         * SEND is code 1 and RECEIVE code 2; setValue maps any other code to SEND.
         */
        SEND(1), RECEIVE(2);

        private int value = 1;

        private Direct(int value) {
            this.value = value;
        }

        public static final Creator<Direct> CREATOR = new Creator<Direct>() {
            @Override
            public Direct[] newArray(int size) {
                return new Direct[size];
            }

            @Override
            public Direct createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public int describeContents() {
            return 0;
        }

        public int getValue() {
            return this.value;
        }

        public static Direct setValue(int value) {
            for (Direct dev : Direct.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return SEND;
        }
    }

    // Direct End

    // Type Start
    public enum Type implements Parcelable {

        /**
         * Codes are not contiguous: 3, 4, 6 and 7 have no constant, and setValue maps them and any
         * other unknown code to UNKONWN (99).
         */
        TXT(1), IMAGE(2), NOTICE(5), AT(8), BURST(9), UNKONWN(99);

        private int value = 99;

        private Type(int value) {
            this.value = value;
        }

        public static final Creator<Type> CREATOR = new Creator<Type>() {
            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }

            @Override
            public Type createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public int describeContents() {
            return 0;
        }

        public int getValue() {
            return this.value;
        }

        public static Type setValue(int value) {
            for (Type dev : Type.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return UNKONWN;
        }
    }

    // Type End

    // Status Start

    /**
     * 0-创建; 1-本地保存; 2-发送中; 3-发送失败; 4-发送成功; 5-上传文件成功;
     */
    public enum Status implements Parcelable {

        /**
         * Constants are declared from code 5 down to 0, so ordinal() does not match the code, e.g.
         * UPLOADED_FILE has ordinal 0 but value 5; compare by getValue, not by ordinal.
         */
        UPLOADED_FILE(5), SUCCESS(4), FAIL(3), SENDING(2), LOCAL_SAVED(1), CREATE(0);

        private int value = 0;

        private Status(int value) {
            this.value = value;
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }

            @Override
            public Status createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public int describeContents() {
            return 0;
        }

        public int getValue() {
            return this.value;
        }

        public static Status setValue(int value) {
            for (Status dev : Status.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            // An unknown code reads back as CREATE.
            return Status.CREATE;
        }

    }

    public int getSendProgress() {
        return sendProgress;
    }

    /**
     * No range is enforced; the value is stored and parceled exactly as given.
     */
    public void setSendProgress(int sendProgress) {
        this.sendProgress = sendProgress;
    }
}
