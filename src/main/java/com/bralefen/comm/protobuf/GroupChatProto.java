/*
 * Holds protobuf-micro message classes for group chat traffic. Each class stores its own fields
 * and writes them to, or reads them from, the protobuf wire format. GroupUpPacket nests lists of
 * GroupSyncReq and GroupMessageReq. GroupDownPacket nests lists of GroupNotify, GroupInfo and
 * GroupMessageResp, and GroupMessageResp in turn nests GroupMessage entries. Each scalar field has
 * a has-flag, and writeTo and getSerializedSize emit only flagged fields; mergeFields reads tags
 * until it gets 0 or an unknown-field skip returns false. The cached size getSerializedSize stores
 * feeds getCachedSize, so sizes should be computed after the last change and before writing.
 */
package com.bralefen.comm.protobuf;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves only as a namespace for the nested message classes; the private constructor stops anyone
 * creating an instance of the holder.
 */
public final class GroupChatProto {
    private GroupChatProto() {}
    /**
     * Title is field 1 (string), timestamp is field 2 (unsigned 64-bit varint) and body is field 3
     * (string); isInitialized requires the first two, and body is optional.
     */
    public final static class GroupNotify extends
            MessageMicro {
        /**
         * These numbers match the literals passed to writeTo and the compute*Size calls and the
         * tags in mergeFields, where tag = field << 3 | wire type: field 1 string gives 10, field
         * 2 varint gives 16, field 3 string gives 26. Editing a constant alone changes nothing on
         * the wire.
         */
        public static final int TITLE_FIELD_NUMBER = 1;
        public static final int TIMESTAMP_FIELD_NUMBER = 2;
        public static final int BODY_FIELD_NUMBER = 3;
        /**
         * The flag, not the value, decides whether a field is written, so a title set to "" is
         * still emitted as a tag byte plus a zero length byte, two bytes in all.
         */
        private boolean hasTitle;
        private String title_ = "";
        private boolean hasTimestamp;
        private long timestamp_ = 0L;

        private boolean hasBody;
        private String body_ = "";

        /**
         * A value of -1 means no size has been computed yet. getSerializedSize overwrites it and
         * clear resets it. Setters leave it alone, so after a field changes, getCachedSize keeps
         * returning the old size until getSerializedSize runs again.
         */
        private int cachedSize = -1;

        public String getTitle() {
            return title_;
        }

        /**
         * The value is stored as given and the flag is set even for an empty string; calls return
         * this so setters can be chained.
         */
        public GroupNotify setTitle(String value) {
            hasTitle = true;
            title_ = value;
            return this;
        }

        public boolean hasTitle() {
            return hasTitle;
        }

        /**
         * Restoring the default "" as well as dropping the flag means getTitle returns ""
         * afterwards rather than the old text.
         */
        public GroupNotify clearTitle() {
            hasTitle = false;
            title_ = "";
            return this;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * Any long is accepted; it is written as an unsigned varint, so a negative value takes the
         * full ten varint bytes.
         */
        public GroupNotify setTimestamp(long value) {
            hasTimestamp = true;
            timestamp_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return hasTimestamp;
        }

        public GroupNotify clearTimestamp() {
            hasTimestamp = false;
            timestamp_ = 0L;
            return this;
        }

        public String getBody() {
            return body_;
        }

        public GroupNotify setBody(String value) {
            hasBody = true;
            body_ = value;
            return this;
        }

        public boolean hasBody() {
            return hasBody;
        }

        public GroupNotify clearBody() {
            hasBody = false;
            body_ = "";
            return this;
        }

        /**
         * Only title and timestamp are checked. writeTo and getSerializedSize never consult this
         * method, so a message that fails it still serializes with whichever fields are set.
         */
        public final boolean isInitialized() {
            if (!hasTitle) {
                return false;
            }
            if (!hasTimestamp) {
                return false;
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasTitle()) {
                output.writeString(1, getTitle());
            }
            if (hasTimestamp()) {
                output.writeUInt64(2, getTimestamp());
            }
            if (hasBody()) {
                output.writeString(3, getBody());
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: title "hi", timestamp 1000, no body gives computeStringSize(1, "hi") =
            // 1 tag + 1 length + 2 bytes = 4, plus computeUInt64Size(2, 1000) = 1 + 2 = 3, for a
            // total of 7, which is also stored in cachedSize.
            int size = 0;
            if (hasTitle()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getTitle());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeUInt64Size(2, getTimestamp());
            }
            if (hasBody()) {
                size += CodedOutputStreamMicro.computeStringSize(3, getBody());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            // The size is recomputed only when none has been stored, which covers a new message or
            // one just cleared. Otherwise the stored value comes back as is, even if fields have
            // changed since.
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            // The library's stream entry point delegates here so that the typed mergeFields does
            // the work and the same instance is returned.
            return mergeFields(input);
        }

        /**
         * Reads tag-value pairs into this instance without clearing it first. A scalar field seen
         * twice keeps the last value read, and fields absent from the input keep their current
         * values and flags.
         */
        public GroupNotify mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                // A tag of 0 comes back at the end of input, and the case 0 branch turns that into
                // a normal return.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        // Unrecognized tags go here, including a known field number sent with a
                        // different wire type, such as a timestamp arriving as tag 18. When the
                        // skip returns false, parsing stops and the fields read so far are kept.
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = field 1 << 3 | wire type 2 (length-delimited string).
                    case 10: {
                        setTitle(input.readString());
                        break;
                    }
                    // 16 = field 2 << 3 | wire type 0 (varint).
                    case 16: {
                        setTimestamp(input.readUInt64());
                        break;
                    }
                    // 26 = field 3 << 3 | wire type 2.
                    case 26: {
                        setBody(input.readString());
                        break;
                    }
                }
            }
        }

        /**
         * Because a fresh instance is used, the result holds only the fields present in the input.
         */
        public static GroupNotify parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupNotify().mergeFields(input);
        }

        public static GroupNotify parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            // The cast relies on the inherited byte-array mergeFrom returning the instance it was
            // called on; malformed bytes surface as InvalidProtocolBufferMicroException.
            return (GroupNotify) new GroupNotify().mergeFrom(data);
        }

        /**
         * Every field goes back to its default with its flag cleared. cachedSize returns to -1 so
         * that the next getCachedSize recomputes, giving 0 for a fully cleared message.
         */
        public final GroupNotify clear() {
            clearTitle();
            clearTimestamp();
            clearBody();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Message id is field 1 and content is field 2 (both strings), seq is field 3 (unsigned
     * 64-bit) and type is field 4 (signed 32-bit). isInitialized requires message id and content.
     */
    public final static class GroupMessageReq extends
            MessageMicro {
        public static final int MSG_ID_FIELD_NUMBER = 1;
        public static final int CONTENT_FIELD_NUMBER = 2;
        public static final int SEQ_FIELD_NUMBER = 3;
        public static final int TYPE_FIELD_NUMBER = 4;
        private boolean hasMsgId;
        private String msgId_ = "";
        private boolean hasContent;
        private String content_ = "";
        private boolean hasSeq;
        private long seq_ = 0L;
        private boolean hasType;
        /**
         * Type is written as int32, so values from 0 to 127 take one byte, while a negative value
         * is sign-extended to a ten-byte varint.
         */
        private int type_ = 0;

        private int cachedSize = -1;

        public String getMsgId() {
            return msgId_;
        }

        public GroupMessageReq setMsgId(String value) {
            hasMsgId = true;
            msgId_ = value;
            return this;
        }

        public boolean hasMsgId() {
            return hasMsgId;
        }

        public GroupMessageReq clearMsgId() {
            hasMsgId = false;
            msgId_ = "";
            return this;
        }

        public String getContent() {
            return content_;
        }

        public GroupMessageReq setContent(String value) {
            hasContent = true;
            content_ = value;
            return this;
        }

        public boolean hasContent() {
            return hasContent;
        }

        public GroupMessageReq clearContent() {
            hasContent = false;
            content_ = "";
            return this;
        }

        public long getSeq() {
            return seq_;
        }

        public GroupMessageReq setSeq(long value) {
            hasSeq = true;
            seq_ = value;
            return this;
        }

        public boolean hasSeq() {
            return hasSeq;
        }

        public GroupMessageReq clearSeq() {
            hasSeq = false;
            seq_ = 0L;
            return this;
        }

        public int getType() {
            return type_;
        }

        public GroupMessageReq setType(int value) {
            hasType = true;
            type_ = value;
            return this;
        }

        public boolean hasType() {
            return hasType;
        }

        public GroupMessageReq clearType() {
            hasType = false;
            type_ = 0;
            return this;
        }

        /**
         * Only message id and content are required; seq and type may be absent and still pass.
         */
        public final boolean isInitialized() {
            if (!hasMsgId) {
                return false;
            }
            if (!hasContent) {
                return false;
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasMsgId()) {
                output.writeString(1, getMsgId());
            }
            if (hasContent()) {
                output.writeString(2, getContent());
            }
            if (hasSeq()) {
                output.writeUInt64(3, getSeq());
            }
            if (hasType()) {
                output.writeInt32(4, getType());
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: message id "a1", content "", seq 5, type -1 gives (1+1+2) + (1+1+0) +
            // (1+1) + (1+10) = 4 + 2 + 2 + 11 = 19 bytes.
            int size = 0;
            if (hasMsgId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getMsgId());
            }
            if (hasContent()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getContent());
            }
            if (hasSeq()) {
                size += CodedOutputStreamMicro.computeUInt64Size(3, getSeq());
            }
            if (hasType()) {
                size += CodedOutputStreamMicro.computeInt32Size(4, getType());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Same loop as the other classes. Tags 10 and 18 are the strings for fields 1 and 2, and
         * 24 and 32 are varints for fields 3 and 4; a repeated tag overwrites the earlier value.
         */
        public GroupMessageReq mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setMsgId(input.readString());
                        break;
                    }
                    case 18: {
                        setContent(input.readString());
                        break;
                    }
                    case 24: {
                        // 24 = field 3 << 3 | 0, read as unsigned 64-bit so that all 64 bits of
                        // seq are kept.
                        setSeq(input.readUInt64());
                        break;
                    }
                    case 32: {
                        // 32 = field 4 << 3 | 0, read back with the same int32 encoding that
                        // writeTo uses.
                        setType(input.readInt32());
                        break;
                    }
                }
            }
        }

        public static GroupMessageReq parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupMessageReq().mergeFields(input);
        }

        public static GroupMessageReq parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupMessageReq) new GroupMessageReq().mergeFrom(data);
        }

        /**
         * Resets all four fields and invalidates the cached size, so the instance can be reused
         * for another request.
         */
        public final GroupMessageReq clear() {
            clearMsgId();
            clearContent();
            clearSeq();
            clearType();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * The code is field 1 (unsigned 32-bit varint). Fields 6 and 7 repeat, and each element is a
     * nested GroupSyncReq or GroupMessageReq written as its own length-delimited record.
     */
    public final static class GroupUpPacket extends
            MessageMicro {
        public static final int CODE_FIELD_NUMBER = 1;
        /**
         * Fields 6 and 7 give the length-delimited tags 50 (6 << 3 | 2) and 58 (7 << 3 | 2) used
         * in mergeFields; no fields 2 to 5 exist in this message.
         */
        public static final int SYNC_REQ_FIELD_NUMBER = 6;
        public static final int MESSAGE_REQ_FIELD_NUMBER = 7;
        private boolean hasCode;
        private int code_ = 0;

        /**
         * Each list starts as the shared immutable empty list. It is replaced by a new ArrayList
         * on the first add, and the clear methods put the shared empty list back. A list obtained
         * from a getter while empty is therefore not the one that later adds fill.
         */
        private java.util.List<GroupSyncReq> syncReqs = Collections.emptyList();
        private java.util.List<GroupMessageReq> messageReqs = Collections.emptyList();
        private int cachedSize = -1;

        public int getCode() {
            return code_;
        }

        /**
         * The code is held in an int but sent as uint32; the size and write calls both use the
         * unsigned encoding, so they agree on length.
         */
        public GroupUpPacket setCode(int value) {
            hasCode = true;
            code_ = value;
            return this;
        }

        public boolean hasCode() {
            return hasCode;
        }

        public GroupUpPacket clearCode() {
            hasCode = false;
            code_ = 0;
            return this;
        }

        /**
         * The backing list itself is returned, not a copy.
         */
        public java.util.List<GroupSyncReq> getSyncReqList() {
            return syncReqs;
        }

        public int getSyncReqCount() {
            return syncReqs.size();
        }

        public GroupSyncReq getSyncReq(int index) {
            return syncReqs.get(index);
        }

        /**
         * Replaces an existing entry only, and the index must lie between 0 and getSyncReqCount()
         * - 1; it cannot grow the list. Null is rejected before the list is touched.
         */
        public GroupUpPacket setSyncReq(int index,
                                        GroupSyncReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            syncReqs.set(index, value);
            return this;
        }

        /**
         * Null is rejected, so the list holds no nulls; writeTo, getSerializedSize and
         * isInitialized all call methods on every element. The isEmpty test swaps in an ArrayList,
         * and also replaces an emptied one, which loses nothing because it holds no elements.
         */
        public GroupUpPacket addSyncReq(GroupSyncReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (syncReqs.isEmpty()) {
                syncReqs = new ArrayList<GroupSyncReq>();
            }
            syncReqs.add(value);
            return this;
        }

        /**
         * Drops the reference instead of emptying the list, so a list returned earlier by
         * getSyncReqList keeps its elements.
         */
        public GroupUpPacket clearSyncReq() {
            syncReqs = Collections.emptyList();
            return this;
        }

        public java.util.List<GroupMessageReq> getMessageReqList() {
            return messageReqs;
        }

        public int getMessageReqCount() {
            return messageReqs.size();
        }

        public GroupMessageReq getMessageReq(int index) {
            return messageReqs.get(index);
        }

        /**
         * Same rules as setSyncReq: the index must already exist and the value must be non-null.
         */
        public GroupUpPacket setMessageReq(int index,
                                           GroupMessageReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            messageReqs.set(index, value);
            return this;
        }

        /**
         * Same lifecycle as addSyncReq; message requests are kept in the order they were added,
         * and writeTo emits them in that order.
         */
        public GroupUpPacket addMessageReq(GroupMessageReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (messageReqs.isEmpty()) {
                messageReqs = new ArrayList<GroupMessageReq>();
            }
            messageReqs.add(value);
            return this;
        }

        public GroupUpPacket clearMessageReq() {
            messageReqs = Collections.emptyList();
            return this;
        }

        /**
         * The code is required, and every element of both lists must pass its own check; empty
         * lists pass. The first failing element returns false without checking the rest.
         */
        public final boolean isInitialized() {
            if (!hasCode) {
                return false;
            }
            for (GroupSyncReq element : getSyncReqList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            for (GroupMessageReq element : getMessageReqList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
            // Each element is written as a separate field-6 record of tag, length prefix and then
            // the element's bytes, so two sync requests produce two records rather than one
            // combined block.
            for (GroupSyncReq element : getSyncReqList()) {
                output.writeMessage(6, element);
            }
            for (GroupMessageReq element : getMessageReqList()) {
                output.writeMessage(7, element);
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: code 0 plus one sync request with key "k". The key message is 1 + 1 + 1
            // = 3 bytes, so computeMessageSize(6, e) = 1 tag + 1 length + 3 = 5. With
            // computeUInt32Size(1, 0) = 2, the total is 7.
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            // computeMessageSize asks each element for its serialized size, which refreshes that
            // element's cachedSize. writeMessage writes the length prefix from the cached value,
            // so running this before writeTo keeps the prefixes current.
            for (GroupSyncReq element : getSyncReqList()) {
                size += CodedOutputStreamMicro.computeMessageSize(6, element);
            }
            for (GroupMessageReq element : getMessageReqList()) {
                size += CodedOutputStreamMicro.computeMessageSize(7, element);
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Merging into a packet that already has elements appends the new ones after them, since
         * repeated fields accumulate rather than replace.
         */
        public GroupUpPacket mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // 8 = field 1 << 3 | 0 (varint), read as unsigned 32-bit into the int
                        // field.
                        setCode(input.readUInt32());
                        break;
                    }
                    case 50: {
                        // Each tag-50 record builds a fresh GroupSyncReq, readMessage fills it
                        // from exactly the bytes covered by that record's length, and the result
                        // is appended in arrival order.
                        GroupSyncReq value = new GroupSyncReq();
                        input.readMessage(value);
                        addSyncReq(value);
                        break;
                    }
                    case 58: {
                        // Same pattern for tag 58: one new GroupMessageReq per record, appended
                        // through addMessageReq.
                        GroupMessageReq value = new GroupMessageReq();
                        input.readMessage(value);
                        addMessageReq(value);
                        break;
                    }
                }
            }
        }

        public static GroupUpPacket parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupUpPacket().mergeFields(input);
        }

        public static GroupUpPacket parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupUpPacket) new GroupUpPacket().mergeFrom(data);
        }

        /**
         * Clears the code and swaps both lists back to the shared empty list; elements held
         * elsewhere are not cleared themselves.
         */
        public final GroupUpPacket clear() {
            clearCode();
            clearSyncReq();
            clearMessageReq();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Name is field 1 (string), id is field 2 (unsigned 64-bit), timestamp is field 3 (signed
     * 64-bit) and expire time is field 4 (unsigned 64-bit). Only name is required.
     */
    public final static class GroupInfo extends
            MessageMicro {
        public static final int NAME_FIELD_NUMBER = 1;
        public static final int ID_FIELD_NUMBER = 2;
        public static final int TIMESTAMP_FIELD_NUMBER = 3;
        public static final int EXPIRE_TIME_FIELD_NUMBER = 4;
        private boolean hasName;
        private String name_ = "";
        private boolean hasId;
        private long id_ = 0L;
        private boolean hasTimestamp;
        /**
         * Timestamp uses int64 while id and expire time use uint64. Both share wire type 0 and
         * give the same varint bytes for a given long, so a negative value takes ten bytes either
         * way.
         */
        private long timestamp_ = 0L;
        private boolean hasExpireTime;
        private long expireTime_ = 0L;

        private int cachedSize = -1;

        public String getName() {
            return name_;
        }

        public GroupInfo setName(String value) {
            hasName = true;
            name_ = value;
            return this;
        }

        public boolean hasName() {
            return hasName;
        }

        public GroupInfo clearName() {
            hasName = false;
            name_ = "";
            return this;
        }

        public long getId() {
            return id_;
        }

        public GroupInfo setId(long value) {
            hasId = true;
            id_ = value;
            return this;
        }

        public boolean hasId() {
            return hasId;
        }

        public GroupInfo clearId() {
            hasId = false;
            id_ = 0L;
            return this;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public GroupInfo setTimestamp(long value) {
            hasTimestamp = true;
            timestamp_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return hasTimestamp;
        }

        public GroupInfo clearTimestamp() {
            hasTimestamp = false;
            timestamp_ = 0L;
            return this;
        }

        public long getExpireTime() {
            return expireTime_;
        }

        public GroupInfo setExpireTime(long value) {
            hasExpireTime = true;
            expireTime_ = value;
            return this;
        }

        public boolean hasExpireTime() {
            return hasExpireTime;
        }

        public GroupInfo clearExpireTime() {
            hasExpireTime = false;
            expireTime_ = 0L;
            return this;
        }

        /**
         * Only the name is checked, so a group info with just a name set passes.
         */
        public final boolean isInitialized() {
            if (!hasName) {
                return false;
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasName()) {
                output.writeString(1, getName());
            }
            if (hasId()) {
                output.writeUInt64(2, getId());
            }
            if (hasTimestamp()) {
                output.writeInt64(3, getTimestamp());
            }
            if (hasExpireTime()) {
                output.writeUInt64(4, getExpireTime());
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: name "g", id 42, timestamp -1, no expire time gives (1+1+1) + (1+1) +
            // (1+10) = 3 + 2 + 11 = 16 bytes.
            int size = 0;
            if (hasName()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getName());
            }
            if (hasId()) {
                size += CodedOutputStreamMicro.computeUInt64Size(2, getId());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
            }
            if (hasExpireTime()) {
                size += CodedOutputStreamMicro.computeUInt64Size(4, getExpireTime());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tag 10 is the name string, 16 the id, 24 the timestamp (read with readInt64 to match
         * writeInt64) and 32 the expire time.
         */
        public GroupInfo mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setName(input.readString());
                        break;
                    }
                    case 16: {
                        setId(input.readUInt64());
                        break;
                    }
                    case 24: {
                        setTimestamp(input.readInt64());
                        break;
                    }
                    case 32: {
                        setExpireTime(input.readUInt64());
                        break;
                    }
                }
            }
        }

        public static GroupInfo parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupInfo().mergeFields(input);
        }

        public static GroupInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupInfo) new GroupInfo().mergeFrom(data);
        }

        /**
         * Restores all four defaults and invalidates the cached size.
         */
        public final GroupInfo clear() {
            clearName();
            clearId();
            clearTimestamp();
            clearExpireTime();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Seq is field 1 (unsigned 64-bit), text is field 2 (string), timestamp is field 3 (signed
     * 64-bit) and extra is field 4 (string). Seq and text are required, and this type is nested
     * inside GroupMessageResp.
     */
    public final static class GroupMessage extends
            MessageMicro {
        public static final int SEQ_FIELD_NUMBER = 1;
        public static final int TEXT_FIELD_NUMBER = 2;
        public static final int TIMESTAMP_FIELD_NUMBER = 3;
        public static final int EXTRA_FIELD_NUMBER = 4;
        private boolean hasSeq;
        private long seq_ = 0L;
        private boolean hasText;
        private String text_ = "";
        private boolean hasTimestamp;
        private long timestamp_ = 0L;
        private boolean hasExtra;
        private String extra_ = "";

        private int cachedSize = -1;

        public long getSeq() {
            return seq_;
        }

        public GroupMessage setSeq(long value) {
            hasSeq = true;
            seq_ = value;
            return this;
        }

        public boolean hasSeq() {
            return hasSeq;
        }

        public GroupMessage clearSeq() {
            hasSeq = false;
            seq_ = 0L;
            return this;
        }

        public String getText() {
            return text_;
        }

        public GroupMessage setText(String value) {
            hasText = true;
            text_ = value;
            return this;
        }

        public boolean hasText() {
            return hasText;
        }

        public GroupMessage clearText() {
            hasText = false;
            text_ = "";
            return this;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public GroupMessage setTimestamp(long value) {
            hasTimestamp = true;
            timestamp_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return hasTimestamp;
        }

        public GroupMessage clearTimestamp() {
            hasTimestamp = false;
            timestamp_ = 0L;
            return this;
        }

        public String getExtra() {
            return extra_;
        }

        public GroupMessage setExtra(String value) {
            hasExtra = true;
            extra_ = value;
            return this;
        }

        public boolean hasExtra() {
            return hasExtra;
        }

        public GroupMessage clearExtra() {
            hasExtra = false;
            extra_ = "";
            return this;
        }

        /**
         * Seq and text are required, so timestamp and extra may be missing on a message that
         * passes.
         */
        public final boolean isInitialized() {
            if (!hasSeq) {
                return false;
            }
            if (!hasText) {
                return false;
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasSeq()) {
                output.writeUInt64(1, getSeq());
            }
            if (hasText()) {
                output.writeString(2, getText());
            }
            if (hasTimestamp()) {
                output.writeInt64(3, getTimestamp());
            }
            if (hasExtra()) {
                output.writeString(4, getExtra());
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: seq 1, text "ok", extra "", no timestamp gives (1+1) + (1+1+2) +
            // (1+1+0) = 2 + 4 + 2 = 8 bytes.
            int size = 0;
            if (hasSeq()) {
                size += CodedOutputStreamMicro.computeUInt64Size(1, getSeq());
            }
            if (hasText()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getText());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
            }
            if (hasExtra()) {
                size += CodedOutputStreamMicro.computeStringSize(4, getExtra());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tag 8 is the varint seq, 18 the text, 24 the signed timestamp and 34 (4 << 3 | 2) the
         * extra string.
         */
        public GroupMessage mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        setSeq(input.readUInt64());
                        break;
                    }
                    case 18: {
                        setText(input.readString());
                        break;
                    }
                    case 24: {
                        setTimestamp(input.readInt64());
                        break;
                    }
                    case 34: {
                        setExtra(input.readString());
                        break;
                    }
                }
            }
        }

        public static GroupMessage parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupMessage().mergeFields(input);
        }

        public static GroupMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupMessage) new GroupMessage().mergeFrom(data);
        }

        /**
         * Restores all four defaults and invalidates the cached size.
         */
        public final GroupMessage clear() {
            clearSeq();
            clearText();
            clearTimestamp();
            clearExtra();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Message id is field 1 and content is field 2 (strings), field 3 repeats GroupMessage
     * records, seq is field 4 (unsigned 64-bit) and timestamp is field 5 (signed 64-bit). It is
     * carried inside GroupDownPacket at field 7.
     */
    public final static class GroupMessageResp extends
            MessageMicro {
        public static final int MSG_ID_FIELD_NUMBER = 1;
        public static final int CONTENT_FIELD_NUMBER = 2;
        public static final int MESSAGE_FIELD_NUMBER = 3;
        public static final int SEQ_FIELD_NUMBER = 4;
        public static final int TIMESTAMP_FIELD_NUMBER = 5;
        private boolean hasMsgId;
        private String msgId_ = "";
        private boolean hasContent;
        private String content_ = "";
        /**
         * This list follows the same life as the other repeated fields: shared empty list at
         * first, an ArrayList after the first add, and the empty list again after clearMessage.
         */
        private java.util.List<GroupMessage> messages = Collections.emptyList();
        private boolean hasSeq;
        private long seq_ = 0L;
        private boolean hasTimestamp;
        private long timestamp_ = 0L;

        private int cachedSize = -1;

        public String getMsgId() {
            return msgId_;
        }

        public GroupMessageResp setMsgId(String value) {
            hasMsgId = true;
            msgId_ = value;
            return this;
        }

        public boolean hasMsgId() {
            return hasMsgId;
        }

        public GroupMessageResp clearMsgId() {
            hasMsgId = false;
            msgId_ = "";
            return this;
        }

        public String getContent() {
            return content_;
        }

        public GroupMessageResp setContent(String value) {
            hasContent = true;
            content_ = value;
            return this;
        }

        public boolean hasContent() {
            return hasContent;
        }

        public GroupMessageResp clearContent() {
            hasContent = false;
            content_ = "";
            return this;
        }

        public java.util.List<GroupMessage> getMessageList() {
            return messages;
        }

        public int getMessageCount() {
            return messages.size();
        }

        public GroupMessage getMessage(int index) {
            return messages.get(index);
        }

        /**
         * Replaces an existing entry only; the index must be below getMessageCount(), and null is
         * rejected before any change.
         */
        public GroupMessageResp setMessage(int index,
                                           GroupMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            messages.set(index, value);
            return this;
        }

        /**
         * Null is rejected before the list is touched; entries keep insertion order, which is also
         * the order writeTo sends them.
         */
        public GroupMessageResp addMessage(GroupMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (messages.isEmpty()) {
                messages = new ArrayList<GroupMessage>();
            }
            messages.add(value);
            return this;
        }

        /**
         * Only the reference is dropped, so a list returned earlier by getMessageList is left as
         * it was.
         */
        public GroupMessageResp clearMessage() {
            messages = Collections.emptyList();
            return this;
        }

        public long getSeq() {
            return seq_;
        }

        public GroupMessageResp setSeq(long value) {
            hasSeq = true;
            seq_ = value;
            return this;
        }

        public boolean hasSeq() {
            return hasSeq;
        }

        public GroupMessageResp clearSeq() {
            hasSeq = false;
            seq_ = 0L;
            return this;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public GroupMessageResp setTimestamp(long value) {
            hasTimestamp = true;
            timestamp_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return hasTimestamp;
        }

        public GroupMessageResp clearTimestamp() {
            hasTimestamp = false;
            timestamp_ = 0L;
            return this;
        }

        /**
         * Message id and content are required, and each nested GroupMessage must have seq and
         * text; an empty message list passes.
         */
        public final boolean isInitialized() {
            if (!hasMsgId) {
                return false;
            }
            if (!hasContent) {
                return false;
            }
            for (GroupMessage element : getMessageList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasMsgId()) {
                output.writeString(1, getMsgId());
            }
            if (hasContent()) {
                output.writeString(2, getContent());
            }
            for (GroupMessage element : getMessageList()) {
                output.writeMessage(3, element);
            }
            if (hasSeq()) {
                output.writeUInt64(4, getSeq());
            }
            if (hasTimestamp()) {
                output.writeInt64(5, getTimestamp());
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: message id "m" (3), content "" (2), one GroupMessage of 8 bytes (1 tag
            // + 1 length + 8 = 10) and seq 300 (1 + 2 = 3) give 18 bytes.
            int size = 0;
            if (hasMsgId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getMsgId());
            }
            if (hasContent()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getContent());
            }
            for (GroupMessage element : getMessageList()) {
                size += CodedOutputStreamMicro.computeMessageSize(3, element);
            }
            if (hasSeq()) {
                size += CodedOutputStreamMicro.computeUInt64Size(4, getSeq());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(5, getTimestamp());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tag 26 here is a nested GroupMessage record, each one appended. Tags 32 and 40 are the
         * varints for fields 4 and 5.
         */
        public GroupMessageResp mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setMsgId(input.readString());
                        break;
                    }
                    case 18: {
                        setContent(input.readString());
                        break;
                    }
                    case 26: {
                        GroupMessage value = new GroupMessage();
                        input.readMessage(value);
                        addMessage(value);
                        break;
                    }
                    case 32: {
                        setSeq(input.readUInt64());
                        break;
                    }
                    case 40: {
                        setTimestamp(input.readInt64());
                        break;
                    }
                }
            }
        }

        public static GroupMessageResp parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupMessageResp().mergeFields(input);
        }

        public static GroupMessageResp parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupMessageResp) new GroupMessageResp().mergeFrom(data);
        }

        /**
         * Resets every scalar, drops the message list and invalidates the cached size.
         */
        public final GroupMessageResp clear() {
            clearMsgId();
            clearContent();
            clearMessage();
            clearSeq();
            clearTimestamp();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Carries a single required string, the sync key, at field 1; it is sent inside GroupUpPacket
     * at field 6.
     */
    public final static class GroupSyncReq extends
            MessageMicro {
        public static final int SYNC_KEY_FIELD_NUMBER = 1;
        private boolean hasSyncKey;
        private String syncKey_ = "";

        private int cachedSize = -1;

        public String getSyncKey() {
            return syncKey_;
        }

        public GroupSyncReq setSyncKey(String value) {
            hasSyncKey = true;
            syncKey_ = value;
            return this;
        }

        public boolean hasSyncKey() {
            return hasSyncKey;
        }

        public GroupSyncReq clearSyncKey() {
            hasSyncKey = false;
            syncKey_ = "";
            return this;
        }

        /**
         * Passes only when the key has been set, even to "".
         */
        public final boolean isInitialized() {
            if (!hasSyncKey) {
                return false;
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasSyncKey()) {
                output.writeString(1, getSyncKey());
            }
        }

        @Override
        public int getSerializedSize() {
            // The size is 0 when the key is unset, and tag plus length varint plus the encoded
            // bytes otherwise.
            int size = 0;
            if (hasSyncKey()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getSyncKey());
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Only tag 10 is recognized; every other tag goes through parseUnknownField.
         */
        public GroupSyncReq mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setSyncKey(input.readString());
                        break;
                    }
                }
            }
        }

        public static GroupSyncReq parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupSyncReq().mergeFields(input);
        }

        public static GroupSyncReq parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupSyncReq) new GroupSyncReq().mergeFrom(data);
        }

        /**
         * Clearing the key makes isInitialized fail until it is set again.
         */
        public final GroupSyncReq clear() {
            clearSyncKey();
            cachedSize = -1;
            return this;
        }
    }

    /**
     * Code is field 1 (int32), seq is field 2 (uint32), message is field 3 (string) and error code
     * is field 4 (int32). Fields 5, 6 and 7 repeat GroupNotify, GroupInfo and GroupMessageResp
     * records. Code and seq are required, along with every nested element's own required fields.
     */
    public final static class GroupDownPacket extends
            MessageMicro {
        public static final int CODE_FIELD_NUMBER = 1;
        public static final int SEQ_FIELD_NUMBER = 2;
        public static final int MESSAGE_FIELD_NUMBER = 3;
        public static final int ERROR_CODE_FIELD_NUMBER = 4;
        public static final int NOTIFY_FIELD_NUMBER = 5;
        public static final int INFO_FIELD_NUMBER = 6;
        public static final int RESP_FIELD_NUMBER = 7;
        private boolean hasCode;
        private int code_ = 0;
        private boolean hasSeq;
        /**
         * Seq is an int here, unlike the long seq fields in the other messages, and it is sent
         * with the unsigned 32-bit encoding.
         */
        private int seq_ = 0;

        private boolean hasMessage;
        private String message_ = "";
        private boolean hasErrorCode;
        private int errorCode_ = 0;
        /**
         * All three lists start as the shared empty list and only become ArrayLists through their
         * add methods.
         */
        private java.util.List<GroupNotify> notifies = Collections.emptyList();
        private java.util.List<GroupInfo> infos = Collections.emptyList();
        private java.util.List<GroupMessageResp> resps = Collections.emptyList();

        private int cachedSize = -1;

        public int getCode() {
            return code_;
        }

        public GroupDownPacket setCode(int value) {
            hasCode = true;
            code_ = value;
            return this;
        }

        public boolean hasCode() {
            return hasCode;
        }

        public GroupDownPacket clearCode() {
            hasCode = false;
            code_ = 0;
            return this;
        }

        public int getSeq() {
            return seq_;
        }

        public GroupDownPacket setSeq(int value) {
            hasSeq = true;
            seq_ = value;
            return this;
        }

        public boolean hasSeq() {
            return hasSeq;
        }

        public GroupDownPacket clearSeq() {
            hasSeq = false;
            seq_ = 0;
            return this;
        }

        public String getMessage() {
            return message_;
        }

        public GroupDownPacket setMessage(String value) {
            hasMessage = true;
            message_ = value;
            return this;
        }

        public boolean hasMessage() {
            return hasMessage;
        }

        public GroupDownPacket clearMessage() {
            hasMessage = false;
            message_ = "";
            return this;
        }

        public int getErrorCode() {
            return errorCode_;
        }

        public GroupDownPacket setErrorCode(int value) {
            hasErrorCode = true;
            errorCode_ = value;
            return this;
        }

        public boolean hasErrorCode() {
            return hasErrorCode;
        }

        public GroupDownPacket clearErrorCode() {
            hasErrorCode = false;
            errorCode_ = 0;
            return this;
        }

        public java.util.List<GroupNotify> getNotifyList() {
            return notifies;
        }

        public int getNotifyCount() {
            return notifies.size();
        }

        public GroupNotify getNotify(int index) {
            return notifies.get(index);
        }

        /**
         * Replaces an existing notify only; the index must be below getNotifyCount().
         */
        public GroupDownPacket setNotify(int index,
                                         GroupNotify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notifies.set(index, value);
            return this;
        }

        /**
         * Null is rejected; each notify added becomes one field-5 record in writeTo.
         */
        public GroupDownPacket addNotify(GroupNotify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (notifies.isEmpty()) {
                notifies = new ArrayList<GroupNotify>();
            }
            notifies.add(value);
            return this;
        }

        public GroupDownPacket clearNotify() {
            notifies = Collections.emptyList();
            return this;
        }

        public java.util.List<GroupInfo> getInfoList() {
            return infos;
        }

        public int getInfoCount() {
            return infos.size();
        }

        public GroupInfo getInfo(int index) {
            return infos.get(index);
        }

        /**
         * Replaces an existing entry only, and null is rejected before any change.
         */
        public GroupDownPacket setInfo(int index,
                                       GroupInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            infos.set(index, value);
            return this;
        }

        /**
         * Follows the same lazy ArrayList creation as the other repeated fields; order of adds is
         * kept.
         */
        public GroupDownPacket addInfo(GroupInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (infos.isEmpty()) {
                infos = new ArrayList<GroupInfo>();
            }
            infos.add(value);
            return this;
        }

        public GroupDownPacket clearInfo() {
            infos = Collections.emptyList();
            return this;
        }

        public java.util.List<GroupMessageResp> getRespList() {
            return resps;
        }

        public int getRespCount() {
            return resps.size();
        }

        public GroupMessageResp getResp(int index) {
            return resps.get(index);
        }

        /**
         * Replaces an existing response only; the index must be below getRespCount().
         */
        public GroupDownPacket setResp(int index,
                                       GroupMessageResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            resps.set(index, value);
            return this;
        }

        /**
         * Null is rejected; each response becomes one field-7 record carrying its own nested
         * messages.
         */
        public GroupDownPacket addResp(GroupMessageResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (resps.isEmpty()) {
                resps = new ArrayList<GroupMessageResp>();
            }
            resps.add(value);
            return this;
        }

        public GroupDownPacket clearResp() {
            resps = Collections.emptyList();
            return this;
        }

        /**
         * Checks run in order: code, seq, then every notify, info and response. The first failure
         * returns false, and empty lists pass.
         */
        public final boolean isInitialized() {
            if (!hasCode) {
                return false;
            }
            if (!hasSeq) {
                return false;
            }
            for (GroupNotify element : getNotifyList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            for (GroupInfo element : getInfoList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            for (GroupMessageResp element : getRespList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasCode()) {
                output.writeInt32(1, getCode());
            }
            if (hasSeq()) {
                output.writeUInt32(2, getSeq());
            }
            if (hasMessage()) {
                output.writeString(3, getMessage());
            }
            if (hasErrorCode()) {
                output.writeInt32(4, getErrorCode());
            }
            for (GroupNotify element : getNotifyList()) {
                output.writeMessage(5, element);
            }
            for (GroupInfo element : getInfoList()) {
                output.writeMessage(6, element);
            }
            for (GroupMessageResp element : getRespList()) {
                output.writeMessage(7, element);
            }
        }

        @Override
        public int getSerializedSize() {
            // Worked case: code 0 (2), seq 7 (2) and one notify of 7 bytes (1 tag + 1 length + 7 =
            // 9) give 13 bytes; each nested size is refreshed along the way.
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeInt32Size(1, getCode());
            }
            if (hasSeq()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getSeq());
            }
            if (hasMessage()) {
                size += CodedOutputStreamMicro.computeStringSize(3, getMessage());
            }
            if (hasErrorCode()) {
                size += CodedOutputStreamMicro.computeInt32Size(4, getErrorCode());
            }
            for (GroupNotify element : getNotifyList()) {
                size += CodedOutputStreamMicro.computeMessageSize(5, element);
            }
            for (GroupInfo element : getInfoList()) {
                size += CodedOutputStreamMicro.computeMessageSize(6, element);
            }
            for (GroupMessageResp element : getRespList()) {
                size += CodedOutputStreamMicro.computeMessageSize(7, element);
            }
            cachedSize = size;
            return size;
        }

        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tag 26 here is the message string, while in GroupMessageResp the same tag is a nested
         * record, because tags only have meaning within their own class. Tags 42, 50 and 58 build
         * and append nested notify, info and response objects.
         */
        public GroupDownPacket mergeFields(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // 8 = field 1 << 3 | 0, read as int32 to match writeInt32.
                        setCode(input.readInt32());
                        break;
                    }
                    case 16: {
                        // 16 = field 2 << 3 | 0, read as unsigned 32-bit into the int seq.
                        setSeq(input.readUInt32());
                        break;
                    }
                    case 26: {
                        setMessage(input.readString());
                        break;
                    }
                    case 32: {
                        setErrorCode(input.readInt32());
                        break;
                    }
                    case 42: {
                        // 42 = field 5 << 3 | 2; each record yields a fresh GroupNotify appended
                        // through addNotify.
                        GroupNotify value = new GroupNotify();
                        input.readMessage(value);
                        addNotify(value);
                        break;
                    }
                    case 50: {
                        GroupInfo value = new GroupInfo();
                        input.readMessage(value);
                        addInfo(value);
                        break;
                    }
                    case 58: {
                        GroupMessageResp value = new GroupMessageResp();
                        input.readMessage(value);
                        addResp(value);
                        break;
                    }
                }
            }
        }

        public static GroupDownPacket parseFrom(CodedInputStreamMicro input) throws IOException {
            return new GroupDownPacket().mergeFields(input);
        }

        public static GroupDownPacket parseFrom(byte[] data)
                throws InvalidProtocolBufferMicroException {
            return (GroupDownPacket) new GroupDownPacket().mergeFrom(data);
        }

        /**
         * Resets all four scalars, swaps the three lists back to the shared empty list and
         * invalidates the cached size.
         */
        public final GroupDownPacket clear() {
            clearCode();
            clearSeq();
            clearMessage();
            clearErrorCode();
            clearNotify();
            clearInfo();
            clearResp();
            cachedSize = -1;
            return this;
        }
    }
}
