/*
 * Represents one chat message delivered to the client, always with success status, the
 * incoming-message type and null base data. It is built either from separate values or from a
 * ChatRoomNewMsg proto, whose fields are copied only after presence checks. Content is kept
 * non-null on both paths.
 */
package com.bralefen.comm.chatroomresults;

import com.bralefen.comm.protobuf.ChatRoomProto;

public class InComingMessage extends Result {

    /**
     * Null, so getData() on a message always returns null; payload bytes live in extraData
     * instead.
     */
    private final static byte[] EMPTY_DATA = null;

    private String sender;
    private String nickname;
    private String content = "";
    private int msgType;
    private byte[] extraData = null;
    private int senderRole;
    private int senderLevel;
    private int senderTag;
    private int senderFlag;
    private long sendTime;

    /**
     * Defaults to true, and both constructors overwrite it with the caller's value.
     */
    private boolean visible = true;

    /**
     * A null content is replaced by an empty string, so getContent() never returns null.
     */
    public InComingMessage(long requestId, int senderTag, String nickname, String content, int msgType, byte[] extra, int senderRole,
                           int senderLevel, int senderFlag, long sendTime, boolean visible) {
        super(requestId, STATUS_SUCCESS, TYPE_INCOMING_MESSAGE, EMPTY_DATA);
        this.nickname = nickname;
        this.content = content;
        if (this.content == null) {
            this.content = "";
        }
        this.msgType = msgType;
        this.extraData = extra;
        this.senderRole = senderRole;
        this.senderLevel = senderLevel;
        this.senderTag = senderTag;
        this.senderFlag = senderFlag;
        this.sendTime = sendTime;
        this.visible = visible;
    }

    public InComingMessage(long requestId, boolean visible, ChatRoomProto.ChatRoomNewMsg msg) {
        super(requestId, STATUS_SUCCESS, TYPE_INCOMING_MESSAGE, EMPTY_DATA);
        this.visible = visible;
        // A null proto yields a message with only visibility set, empty content and zero numeric
        // fields.
        if (msg == null) {
            return;
        }
        // Sender stays null when the proto has no sender or the sender has no user id.
        if (msg.hasSender() && msg.getSender() != null && msg.getSender().hasUserId()) {
            this.sender = msg.getSender().getUserId().toStringUtf8();
        }
        // nickname is read from the msgId field, and content from the content field.
        if (msg.hasMsgId() && msg.getMsgId() != null) {
            this.nickname = msg.getMsgId().toStringUtf8();
        }
        if (msg.hasContent() && msg.getContent() != null) {
            this.content = msg.getContent().toStringUtf8();
        }
        if (this.content == null) {
            this.content = "";
        }
        this.msgType = msg.getMsgType();

        // extraData holds the raw bytes of the same content field that was decoded as text above,
        // and it stays null when content is absent or empty.
        if (msg.hasContent() && msg.getContent() != null && msg.getContent().size() > 0) {
            this.extraData = msg.getContent().toByteArray();
        }

        // Proto fields map onto sender attributes under different names: status to role, flags to
        // tag, category to flag and timestamp to send time.
        this.senderRole = msg.getStatus();
        this.senderLevel = msg.getLevel();
        this.senderTag = msg.getFlags();
        this.senderFlag = msg.getCategory();
        this.sendTime = msg.getTimestamp();

    }

    /**
     * The sender's user id; null for messages built without the proto.
     */
    public String getSender() {
        return sender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public int getMsgType() {
        return msgType;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public int getSenderLevel() {
        return senderLevel;
    }

    public int getSenderTag() {
        return senderTag;
    }

    public int getSenderFlag() {
        return senderFlag;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean isVisible() {
        return visible;
    }


}
