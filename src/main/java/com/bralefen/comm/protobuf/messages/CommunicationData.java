/*
 * Defines the protobuf-micro message classes for one wire protocol. Message is the outer envelope:
 * it carries routing strings, ids, a type and a timestamp, plus optional Request, Response,
 * Notify, Ack and Proxy payloads that nest further types down to leaves such as Pair and
 * RouteInfo. Every class follows the same pattern. Each optional field pairs a value with a
 * set-flag, writeTo and getSerializedSize emit only set fields, readFrom loops over wire tags
 * until tag 0, and isInitialized checks required flags and recurses into present nested messages.
 * getSerializedSize stores its result in cachedSize, which getCachedSize reuses and only clearAll
 * resets, so sizes must be recomputed after edits.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure holder for the nested message classes; it has no state of its own and all behaviour lives
 * in the static nested types.
 */
public final class CommunicationData {
        
    /**
     * Private so the holder is never instantiated; callers only ever construct the nested classes.
     */
    private CommunicationData() {}
    
    /**
     * Outer envelope with thirteen fields: five scalars and strings for routing and ids, five
     * nested payloads, and two trailing strings. No setter clears another payload, so Request,
     * Response, Notify, Ack and Proxy may all be present at once, and each set one is written and
     * checked on its own. Only type and timestamp are required by isInitialized.
     */
    public static final class Message extends MessageMicro {
        
        /**
         * The number constants are informational only: writeTo and getSerializedSize repeat 1 as a
         * literal, and readFrom repeats its tag 8. Renumbering a field means editing the constant
         * and all three places together, or the bytes and the reported size will disagree.
         */
        public static final int TYPE_FIELD_NUMBER = 1;
        /**
         * Set-flag paired with type_. The flag, not the value, decides whether field 1 is written,
         * counted in the size and accepted by isInitialized.
         */
        private boolean typeSet;
        private int type_ = 0;
        
        /**
         * Returns 0 when unset, the same as an explicit 0; only hasType tells the two apart.
         */
        public int getType() {
            return type_;
        }
        
        public boolean hasType() {
            return typeSet;
        }
        
        /**
         * Marks the field set even for the default value, so setType(0) still makes writeTo emit
         * two bytes: tag 8 and varint 0. Does not touch cachedSize.
         */
        public Message setType(int value) {
            typeSet = true;
            type_ = value;
            return this;
        }
        
        /**
         * Restores the default and drops the flag, so field 1 is omitted from the output and
         * isInitialized returns false until setType is called again, because type is required.
         */
        public Message clearType() {
            typeSet = false;
            type_ = 0;
            return this;
        }
        
        public static final int TIMESTAMP_FIELD_NUMBER = 2;
        private boolean timestampSet;
        private long timestamp_ = 0L;
        
        /**
         * Returns 0L when unset, indistinguishable from an explicit zero without hasTimestamp.
         */
        public long getTimestamp() {
            return timestamp_;
        }
        
        public boolean hasTimestamp() {
            return timestampSet;
        }
        
        /**
         * Stored as a signed long but written as uint64. Small positives such as 5 take one varint
         * byte, while any negative value is sent as its unsigned 64-bit form and takes the full
         * ten bytes.
         */
        public Message setTimestamp(long value) {
            timestampSet = true;
            timestamp_ = value;
            return this;
        }
        
        /**
         * Clearing the timestamp makes isInitialized return false, since the envelope requires it
         * alongside type.
         */
        public Message clearTimestamp() {
            timestampSet = false;
            timestamp_ = 0L;
            return this;
        }
        
        public static final int SESSION_ID_FIELD_NUMBER = 3;
        private boolean sessionIdSet;
        /**
         * Defaults to the empty string, so an unset session id reads as "". Use hasSessionId, not
         * an emptiness test, to tell absent from empty.
         */
        private String sessionId_ = "";
        
        public String getSessionId() {
            return sessionId_;
        }
        
        public boolean hasSessionId() {
            return sessionIdSet;
        }
        
        /**
         * Stores the reference as given, with no null check, unlike the message-typed setters
         * below. Sets the flag even for "", so an empty id is still written as tag 26 with length
         * 0.
         */
        public Message setSessionId(String value) {
            sessionIdSet = true;
            sessionId_ = value;
            return this;
        }
        
        /**
         * Resets to "" and drops the flag, so field 3 disappears from the output.
         */
        public Message clearSessionId() {
            sessionIdSet = false;
            sessionId_ = "";
            return this;
        }
        
        public static final int SENDER_FIELD_NUMBER = 4;
        private boolean senderSet;
        private String sender_ = "";
        
        public String getSender() {
            return sender_;
        }
        
        public boolean hasSender() {
            return senderSet;
        }
        
        /**
         * Same contract as setSessionId: flag always set, no null check, written as field 4 under
         * tag 34.
         */
        public Message setSender(String value) {
            senderSet = true;
            sender_ = value;
            return this;
        }
        
        public Message clearSender() {
            senderSet = false;
            sender_ = "";
            return this;
        }
        
        public static final int RECEIVER_FIELD_NUMBER = 5;
        private boolean receiverSet;
        private String receiver_ = "";
        
        public String getReceiver() {
            return receiver_;
        }
        
        public boolean hasReceiver() {
            return receiverSet;
        }
        
        /**
         * Same contract again, written as field 5 under tag 42. Sender and receiver are plain
         * strings that no code here checks.
         */
        public Message setReceiver(String value) {
            receiverSet = true;
            receiver_ = value;
            return this;
        }
        
        public Message clearReceiver() {
            receiverSet = false;
            receiver_ = "";
            return this;
        }
        
        public static final int REQUEST_FIELD_NUMBER = 6;
        private boolean requestSet;
        /**
         * Null while unset. getRequest then returns null rather than an empty Request, so callers
         * must test hasRequest before dereferencing.
         */
        private Request request_ = null;
        
        public boolean hasRequest() {
            return requestSet;
        }
        
        /**
         * Returns the stored instance itself. Edits to it change this envelope's output on the
         * next write, but they do not reset this envelope's cachedSize.
         */
        public Request getRequest() {
            return request_;
        }
        
        /**
         * Rejects null, so requestSet being true always means request_ is non-null. writeTo,
         * getSerializedSize and isInitialized dereference it on that basis.
         */
        public Message setRequest(Request value) {
            if (value == null) {
                throw new NullPointerException();
            }
            requestSet = true;
            request_ = value;
            return this;
        }
        
        /**
         * Drops only this envelope's reference; a Request obtained earlier through getRequest is
         * unaffected and still usable.
         */
        public Message clearRequest() {
            requestSet = false;
            request_ = null;
            return this;
        }
        
        public static final int RESPONSE_FIELD_NUMBER = 7;
        private boolean responseSet;
        /**
         * Null while unset, like request_. The same set-flag invariant holds for this payload and
         * the three that follow.
         */
        private Response response_ = null;
        
        public boolean hasResponse() {
            return responseSet;
        }
        
        public Response getResponse() {
            return response_;
        }
        
        /**
         * Setting a response does not clear a request set earlier; both would be serialized, as
         * fields 6 and 7.
         */
        public Message setResponse(Response value) {
            if (value == null) {
                throw new NullPointerException();
            }
            responseSet = true;
            response_ = value;
            return this;
        }
        
        /**
         * Clears field 7 only, leaving any other payloads in place.
         */
        public Message clearResponse() {
            responseSet = false;
            response_ = null;
            return this;
        }
        
        public static final int NOTIFY_FIELD_NUMBER = 8;
        private boolean notifySet;
        /**
         * Null while unset; written as field 8 under tag 66 when set.
         */
        private Notify notify_ = null;
        
        public boolean hasNotify() {
            return notifySet;
        }
        
        public Notify getNotify() {
            return notify_;
        }
        
        /**
         * Null rejected so notifySet always implies a live Notify for the recursive isInitialized
         * check.
         */
        public Message setNotify(Notify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notifySet = true;
            notify_ = value;
            return this;
        }
        
        public Message clearNotify() {
            notifySet = false;
            notify_ = null;
            return this;
        }
        
        public static final int ACK_FIELD_NUMBER = 9;
        private boolean ackSet;
        /**
         * Null while unset; written as field 9 under tag 74.
         */
        private Ack ack_ = null;
        
        public boolean hasAck() {
            return ackSet;
        }
        
        public Ack getAck() {
            return ack_;
        }
        
        /**
         * A set Ack must itself have a code, or this envelope's isInitialized fails through the
         * recursive check.
         */
        public Message setAck(Ack value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ackSet = true;
            ack_ = value;
            return this;
        }
        
        public Message clearAck() {
            ackSet = false;
            ack_ = null;
            return this;
        }
        
        public static final int PROXY_FIELD_NUMBER = 10;
        private boolean proxySet;
        /**
         * Null while unset; written as field 10 under tag 82.
         */
        private Proxy proxy_ = null;
        
        public boolean hasProxy() {
            return proxySet;
        }
        
        public Proxy getProxy() {
            return proxy_;
        }
        
        /**
         * A Proxy without a name, or with any incomplete RouteInfo, makes this envelope fail
         * isInitialized, because the check recurses into a present proxy.
         */
        public Message setProxy(Proxy value) {
            if (value == null) {
                throw new NullPointerException();
            }
            proxySet = true;
            proxy_ = value;
            return this;
        }
        
        public Message clearProxy() {
            proxySet = false;
            proxy_ = null;
            return this;
        }
        
        public static final int MESSAGE_ID_FIELD_NUMBER = 11;
        private boolean messageIdSet;
        /**
         * Optional, and not required by isInitialized. Encoded as uint64 like timestamp, so a
         * negative id costs ten varint bytes.
         */
        private long messageId_ = 0L;
        
        public long getMessageId() {
            return messageId_;
        }
        
        public boolean hasMessageId() {
            return messageIdSet;
        }
        
        /**
         * Flag set even for 0L, so the id is still written as field 11, tag 88 = 11 << 3 | 0.
         */
        public Message setMessageId(long value) {
            messageIdSet = true;
            messageId_ = value;
            return this;
        }
        
        public Message clearMessageId() {
            messageIdSet = false;
            messageId_ = 0L;
            return this;
        }
        
        public static final int EXTRA_FIELD_NUMBER = 12;
        private boolean extraSet;
        /**
         * Optional trailing string, field 12, tag 98 = 12 << 3 | 2.
         */
        private String extra_ = "";
        
        public String getExtra() {
            return extra_;
        }
        
        public boolean hasExtra() {
            return extraSet;
        }
        
        /**
         * No null check; an empty string set here is still written with a zero length prefix.
         */
        public Message setExtra(String value) {
            extraSet = true;
            extra_ = value;
            return this;
        }
        
        public Message clearExtra() {
            extraSet = false;
            extra_ = "";
            return this;
        }
        
        public static final int EXTRA_DATA_FIELD_NUMBER = 13;
        private boolean extraDataSet;
        /**
         * Optional trailing string, field 13, tag 106 = 13 << 3 | 2.
         */
        private String extraData_ = "";
        
        public String getExtraData() {
            return extraData_;
        }
        
        public boolean hasExtraData() {
            return extraDataSet;
        }
        
        /**
         * Same string contract as setExtra; not examined by isInitialized.
         */
        public Message setExtraData(String value) {
            extraDataSet = true;
            extraData_ = value;
            return this;
        }
        
        public Message clearExtraData() {
            extraDataSet = false;
            extraData_ = "";
            return this;
        }
        
        /**
         * Runs every per-field clear, then marks the size cache stale. The individual clear
         * methods never touch cachedSize, so after a single clear the cached size stays at its old
         * value until getSerializedSize runs.
         */
        public final Message clearAll() {
            clearType();
            clearTimestamp();
            clearSessionId();
            clearSender();
            clearReceiver();
            clearRequest();
            clearResponse();
            clearNotify();
            clearAck();
            clearProxy();
            clearMessageId();
            clearExtra();
            clearExtraData();
            // -1 is the "not computed" marker that getCachedSize tests before recomputing.
            cachedSize = -1;
            return this;
        }
        
        /**
         * Returns false if type or timestamp is unset. For each nested payload that is present, it
         * must itself be initialized. Absent payloads and the string and messageId fields never
         * cause a failure.
         */
        public final boolean isInitialized() {
            // Checks the flag, not the value, so setType(0) satisfies the requirement.
            if (!typeSet) return false;
            if (!timestampSet) return false;
            // Recurses only into payloads whose flag is set, which also guarantees the getter is
            // non-null here.
            if (hasRequest()) {
                if (!getRequest().isInitialized()) return false;
            }
            if (hasResponse()) {
                if (!getResponse().isInitialized()) return false;
            }
            if (hasNotify()) {
                if (!getNotify().isInitialized()) return false;
            }
            if (hasAck()) {
                if (!getAck().isInitialized()) return false;
            }
            if (hasProxy()) {
                if (!getProxy().isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Emits set fields in ascending field order with literal numbers. It does not call
         * isInitialized, so a message missing required fields is still written as is, and the
         * check is left to the caller.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasType()) {
                // uint32 varint: type 1 becomes tag 8 then 0x01; type 300 becomes tag 8 then 0xAC
                // 0x02.
                output.writeUInt32(1, getType());
            }
            if (hasTimestamp()) {
                // uint64 varint under tag 16; it must stay in step with readUInt64 in readFrom's
                // case 16.
                output.writeUInt64(2, getTimestamp());
            }
            if (hasSessionId()) {
                // Length-delimited under tag 26. writeString writes the encoded length, then the
                // bytes.
                output.writeString(3, getSessionId());
            }
            if (hasSender()) {
                output.writeString(4, getSender());
            }
            if (hasReceiver()) {
                output.writeString(5, getReceiver());
            }
            if (hasRequest()) {
                // Written as tag 50, then the nested size as a length prefix, then the nested
                // bytes. The nested size must be current for the prefix to match what follows.
                output.writeMessage(6, getRequest());
            }
            if (hasResponse()) {
                output.writeMessage(7, getResponse());
            }
            if (hasNotify()) {
                output.writeMessage(8, getNotify());
            }
            if (hasAck()) {
                output.writeMessage(9, getAck());
            }
            if (hasProxy()) {
                output.writeMessage(10, getProxy());
            }
            if (hasMessageId()) {
                // Field 11 sits after the payloads in the byte order because fields are written in
                // ascending number.
                output.writeUInt64(11, getMessageId());
            }
            if (hasExtra()) {
                output.writeString(12, getExtra());
            }
            if (hasExtraData()) {
                // Last field written; a reader sees it at tag 106.
                output.writeString(13, getExtraData());
            }
        }
        
        /**
         * Size cache. -1 means not computed; getSerializedSize stores a real value and clearAll
         * resets it. Setters leave it alone, so after edits a value read through getCachedSize can
         * be stale until getSerializedSize is called again.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            // Computes lazily only the first time, or after clearAll; a non-negative cached value
            // is returned without checking whether fields changed since.
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Mirrors writeTo branch for branch, so any field added to one must be added to the other
         * or the length prefixes will not match the bytes. Example: with only type=1 and
         * timestamp=5 set, the size is (1 + 1) + (1 + 1) = 4.
         */
        @Override
        public int getSerializedSize() {
            // Starts from 0, so a message with no fields set has size 0 and writes nothing.
            int size = 0;
            if (hasType()) {
                // computeUInt32Size counts the tag byte plus the varint; for type 300 that is 1 +
                // 2 = 3.
                size += CodedOutputStreamMicro.computeUInt32Size(1, getType());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeUInt64Size(2, getTimestamp());
            }
            if (hasSessionId()) {
                // computeStringSize is tag + length varint + encoded bytes; "abc" gives 1 + 1 + 3
                // = 5.
                size += CodedOutputStreamMicro.computeStringSize(3, getSessionId());
            }
            if (hasSender()) {
                size += CodedOutputStreamMicro.computeStringSize(4, getSender());
            }
            if (hasReceiver()) {
                size += CodedOutputStreamMicro.computeStringSize(5, getReceiver());
            }
            if (hasRequest()) {
                // Counts tag, length prefix and the nested size, so a 10-byte Request adds 1 + 1 +
                // 10 = 12. This recomputes the nested size rather than reading its cache.
                size += CodedOutputStreamMicro.computeMessageSize(6, getRequest());
            }
            if (hasResponse()) {
                size += CodedOutputStreamMicro.computeMessageSize(7, getResponse());
            }
            if (hasNotify()) {
                size += CodedOutputStreamMicro.computeMessageSize(8, getNotify());
            }
            if (hasAck()) {
                size += CodedOutputStreamMicro.computeMessageSize(9, getAck());
            }
            if (hasProxy()) {
                size += CodedOutputStreamMicro.computeMessageSize(10, getProxy());
            }
            if (hasMessageId()) {
                size += CodedOutputStreamMicro.computeUInt64Size(11, getMessageId());
            }
            if (hasExtra()) {
                size += CodedOutputStreamMicro.computeStringSize(12, getExtra());
            }
            if (hasExtraData()) {
                size += CodedOutputStreamMicro.computeStringSize(13, getExtraData());
            }
            // Refreshes the cache on every call, which is the only way besides clearAll to bring
            // cachedSize back in line with the fields.
            cachedSize = size;
            return size;
        }
        
        /**
         * Bridges the base-class parsing entry points to this type's tag loop; the result is
         * widened to MessageMicro.
         */
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Merges into this instance rather than resetting it. Fields absent from the input keep
         * their values, scalars seen again overwrite earlier ones, and each nested payload seen
         * replaces any earlier instance instead of merging into it.
         */
        public Message readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            // Loops until end of input or until an unknown field cannot be skipped; every
            // recognised case breaks back here for the next tag.
            while (true) {
                // Tag = field number << 3 | wire type; readTag yields 0 at the end of input.
                int tag = input.readTag();
                switch (tag) {
                    // End of input, or the end of a nested length limit when this runs inside
                    // readMessage.
                    case 0:
                        return this;
                    // Listed first, but Java only takes default when no case label matches.
                    // Unknown tags go to parseUnknownField, and a false result ends this message's
                    // parse early. writeTo writes only the known fields, so nothing from a skipped
                    // field is ever written back.
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0: field 1, varint.
                    case 8: {
                        setType(input.readUInt32());
                        break;
                    }
                    // 16 = 2 << 3 | 0. Read as uint64, matching writeUInt64.
                    case 16: {
                        setTimestamp(input.readUInt64());
                        break;
                    }
                    // 26 = 3 << 3 | 2: field 3, length-delimited string.
                    case 26: {
                        setSessionId(input.readString());
                        break;
                    }
                    case 34: {
                        setSender(input.readString());
                        break;
                    }
                    case 42: {
                        setReceiver(input.readString());
                        break;
                    }
                    // 50 = 6 << 3 | 2. A fresh Request is filled first and only then stored, so a
                    // failure inside readMessage leaves any earlier request in place.
                    case 50: {
                        Request value = new Request();
                        // readMessage reads the length prefix and parses the nested message within
                        // exactly that many bytes, recursing into Request.readFrom.
                        input.readMessage(value);
                        setRequest(value);
                        break;
                    }
                    // 58 = 7 << 3 | 2, the response payload.
                    case 58: {
                        Response value = new Response();
                        input.readMessage(value);
                        setResponse(value);
                        break;
                    }
                    // 66 = 8 << 3 | 2, the notify payload.
                    case 66: {
                        Notify value = new Notify();
                        input.readMessage(value);
                        setNotify(value);
                        break;
                    }
                    // 74 = 9 << 3 | 2, the ack payload.
                    case 74: {
                        Ack value = new Ack();
                        input.readMessage(value);
                        setAck(value);
                        break;
                    }
                    // 82 = 10 << 3 | 2, the proxy payload.
                    case 82: {
                        Proxy value = new Proxy();
                        input.readMessage(value);
                        setProxy(value);
                        break;
                    }
                    // 88 = 11 << 3 | 0, the message id as uint64.
                    case 88: {
                        setMessageId(input.readUInt64());
                        break;
                    }
                    case 98: {
                        setExtra(input.readString());
                        break;
                    }
                    // 106 = 13 << 3 | 2; still a one-byte tag because it is under 128.
                    case 106: {
                        setExtraData(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Parses a whole byte array through the inherited byte-array overload and casts the result
         * back to Message. Malformed input surfaces as InvalidProtocolBufferMicroException.
         */
        public static Message parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Message) new Message().mergeFrom(data);
        }
        
        /**
         * Reads from the stream until tag 0 into a new instance. It does not call isInitialized,
         * so callers must check required fields themselves.
         */
        public static Message parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Message().readFrom(input);
        }
        
    }

    /**
     * Named proxy entry holding a required name and any number of RouteInfo routes written as
     * repeated field 2.
     */
    public static final class Proxy extends MessageMicro {
        
        /**
         * Field 1, tag 10, a required string.
         */
        public static final int NAME_FIELD_NUMBER = 1;
        private boolean nameSet;
        private String name_ = "";
        
        public String getName() {
            return name_;
        }
        
        /**
         * Flag for name_; isInitialized fails without it even when routes are present.
         */
        public boolean hasName() {
            return nameSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public Proxy setName(String value) {
            nameSet = true;
            name_ = value;
            return this;
        }
        
        public Proxy clearName() {
            nameSet = false;
            name_ = "";
            return this;
        }
        
        /**
         * Field 2, tag 18; each route is its own length-delimited entry.
         */
        public static final int ROUTES_FIELD_NUMBER = 2;
        /**
         * Starts as the shared immutable empty list. addRoutes swaps in an ArrayList on the first
         * add, and clearRoutes swaps the shared list back, so the field is never null.
         */
        private List<RouteInfo> routes_ = Collections.emptyList();
        
        /**
         * Returns the live list, not a copy. While it is the shared empty list, any modification
         * through it throws, because that list is immutable.
         */
        public List<RouteInfo> getRoutesList() {
            return routes_;
        }
        
        /**
         * Reflects the live list, so the count includes any changes made through getRoutesList.
         */
        public int getRoutesCount() {
            return routes_.size();
        }
        
        /**
         * Throws IndexOutOfBoundsException for an index at or beyond getRoutesCount, including any
         * index on the empty default.
         */
        public RouteInfo getRoutes(int index) {
            return routes_.get(index);
        }
            
        /**
         * Replaces an existing entry only and cannot grow the list, so the index must be below
         * getRoutesCount; on the shared empty default the call throws.
         */
        public Proxy setRoutes(int index, RouteInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            routes_.set(index, value);
            return this;
        }
        
        /**
         * Rejects null so writeTo and isInitialized can iterate without null checks.
         */
        public Proxy addRoutes(RouteInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Also true for an ArrayList emptied through the live list; that one is simply
            // replaced by a fresh empty ArrayList before the add.
            if (routes_.isEmpty()) {
                routes_ = new ArrayList<RouteInfo>();
            }
            routes_.add(value);
            return this;
        }
        
        /**
         * Reassigns rather than clears in place, so a list obtained earlier from getRoutesList
         * keeps its old contents.
         */
        public Proxy clearRoutes() {
            routes_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears name and routes, then marks the size cache stale.
         */
        public final Proxy clearAll() {
            clearName();
            clearRoutes();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires name, and every route must carry address, host and path. An empty route list
         * passes.
         */
        public final boolean isInitialized() {
            if (!nameSet) return false;
            // Stops at the first incomplete route; the order of routes does not change the result.
            for (RouteInfo element: getRoutesList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Name first, then one field-2 entry per route in list order, so a reader rebuilds the
         * list in the same order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasName()) {
                output.writeString(1, getName());
            }
            for (RouteInfo element: getRoutesList()) {
                // Each route gets its own tag 18 and length prefix.
                output.writeMessage(2, element);
            }
        }
        
        /**
         * Size cache with the same lifecycle as Message's: only getSerializedSize fills it and
         * only clearAll resets it.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: name "ab" costs 1 + 1 + 2 = 4, and one 6-byte route costs 1 + 1 + 6 = 8, for a
         * total of 12.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasName()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getName());
            }
            for (RouteInfo element: getRoutesList()) {
                // Each route's nested size is recomputed here, not read from its cache.
                size += CodedOutputStreamMicro.computeMessageSize(2, element);
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each tag 18 appends another RouteInfo, so routes accumulate across repeated calls while
         * name is overwritten.
         */
        public Proxy readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the name string.
                    case 10: {
                        setName(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2. Each occurrence appends, keeping the wire order.
                    case 18: {
                        RouteInfo value = new RouteInfo();
                        input.readMessage(value);
                        addRoutes(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point; the cast relies on the parse returning this type.
         */
        public static Proxy parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Proxy) new Proxy().mergeFrom(data);
        }
        
        /**
         * Builds a new Proxy from the stream without checking required fields.
         */
        public static Proxy parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Proxy().readFrom(input);
        }
        
    }

    /**
     * One route: raw address bytes plus host and path strings. isInitialized requires all three.
     */
    public static final class RouteInfo extends MessageMicro {
        
        public static final int ADDRESS_FIELD_NUMBER = 1;
        private boolean addressSet;
        /**
         * Defaults to the shared empty byte string, so getAddress never returns null unless null
         * is stored through setAddress.
         */
        private ByteStringMicro address_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getAddress() {
            return address_;
        }
        
        public boolean hasAddress() {
            return addressSet;
        }
        
        /**
         * Stores the byte-string reference as given and sets the flag even for an empty value.
         */
        public RouteInfo setAddress(ByteStringMicro value) {
            addressSet = true;
            address_ = value;
            return this;
        }
        
        /**
         * Resets to the shared empty value and drops the flag, which makes isInitialized false.
         */
        public RouteInfo clearAddress() {
            addressSet = false;
            address_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int HOST_FIELD_NUMBER = 2;
        private boolean hostSet;
        private String host_ = "";
        
        public String getHost() {
            return host_;
        }
        
        public boolean hasHost() {
            return hostSet;
        }
        
        /**
         * No null check; host is written with writeString under tag 18.
         */
        public RouteInfo setHost(String value) {
            hostSet = true;
            host_ = value;
            return this;
        }
        
        public RouteInfo clearHost() {
            hostSet = false;
            host_ = "";
            return this;
        }
        
        public static final int PATH_FIELD_NUMBER = 3;
        private boolean pathSet;
        private String path_ = "";
        
        public String getPath() {
            return path_;
        }
        
        public boolean hasPath() {
            return pathSet;
        }
        
        /**
         * No null check; path is written under tag 26.
         */
        public RouteInfo setPath(String value) {
            pathSet = true;
            path_ = value;
            return this;
        }
        
        public RouteInfo clearPath() {
            pathSet = false;
            path_ = "";
            return this;
        }
        
        /**
         * Clears all three fields, then marks the size cache stale.
         */
        public final RouteInfo clearAll() {
            clearAddress();
            clearHost();
            clearPath();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Every field is required, so a RouteInfo fails unless address, host and path have all
         * been set, even to empty values.
         */
        public final boolean isInitialized() {
            if (!addressSet) return false;
            if (!hostSet) return false;
            if (!pathSet) return false;
            return true;
        }
        
        /**
         * address goes through writeBytes as raw bytes with no charset conversion, while host and
         * path go through writeString.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasAddress()) {
                output.writeBytes(1, getAddress());
            }
            if (hasHost()) {
                output.writeString(2, getHost());
            }
            if (hasPath()) {
                output.writeString(3, getPath());
            }
        }
        
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: a 4-byte address gives 1 + 1 + 4 = 6, host "h" gives 3 and path "/" gives 3,
         * for a total of 12.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasAddress()) {
                size += CodedOutputStreamMicro.computeBytesSize(1, getAddress());
            }
            if (hasHost()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getHost());
            }
            if (hasPath()) {
                size += CodedOutputStreamMicro.computeStringSize(3, getPath());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; an unknown tag is skipped through parseUnknownField.
         */
        public RouteInfo readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, read as raw bytes to match writeBytes.
                    case 10: {
                        setAddress(input.readBytes());
                        break;
                    }
                    // 18 = 2 << 3 | 2, the host string.
                    case 18: {
                        setHost(input.readString());
                        break;
                    }
                    // 26 = 3 << 3 | 2, the path string.
                    case 26: {
                        setPath(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point for a bare RouteInfo.
         */
        public static RouteInfo parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (RouteInfo) new RouteInfo().mergeFrom(data);
        }
        
        /**
         * Stream entry point; no required-field check.
         */
        public static RouteInfo parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new RouteInfo().readFrom(input);
        }
        
    }

    /**
     * Single-field acknowledgement carrying a required uint32 code.
     */
    public static final class Ack extends MessageMicro {
        
        public static final int CODE_FIELD_NUMBER = 1;
        private boolean codeSet;
        /**
         * Defaults to 0, which is indistinguishable from an explicit 0 without hasCode.
         */
        private int code_ = 0;
        
        public int getCode() {
            return code_;
        }
        
        public boolean hasCode() {
            return codeSet;
        }
        
        /**
         * Flag set even for 0, so setCode(0) satisfies isInitialized and still writes two bytes.
         */
        public Ack setCode(int value) {
            codeSet = true;
            code_ = value;
            return this;
        }
        
        /**
         * Dropping the code makes isInitialized false, and with it the isInitialized of any
         * Message holding this Ack.
         */
        public Ack clearCode() {
            codeSet = false;
            code_ = 0;
            return this;
        }
        
        public final Ack clearAll() {
            clearCode();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Returns false only when code has never been set.
         */
        public final boolean isInitialized() {
            if (!codeSet) return false;
            return true;
        }
        
        /**
         * The only output is field 1 as uint32; an Ack with no code writes zero bytes.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
        }
        
        /**
         * Same lazy size cache as the other classes.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: code 1 gives 1 + 1 = 2 bytes; code 200 gives 1 + 2 = 3, since 200 needs two
         * varint bytes.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Reads tag 8 into code; anything else is skipped.
         */
        public Ack readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0, read as uint32 to match writeUInt32.
                    case 8: {
                        setCode(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Ack parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Ack) new Ack().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Ack parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Ack().readFrom(input);
        }
        
    }

    /**
     * Container for three optional notification kinds, fields 1 to 3. None is required and more
     * than one may be set.
     */
    public static final class Notify extends MessageMicro {
        
        public static final int NEW_MESSAGE_FIELD_NUMBER = 1;
        private boolean newMessageSet;
        /**
         * Null while unset; written as field 1, tag 10.
         */
        private NewMessageNotify newMessage_ = null;
        
        public boolean hasNewMessage() {
            return newMessageSet;
        }
        
        /**
         * Returns null when unset; test hasNewMessage first.
         */
        public NewMessageNotify getNewMessage() {
            return newMessage_;
        }
        
        /**
         * Null rejected so the set-flag always implies a live instance.
         */
        public Notify setNewMessage(NewMessageNotify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            newMessageSet = true;
            newMessage_ = value;
            return this;
        }
        
        /**
         * Clears only the new-message entry.
         */
        public Notify clearNewMessage() {
            newMessageSet = false;
            newMessage_ = null;
            return this;
        }
        
        public static final int RE_LOGIN_FIELD_NUMBER = 2;
        private boolean reLoginSet;
        /**
         * Null while unset; written as field 2, tag 18.
         */
        private ReLoginNotify reLogin_ = null;
        
        public boolean hasReLogin() {
            return reLoginSet;
        }
        
        public ReLoginNotify getReLogin() {
            return reLogin_;
        }
        
        /**
         * Null rejected; ReLoginNotify has no required fields.
         */
        public Notify setReLogin(ReLoginNotify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            reLoginSet = true;
            reLogin_ = value;
            return this;
        }
        
        public Notify clearReLogin() {
            reLoginSet = false;
            reLogin_ = null;
            return this;
        }
        
        public static final int RE_CONNECT_FIELD_NUMBER = 3;
        private boolean reConnectSet;
        /**
         * Null while unset; written as field 3, tag 26.
         */
        private ReConnectNotify reConnect_ = null;
        
        public boolean hasReConnect() {
            return reConnectSet;
        }
        
        public ReConnectNotify getReConnect() {
            return reConnect_;
        }
        
        /**
         * Null rejected; ReConnectNotify has no required fields either.
         */
        public Notify setReConnect(ReConnectNotify value) {
            if (value == null) {
                throw new NullPointerException();
            }
            reConnectSet = true;
            reConnect_ = value;
            return this;
        }
        
        public Notify clearReConnect() {
            reConnectSet = false;
            reConnect_ = null;
            return this;
        }
        
        /**
         * Clears all three entries, then marks the size cache stale.
         */
        public final Notify clearAll() {
            clearNewMessage();
            clearReLogin();
            clearReConnect();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Only a present newMessage can fail this check, because it requires text. The other two
         * types' checks always return true, so they are not visited.
         */
        public final boolean isInitialized() {
            if (hasNewMessage()) {
                if (!getNewMessage().isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Writes whichever entries are set, in field order 1, 2, 3.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasNewMessage()) {
                output.writeMessage(1, getNewMessage());
            }
            if (hasReLogin()) {
                output.writeMessage(2, getReLogin());
            }
            if (hasReConnect()) {
                output.writeMessage(3, getReConnect());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * An empty Notify has size 0. Each present entry adds 1 tag byte, its length prefix and
         * its own size.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasNewMessage()) {
                size += CodedOutputStreamMicro.computeMessageSize(1, getNewMessage());
            }
            if (hasReLogin()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, getReLogin());
            }
            if (hasReConnect()) {
                size += CodedOutputStreamMicro.computeMessageSize(3, getReConnect());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each nested entry seen replaces the previous instance rather than merging into it.
         */
        public Notify readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2; parses a NewMessageNotify within its length prefix.
                    case 10: {
                        NewMessageNotify value = new NewMessageNotify();
                        input.readMessage(value);
                        setNewMessage(value);
                        break;
                    }
                    // 18 = 2 << 3 | 2, the re-login entry.
                    case 18: {
                        ReLoginNotify value = new ReLoginNotify();
                        input.readMessage(value);
                        setReLogin(value);
                        break;
                    }
                    // 26 = 3 << 3 | 2, the reconnect entry.
                    case 26: {
                        ReConnectNotify value = new ReConnectNotify();
                        input.readMessage(value);
                        setReConnect(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Notify parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Notify) new Notify().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Notify parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Notify().readFrom(input);
        }
        
    }

    /**
     * Reconnect notice with an optional token, an optional uint32 retry count and a repeated list
     * of host strings. It has no required fields.
     */
    public static final class ReConnectNotify extends MessageMicro {
        
        public static final int TOKEN_FIELD_NUMBER = 1;
        /**
         * Flag for token_; written under tag 10 when set.
         */
        private boolean tokenSet;
        private String token_ = "";
        
        public String getToken() {
            return token_;
        }
        
        public boolean hasToken() {
            return tokenSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public ReConnectNotify setToken(String value) {
            tokenSet = true;
            token_ = value;
            return this;
        }
        
        public ReConnectNotify clearToken() {
            tokenSet = false;
            token_ = "";
            return this;
        }
        
        public static final int RETRY_COUNT_FIELD_NUMBER = 2;
        private boolean retryCountSet;
        /**
         * Defaults to 0; written as uint32 under tag 16 only when set.
         */
        private int retryCount_ = 0;
        
        public int getRetryCount() {
            return retryCount_;
        }
        
        public boolean hasRetryCount() {
            return retryCountSet;
        }
        
        /**
         * Flag set even for 0. A negative count is sent as its unsigned 32-bit form and takes five
         * varint bytes.
         */
        public ReConnectNotify setRetryCount(int value) {
            retryCountSet = true;
            retryCount_ = value;
            return this;
        }
        
        public ReConnectNotify clearRetryCount() {
            retryCountSet = false;
            retryCount_ = 0;
            return this;
        }
        
        /**
         * Field 3, repeated string, tag 26 per element.
         */
        public static final int HOSTS_FIELD_NUMBER = 3;
        /**
         * Shared immutable empty list until the first addHosts, and again after clearHosts.
         */
        private List<String> hosts_ = Collections.emptyList();
        
        /**
         * Returns the live list; mutating it while it is the shared empty default throws.
         */
        public List<String> getHostsList() {
            return hosts_;
        }
        
        public int getHostsCount() {
            return hosts_.size();
        }
        
        /**
         * Index must be below getHostsCount, or the list throws IndexOutOfBoundsException.
         */
        public String getHosts(int index) {
            return hosts_.get(index);
        }
            
        /**
         * Replaces an existing host only; it cannot extend the list.
         */
        public ReConnectNotify setHosts(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            hosts_.set(index, value);
            return this;
        }
        
        /**
         * Rejects null because each element is later passed to writeString and to the size
         * computation.
         */
        public ReConnectNotify addHosts(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps the shared empty list for a mutable ArrayList before the first add.
            if (hosts_.isEmpty()) {
                hosts_ = new ArrayList<String>();
            }
            hosts_.add(value);
            return this;
        }
        
        /**
         * Reassigns, so a list fetched earlier keeps its hosts.
         */
        public ReConnectNotify clearHosts() {
            hosts_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears all three fields, then marks the size cache stale.
         */
        public final ReConnectNotify clearAll() {
            clearToken();
            clearRetryCount();
            clearHosts();
            cachedSize = -1;
            return this;
        }
        
        /**
         * No required fields, so this is always true, which is why Notify need not recurse into
         * it.
         */
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Token and retry count come first, then one tag-26 entry per host in list order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasToken()) {
                output.writeString(1, getToken());
            }
            if (hasRetryCount()) {
                output.writeUInt32(2, getRetryCount());
            }
            for (String element: getHostsList()) {
                // Each host is written with its own tag and length prefix; hosts are not packed.
                output.writeString(3, element);
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Adds the optional fields' sizes, then the hosts block, which sizes the repeated strings
         * in two parts.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getToken());
            }
            if (hasRetryCount()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getRetryCount());
            }
            {
                // Sums each host's length prefix plus bytes, without tags. Example: hosts ["ab",
                // "c"] give (1 + 2) + (1 + 1) = 5.
                int dataSize = 0;
                for (String element: getHostsList()) {
                    dataSize += CodedOutputStreamMicro.computeStringSizeNoTag(element);
                }
                // Adds the untagged payload total computed above.
                size += dataSize;
                // One tag byte per host, because tag 26 fits in one byte. Continuing the example,
                // 5 + 2 = 7. Moving hosts to field 16 or above would need 2 here.
                size += 1 * getHostsList().size();
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Token and retry count overwrite on repeat, while hosts accumulate.
         */
        public ReConnectNotify readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the token.
                    case 10: {
                        setToken(input.readString());
                        break;
                    }
                    // 16 = 2 << 3 | 0, the retry count as uint32.
                    case 16: {
                        setRetryCount(input.readUInt32());
                        break;
                    }
                    // 26 = 3 << 3 | 2; each occurrence appends one host in wire order.
                    case 26: {
                        addHosts(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static ReConnectNotify parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (ReConnectNotify) new ReConnectNotify().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static ReConnectNotify parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new ReConnectNotify().readFrom(input);
        }
        
    }

    /**
     * Re-login notice with a single optional token string; it has no required fields.
     */
    public static final class ReLoginNotify extends MessageMicro {
        
        public static final int TOKEN_FIELD_NUMBER = 1;
        private boolean tokenSet;
        /**
         * Defaults to "", so check hasToken to tell an absent token from an empty one.
         */
        private String token_ = "";
        
        public String getToken() {
            return token_;
        }
        
        public boolean hasToken() {
            return tokenSet;
        }
        
        /**
         * Flag set even for ""; no null check.
         */
        public ReLoginNotify setToken(String value) {
            tokenSet = true;
            token_ = value;
            return this;
        }
        
        public ReLoginNotify clearToken() {
            tokenSet = false;
            token_ = "";
            return this;
        }
        
        /**
         * Clears the token, then marks the size cache stale.
         */
        public final ReLoginNotify clearAll() {
            clearToken();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Always true, since there are no required fields.
         */
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Writes nothing when the token is unset, so an empty ReLoginNotify is zero bytes inside
         * its parent.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasToken()) {
                output.writeString(1, getToken());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: token "xyz" gives 1 + 1 + 3 = 5; an unset token gives 0.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getToken());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Reads tag 10 into the token; other tags are skipped.
         */
        public ReLoginNotify readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setToken(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static ReLoginNotify parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (ReLoginNotify) new ReLoginNotify().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static ReLoginNotify parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new ReLoginNotify().readFrom(input);
        }
        
    }

    /**
     * New-message notice: required text, plus optional payload bytes, an int64 time and a uint32
     * count.
     */
    public static final class NewMessageNotify extends MessageMicro {
        
        public static final int TEXT_FIELD_NUMBER = 1;
        private boolean textSet;
        /**
         * Required; defaults to "", so an unset text reads as empty.
         */
        private String text_ = "";
        
        public String getText() {
            return text_;
        }
        
        public boolean hasText() {
            return textSet;
        }
        
        /**
         * Flag set even for "", which satisfies isInitialized.
         */
        public NewMessageNotify setText(String value) {
            textSet = true;
            text_ = value;
            return this;
        }
        
        public NewMessageNotify clearText() {
            textSet = false;
            text_ = "";
            return this;
        }
        
        public static final int PAYLOAD_FIELD_NUMBER = 2;
        private boolean payloadSet;
        /**
         * Shared empty byte string until setPayload is called.
         */
        private ByteStringMicro payload_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getPayload() {
            return payload_;
        }
        
        public boolean hasPayload() {
            return payloadSet;
        }
        
        /**
         * Stores the reference as given; written raw with writeBytes under tag 18.
         */
        public NewMessageNotify setPayload(ByteStringMicro value) {
            payloadSet = true;
            payload_ = value;
            return this;
        }
        
        public NewMessageNotify clearPayload() {
            payloadSet = false;
            payload_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int TIME_FIELD_NUMBER = 3;
        private boolean timeSet;
        /**
         * Defaults to 0L; written as int64 under tag 24 only when set.
         */
        private long time_ = 0L;
        
        public long getTime() {
            return time_;
        }
        
        public boolean hasTime() {
            return timeSet;
        }
        
        /**
         * Encoded as int64, not the uint64 used by Message's timestamp, though both cost ten
         * varint bytes for negative values; the read side must stay readInt64.
         */
        public NewMessageNotify setTime(long value) {
            timeSet = true;
            time_ = value;
            return this;
        }
        
        public NewMessageNotify clearTime() {
            timeSet = false;
            time_ = 0L;
            return this;
        }
        
        public static final int COUNT_FIELD_NUMBER = 4;
        private boolean countSet;
        /**
         * Defaults to 0; written as uint32 under tag 32.
         */
        private int count_ = 0;
        
        public int getCount() {
            return count_;
        }
        
        public boolean hasCount() {
            return countSet;
        }
        
        /**
         * Flag set even for 0; a negative count is sent as unsigned and takes five bytes.
         */
        public NewMessageNotify setCount(int value) {
            countSet = true;
            count_ = value;
            return this;
        }
        
        public NewMessageNotify clearCount() {
            countSet = false;
            count_ = 0;
            return this;
        }
        
        /**
         * Clears all four fields, then marks the size cache stale.
         */
        public final NewMessageNotify clearAll() {
            clearText();
            clearPayload();
            clearTime();
            clearCount();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires text only; payload, time and count may be missing.
         */
        public final boolean isInitialized() {
            if (!textSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 4 in order, with bytes for the payload and int64 for the time.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasText()) {
                output.writeString(1, getText());
            }
            if (hasPayload()) {
                output.writeBytes(2, getPayload());
            }
            if (hasTime()) {
                output.writeInt64(3, getTime());
            }
            if (hasCount()) {
                output.writeUInt32(4, getCount());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: text "hi" gives 1 + 1 + 2 = 4 and time 1 gives 1 + 1 = 2, for a total of 6.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasText()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getText());
            }
            if (hasPayload()) {
                size += CodedOutputStreamMicro.computeBytesSize(2, getPayload());
            }
            if (hasTime()) {
                size += CodedOutputStreamMicro.computeInt64Size(3, getTime());
            }
            if (hasCount()) {
                size += CodedOutputStreamMicro.computeUInt32Size(4, getCount());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; unknown tags are skipped.
         */
        public NewMessageNotify readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the text.
                    case 10: {
                        setText(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2, the raw payload bytes.
                    case 18: {
                        setPayload(input.readBytes());
                        break;
                    }
                    // 24 = 3 << 3 | 0, read as int64 to match writeInt64.
                    case 24: {
                        setTime(input.readInt64());
                        break;
                    }
                    // 32 = 4 << 3 | 0, the count as uint32.
                    case 32: {
                        setCount(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static NewMessageNotify parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (NewMessageNotify) new NewMessageNotify().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static NewMessageNotify parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new NewMessageNotify().readFrom(input);
        }
        
    }

    /**
     * Response payload with nine optional nested results at fields 1, 3, 4, 6, 7, 10, 12, 13 and
     * 100. None is required, and several may be set together.
     */
    public static final class Response extends MessageMicro {
        
        /**
         * Field 1, tag 10; an Error present here needs its own code to pass isInitialized.
         */
        public static final int ERROR_FIELD_NUMBER = 1;
        private boolean errorSet;
        /**
         * Null while unset; getError returns null then.
         */
        private Error error_ = null;
        
        public boolean hasError() {
            return errorSet;
        }
        
        public Error getError() {
            return error_;
        }
        
        /**
         * Null rejected so errorSet always implies a live Error.
         */
        public Response setError(Error value) {
            if (value == null) {
                throw new NullPointerException();
            }
            errorSet = true;
            error_ = value;
            return this;
        }
        
        public Response clearError() {
            errorSet = false;
            error_ = null;
            return this;
        }
        
        /**
         * Field 3 here, while Request uses field 2 for its login, so field constants are not
         * interchangeable between the two classes.
         */
        public static final int LOGIN_FIELD_NUMBER = 3;
        private boolean loginSet;
        /**
         * Null while unset; written under tag 26.
         */
        private LoginResp login_ = null;
        
        public boolean hasLogin() {
            return loginSet;
        }
        
        public LoginResp getLogin() {
            return login_;
        }
        
        /**
         * A LoginResp set here must have resultCode, token and refreshToken, or this Response
         * fails isInitialized.
         */
        public Response setLogin(LoginResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            loginSet = true;
            login_ = value;
            return this;
        }
        
        public Response clearLogin() {
            loginSet = false;
            login_ = null;
            return this;
        }
        
        /**
         * Field 4, tag 34.
         */
        public static final int CHAT_FIELD_NUMBER = 4;
        private boolean chatSet;
        private ChatResp chat_ = null;
        
        public boolean hasChat() {
            return chatSet;
        }
        
        public ChatResp getChat() {
            return chat_;
        }
        
        /**
         * A ChatResp set here needs a sequence id to pass the recursive check.
         */
        public Response setChat(ChatResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            chatSet = true;
            chat_ = value;
            return this;
        }
        
        public Response clearChat() {
            chatSet = false;
            chat_ = null;
            return this;
        }
        
        /**
         * Field 6, tag 50.
         */
        public static final int INFO_FIELD_NUMBER = 6;
        private boolean infoSet;
        private GetInfoResp info_ = null;
        
        public boolean hasInfo() {
            return infoSet;
        }
        
        public GetInfoResp getInfo() {
            return info_;
        }
        
        /**
         * A GetInfoResp set here needs a request id, and each of its infos must have only keyed
         * pairs.
         */
        public Response setInfo(GetInfoResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            infoSet = true;
            info_ = value;
            return this;
        }
        
        public Response clearInfo() {
            infoSet = false;
            info_ = null;
            return this;
        }
        
        /**
         * Field 7, tag 58.
         */
        public static final int LOGOUT_FIELD_NUMBER = 7;
        private boolean logoutSet;
        private LogoutResp logout_ = null;
        
        public boolean hasLogout() {
            return logoutSet;
        }
        
        public LogoutResp getLogout() {
            return logout_;
        }
        
        /**
         * A LogoutResp set here needs a code.
         */
        public Response setLogout(LogoutResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logoutSet = true;
            logout_ = value;
            return this;
        }
        
        public Response clearLogout() {
            logoutSet = false;
            logout_ = null;
            return this;
        }
        
        /**
         * Field 10, tag 82.
         */
        public static final int INIT_LOGIN_FIELD_NUMBER = 10;
        private boolean initLoginSet;
        private InitLoginResp initLogin_ = null;
        
        public boolean hasInitLogin() {
            return initLoginSet;
        }
        
        public InitLoginResp getInitLogin() {
            return initLogin_;
        }
        
        /**
         * An InitLoginResp set here needs both the session token and the server address.
         */
        public Response setInitLogin(InitLoginResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            initLoginSet = true;
            initLogin_ = value;
            return this;
        }
        
        public Response clearInitLogin() {
            initLoginSet = false;
            initLogin_ = null;
            return this;
        }
        
        /**
         * Field 12, tag 98.
         */
        public static final int SERVICE_FIELD_NUMBER = 12;
        private boolean serviceSet;
        private Service_Resp service_ = null;
        
        public boolean hasService() {
            return serviceSet;
        }
        
        public Service_Resp getService() {
            return service_;
        }
        
        /**
         * A Service_Resp set here needs both code and data.
         */
        public Response setService(Service_Resp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            serviceSet = true;
            service_ = value;
            return this;
        }
        
        public Response clearService() {
            serviceSet = false;
            service_ = null;
            return this;
        }
        
        /**
         * Field 13, tag 106.
         */
        public static final int QUERY_USER_STATUS_FIELD_NUMBER = 13;
        private boolean queryUserStatusSet;
        private Ex1QueryUserStatusResp queryUserStatus_ = null;
        
        public boolean hasQueryUserStatus() {
            return queryUserStatusSet;
        }
        
        public Ex1QueryUserStatusResp getQueryUserStatus() {
            return queryUserStatus_;
        }
        
        /**
         * Every user in the status response must carry uid, nickname and status for this Response
         * to pass.
         */
        public Response setQueryUserStatus(Ex1QueryUserStatusResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            queryUserStatusSet = true;
            queryUserStatus_ = value;
            return this;
        }
        
        public Response clearQueryUserStatus() {
            queryUserStatusSet = false;
            queryUserStatus_ = null;
            return this;
        }
        
        /**
         * Field 100 needs a two-byte tag, because 100 << 3 | 2 = 802, which is over 127.
         */
        public static final int MULTI_INFOS_FIELD_NUMBER = 100;
        private boolean multiInfosSet;
        private GetMultiInfosResp multiInfos_ = null;
        
        public boolean hasMultiInfos() {
            return multiInfosSet;
        }
        
        public GetMultiInfosResp getMultiInfos() {
            return multiInfos_;
        }
        
        /**
         * A GetMultiInfosResp set here needs a request id and fully keyed pairs.
         */
        public Response setMultiInfos(GetMultiInfosResp value) {
            if (value == null) {
                throw new NullPointerException();
            }
            multiInfosSet = true;
            multiInfos_ = value;
            return this;
        }
        
        public Response clearMultiInfos() {
            multiInfosSet = false;
            multiInfos_ = null;
            return this;
        }
        
        /**
         * Clears all nine entries, then marks the size cache stale.
         */
        public final Response clearAll() {
            clearError();
            clearLogin();
            clearChat();
            clearInfo();
            clearLogout();
            clearInitLogin();
            clearService();
            clearQueryUserStatus();
            clearMultiInfos();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Checks each present entry in turn and returns false at the first incomplete one; an
         * empty Response is valid.
         */
        public final boolean isInitialized() {
            if (hasError()) {
                if (!getError().isInitialized()) return false;
            }
            if (hasLogin()) {
                if (!getLogin().isInitialized()) return false;
            }
            if (hasChat()) {
                if (!getChat().isInitialized()) return false;
            }
            if (hasInfo()) {
                if (!getInfo().isInitialized()) return false;
            }
            if (hasLogout()) {
                if (!getLogout().isInitialized()) return false;
            }
            if (hasInitLogin()) {
                if (!getInitLogin().isInitialized()) return false;
            }
            if (hasService()) {
                if (!getService().isInitialized()) return false;
            }
            if (hasQueryUserStatus()) {
                if (!getQueryUserStatus().isInitialized()) return false;
            }
            if (hasMultiInfos()) {
                if (!getMultiInfos().isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Writes entries in ascending field order, ending with field 100 and its two-byte tag.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasError()) {
                output.writeMessage(1, getError());
            }
            if (hasLogin()) {
                output.writeMessage(3, getLogin());
            }
            if (hasChat()) {
                output.writeMessage(4, getChat());
            }
            if (hasInfo()) {
                output.writeMessage(6, getInfo());
            }
            if (hasLogout()) {
                output.writeMessage(7, getLogout());
            }
            if (hasInitLogin()) {
                output.writeMessage(10, getInitLogin());
            }
            if (hasService()) {
                output.writeMessage(12, getService());
            }
            if (hasQueryUserStatus()) {
                output.writeMessage(13, getQueryUserStatus());
            }
            if (hasMultiInfos()) {
                output.writeMessage(100, getMultiInfos());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Each present entry costs tag + length prefix + nested size. Example: only an Error of 4
         * bytes gives 1 + 1 + 4 = 6.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasError()) {
                size += CodedOutputStreamMicro.computeMessageSize(1, getError());
            }
            if (hasLogin()) {
                size += CodedOutputStreamMicro.computeMessageSize(3, getLogin());
            }
            if (hasChat()) {
                size += CodedOutputStreamMicro.computeMessageSize(4, getChat());
            }
            if (hasInfo()) {
                size += CodedOutputStreamMicro.computeMessageSize(6, getInfo());
            }
            if (hasLogout()) {
                size += CodedOutputStreamMicro.computeMessageSize(7, getLogout());
            }
            if (hasInitLogin()) {
                size += CodedOutputStreamMicro.computeMessageSize(10, getInitLogin());
            }
            if (hasService()) {
                size += CodedOutputStreamMicro.computeMessageSize(12, getService());
            }
            if (hasQueryUserStatus()) {
                size += CodedOutputStreamMicro.computeMessageSize(13, getQueryUserStatus());
            }
            if (hasMultiInfos()) {
                // Field 100 costs two tag bytes, so an 8-byte GetMultiInfosResp adds 2 + 1 + 8 =
                // 11.
                size += CodedOutputStreamMicro.computeMessageSize(100, getMultiInfos());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each entry seen replaces any earlier instance rather than merging into it.
         */
        public Response readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the error.
                    case 10: {
                        Error value = new Error();
                        input.readMessage(value);
                        setError(value);
                        break;
                    }
                    // 26 = 3 << 3 | 2, the login result.
                    case 26: {
                        LoginResp value = new LoginResp();
                        input.readMessage(value);
                        setLogin(value);
                        break;
                    }
                    // 34 = 4 << 3 | 2, the chat result.
                    case 34: {
                        ChatResp value = new ChatResp();
                        input.readMessage(value);
                        setChat(value);
                        break;
                    }
                    // 50 = 6 << 3 | 2, the info result.
                    case 50: {
                        GetInfoResp value = new GetInfoResp();
                        input.readMessage(value);
                        setInfo(value);
                        break;
                    }
                    // 58 = 7 << 3 | 2, the logout result.
                    case 58: {
                        LogoutResp value = new LogoutResp();
                        input.readMessage(value);
                        setLogout(value);
                        break;
                    }
                    // 82 = 10 << 3 | 2, the init-login result.
                    case 82: {
                        InitLoginResp value = new InitLoginResp();
                        input.readMessage(value);
                        setInitLogin(value);
                        break;
                    }
                    // 98 = 12 << 3 | 2, the service result.
                    case 98: {
                        Service_Resp value = new Service_Resp();
                        input.readMessage(value);
                        setService(value);
                        break;
                    }
                    // 106 = 13 << 3 | 2, the user-status result.
                    case 106: {
                        Ex1QueryUserStatusResp value = new Ex1QueryUserStatusResp();
                        input.readMessage(value);
                        setQueryUserStatus(value);
                        break;
                    }
                    // 802 matches field 100; readTag returns the whole decoded varint, so the two
                    // tag bytes arrive as one int.
                    case 802: {
                        GetMultiInfosResp value = new GetMultiInfosResp();
                        input.readMessage(value);
                        setMultiInfos(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Response parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Response) new Response().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Response parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Response().readFrom(input);
        }
        
    }

    /**
     * Request payload with eight optional nested requests at fields 2, 3, 5, 6, 9, 11, 12 and 100.
     * The numbers sit one below their Response counterparts for several kinds.
     */
    public static final class Request extends MessageMicro {
        
        /**
         * Field 2, tag 18, one lower than LoginResp's field 3 in Response.
         */
        public static final int LOGIN_FIELD_NUMBER = 2;
        private boolean loginSet;
        /**
         * Null while unset.
         */
        private LoginReq login_ = null;
        
        public boolean hasLogin() {
            return loginSet;
        }
        
        public LoginReq getLogin() {
            return login_;
        }
        
        /**
         * A LoginReq set here needs account, platform and deviceId to pass isInitialized.
         */
        public Request setLogin(LoginReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            loginSet = true;
            login_ = value;
            return this;
        }
        
        public Request clearLogin() {
            loginSet = false;
            login_ = null;
            return this;
        }
        
        /**
         * Field 3, tag 26.
         */
        public static final int CHAT_FIELD_NUMBER = 3;
        private boolean chatSet;
        private ChatReq chat_ = null;
        
        public boolean hasChat() {
            return chatSet;
        }
        
        public ChatReq getChat() {
            return chat_;
        }
        
        /**
         * A ChatReq set here needs content and fromUid.
         */
        public Request setChat(ChatReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            chatSet = true;
            chat_ = value;
            return this;
        }
        
        public Request clearChat() {
            chatSet = false;
            chat_ = null;
            return this;
        }
        
        /**
         * Field 5, tag 42.
         */
        public static final int INFO_FIELD_NUMBER = 5;
        private boolean infoSet;
        private GetInfoReq info_ = null;
        
        public boolean hasInfo() {
            return infoSet;
        }
        
        public GetInfoReq getInfo() {
            return info_;
        }
        
        /**
         * A GetInfoReq set here needs both requestId and userId.
         */
        public Request setInfo(GetInfoReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            infoSet = true;
            info_ = value;
            return this;
        }
        
        public Request clearInfo() {
            infoSet = false;
            info_ = null;
            return this;
        }
        
        /**
         * Field 6, tag 50.
         */
        public static final int LOGOUT_FIELD_NUMBER = 6;
        private boolean logoutSet;
        private LogoutReq logout_ = null;
        
        public boolean hasLogout() {
            return logoutSet;
        }
        
        public LogoutReq getLogout() {
            return logout_;
        }
        
        /**
         * LogoutReq has no required fields, so setting one never affects isInitialized.
         */
        public Request setLogout(LogoutReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logoutSet = true;
            logout_ = value;
            return this;
        }
        
        public Request clearLogout() {
            logoutSet = false;
            logout_ = null;
            return this;
        }
        
        /**
         * Field 9, tag 74.
         */
        public static final int INIT_LOGIN_FIELD_NUMBER = 9;
        private boolean initLoginSet;
        private InitLoginReq initLogin_ = null;
        
        public boolean hasInitLogin() {
            return initLoginSet;
        }
        
        public InitLoginReq getInitLogin() {
            return initLogin_;
        }
        
        /**
         * An InitLoginReq set here needs a deviceId.
         */
        public Request setInitLogin(InitLoginReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            initLoginSet = true;
            initLogin_ = value;
            return this;
        }
        
        public Request clearInitLogin() {
            initLoginSet = false;
            initLogin_ = null;
            return this;
        }
        
        /**
         * Field 11, tag 90.
         */
        public static final int SERVICE_FIELD_NUMBER = 11;
        private boolean serviceSet;
        private Service_Req service_ = null;
        
        public boolean hasService() {
            return serviceSet;
        }
        
        public Service_Req getService() {
            return service_;
        }
        
        /**
         * A Service_Req set here needs both code and data.
         */
        public Request setService(Service_Req value) {
            if (value == null) {
                throw new NullPointerException();
            }
            serviceSet = true;
            service_ = value;
            return this;
        }
        
        public Request clearService() {
            serviceSet = false;
            service_ = null;
            return this;
        }
        
        /**
         * Field 12, tag 98.
         */
        public static final int QUERY_USER_STATUS_FIELD_NUMBER = 12;
        private boolean queryUserStatusSet;
        private Ex1QueryUserStatusReq queryUserStatus_ = null;
        
        public boolean hasQueryUserStatus() {
            return queryUserStatusSet;
        }
        
        public Ex1QueryUserStatusReq getQueryUserStatus() {
            return queryUserStatus_;
        }
        
        /**
         * Each ReqEQ1User inside needs uid and token.
         */
        public Request setQueryUserStatus(Ex1QueryUserStatusReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            queryUserStatusSet = true;
            queryUserStatus_ = value;
            return this;
        }
        
        public Request clearQueryUserStatus() {
            queryUserStatusSet = false;
            queryUserStatus_ = null;
            return this;
        }
        
        /**
         * Field 100, a two-byte tag 802, as in Response.
         */
        public static final int MULTI_INFOS_FIELD_NUMBER = 100;
        private boolean multiInfosSet;
        private GetMultiInfosReq multiInfos_ = null;
        
        public boolean hasMultiInfos() {
            return multiInfosSet;
        }
        
        public GetMultiInfosReq getMultiInfos() {
            return multiInfos_;
        }
        
        /**
         * A GetMultiInfosReq set here needs a requestId.
         */
        public Request setMultiInfos(GetMultiInfosReq value) {
            if (value == null) {
                throw new NullPointerException();
            }
            multiInfosSet = true;
            multiInfos_ = value;
            return this;
        }
        
        public Request clearMultiInfos() {
            multiInfosSet = false;
            multiInfos_ = null;
            return this;
        }
        
        /**
         * Clears all eight entries, then marks the size cache stale.
         */
        public final Request clearAll() {
            clearLogin();
            clearChat();
            clearInfo();
            clearLogout();
            clearInitLogin();
            clearService();
            clearQueryUserStatus();
            clearMultiInfos();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Visits every present entry except logout, whose own check always returns true, so the
         * result is the same as if it were visited.
         */
        public final boolean isInitialized() {
            if (hasLogin()) {
                if (!getLogin().isInitialized()) return false;
            }
            if (hasChat()) {
                if (!getChat().isInitialized()) return false;
            }
            if (hasInfo()) {
                if (!getInfo().isInitialized()) return false;
            }
            if (hasInitLogin()) {
                if (!getInitLogin().isInitialized()) return false;
            }
            if (hasService()) {
                if (!getService().isInitialized()) return false;
            }
            if (hasQueryUserStatus()) {
                if (!getQueryUserStatus().isInitialized()) return false;
            }
            if (hasMultiInfos()) {
                if (!getMultiInfos().isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Writes present entries in ascending field order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasLogin()) {
                output.writeMessage(2, getLogin());
            }
            if (hasChat()) {
                output.writeMessage(3, getChat());
            }
            if (hasInfo()) {
                output.writeMessage(5, getInfo());
            }
            if (hasLogout()) {
                output.writeMessage(6, getLogout());
            }
            if (hasInitLogin()) {
                output.writeMessage(9, getInitLogin());
            }
            if (hasService()) {
                output.writeMessage(11, getService());
            }
            if (hasQueryUserStatus()) {
                output.writeMessage(12, getQueryUserStatus());
            }
            if (hasMultiInfos()) {
                output.writeMessage(100, getMultiInfos());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: only a 20-byte ChatReq set gives 1 + 1 + 20 = 22.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasLogin()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, getLogin());
            }
            if (hasChat()) {
                size += CodedOutputStreamMicro.computeMessageSize(3, getChat());
            }
            if (hasInfo()) {
                size += CodedOutputStreamMicro.computeMessageSize(5, getInfo());
            }
            if (hasLogout()) {
                size += CodedOutputStreamMicro.computeMessageSize(6, getLogout());
            }
            if (hasInitLogin()) {
                size += CodedOutputStreamMicro.computeMessageSize(9, getInitLogin());
            }
            if (hasService()) {
                size += CodedOutputStreamMicro.computeMessageSize(11, getService());
            }
            if (hasQueryUserStatus()) {
                size += CodedOutputStreamMicro.computeMessageSize(12, getQueryUserStatus());
            }
            if (hasMultiInfos()) {
                // Two tag bytes for field 100, as in Response.
                size += CodedOutputStreamMicro.computeMessageSize(100, getMultiInfos());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each entry seen replaces any earlier one; unknown tags are skipped.
         */
        public Request readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 18 = 2 << 3 | 2, the login request.
                    case 18: {
                        LoginReq value = new LoginReq();
                        input.readMessage(value);
                        setLogin(value);
                        break;
                    }
                    // 26 = 3 << 3 | 2, the chat request.
                    case 26: {
                        ChatReq value = new ChatReq();
                        input.readMessage(value);
                        setChat(value);
                        break;
                    }
                    // 42 = 5 << 3 | 2, the info request.
                    case 42: {
                        GetInfoReq value = new GetInfoReq();
                        input.readMessage(value);
                        setInfo(value);
                        break;
                    }
                    // 50 = 6 << 3 | 2, the logout request.
                    case 50: {
                        LogoutReq value = new LogoutReq();
                        input.readMessage(value);
                        setLogout(value);
                        break;
                    }
                    // 74 = 9 << 3 | 2, the init-login request.
                    case 74: {
                        InitLoginReq value = new InitLoginReq();
                        input.readMessage(value);
                        setInitLogin(value);
                        break;
                    }
                    // 90 = 11 << 3 | 2, the service request.
                    case 90: {
                        Service_Req value = new Service_Req();
                        input.readMessage(value);
                        setService(value);
                        break;
                    }
                    // 98 = 12 << 3 | 2, the user-status query.
                    case 98: {
                        Ex1QueryUserStatusReq value = new Ex1QueryUserStatusReq();
                        input.readMessage(value);
                        setQueryUserStatus(value);
                        break;
                    }
                    // 802 = 100 << 3 | 2, the multi-info request.
                    case 802: {
                        GetMultiInfosReq value = new GetMultiInfosReq();
                        input.readMessage(value);
                        setMultiInfos(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Request parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Request) new Request().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Request parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Request().readFrom(input);
        }
        
    }

    /**
     * List of user-status results, written as repeated field 1.
     */
    public static final class Ex1QueryUserStatusResp extends MessageMicro {
        
        public static final int USERS_FIELD_NUMBER = 1;
        /**
         * Shared immutable empty list until addUsers runs, and again after clearUsers.
         */
        private List<RespEQ1User> users_ = Collections.emptyList();
        
        /**
         * Returns the live list; mutating the empty default throws.
         */
        public List<RespEQ1User> getUsersList() {
            return users_;
        }
        
        public int getUsersCount() {
            return users_.size();
        }
        
        /**
         * Index must be below getUsersCount.
         */
        public RespEQ1User getUsers(int index) {
            return users_.get(index);
        }
            
        /**
         * Replaces an existing entry only; it cannot grow the list.
         */
        public Ex1QueryUserStatusResp setUsers(int index, RespEQ1User value) {
            if (value == null) {
                throw new NullPointerException();
            }
            users_.set(index, value);
            return this;
        }
        
        /**
         * Rejects null because every element is later dereferenced by isInitialized and writeTo.
         */
        public Ex1QueryUserStatusResp addUsers(RespEQ1User value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList before the first add.
            if (users_.isEmpty()) {
                users_ = new ArrayList<RespEQ1User>();
            }
            users_.add(value);
            return this;
        }
        
        /**
         * Reassigns, leaving any previously fetched list intact.
         */
        public Ex1QueryUserStatusResp clearUsers() {
            users_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears the user list, then marks the size cache stale.
         */
        public final Ex1QueryUserStatusResp clearAll() {
            clearUsers();
            cachedSize = -1;
            return this;
        }
        
        /**
         * True for an empty list; otherwise every user must have uid, nickname and status.
         */
        public final boolean isInitialized() {
            for (RespEQ1User element: getUsersList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * One field-1 entry per user, in list order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            for (RespEQ1User element: getUsersList()) {
                output.writeMessage(1, element);
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: two users of 10 and 12 bytes give (1 + 1 + 10) + (1 + 1 + 12) = 26.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            for (RespEQ1User element: getUsersList()) {
                size += CodedOutputStreamMicro.computeMessageSize(1, element);
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each tag 10 appends a user, so the list keeps wire order and grows across repeated
         * calls.
         */
        public Ex1QueryUserStatusResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2; each occurrence is one RespEQ1User.
                    case 10: {
                        RespEQ1User value = new RespEQ1User();
                        input.readMessage(value);
                        addUsers(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Ex1QueryUserStatusResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Ex1QueryUserStatusResp) new Ex1QueryUserStatusResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Ex1QueryUserStatusResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Ex1QueryUserStatusResp().readFrom(input);
        }
        
    }

    /**
     * List of users to query, written as repeated field 1 of ReqEQ1User.
     */
    public static final class Ex1QueryUserStatusReq extends MessageMicro {
        
        public static final int USERS_FIELD_NUMBER = 1;
        /**
         * Shared empty list until the first addUsers.
         */
        private List<ReqEQ1User> users_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<ReqEQ1User> getUsersList() {
            return users_;
        }
        
        public int getUsersCount() {
            return users_.size();
        }
        
        /**
         * Index must be below getUsersCount.
         */
        public ReqEQ1User getUsers(int index) {
            return users_.get(index);
        }
            
        /**
         * Replaces an existing entry only.
         */
        public Ex1QueryUserStatusReq setUsers(int index, ReqEQ1User value) {
            if (value == null) {
                throw new NullPointerException();
            }
            users_.set(index, value);
            return this;
        }
        
        /**
         * Null rejected so iteration never meets a null element.
         */
        public Ex1QueryUserStatusReq addUsers(ReqEQ1User value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList on the first add.
            if (users_.isEmpty()) {
                users_ = new ArrayList<ReqEQ1User>();
            }
            users_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public Ex1QueryUserStatusReq clearUsers() {
            users_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears the list, then marks the size cache stale.
         */
        public final Ex1QueryUserStatusReq clearAll() {
            clearUsers();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Every queried user must carry uid and token; an empty list passes.
         */
        public final boolean isInitialized() {
            for (ReqEQ1User element: getUsersList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * One field-1 entry per user, in list order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            for (ReqEQ1User element: getUsersList()) {
                output.writeMessage(1, element);
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Sum over users of tag + length prefix + nested size.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            for (ReqEQ1User element: getUsersList()) {
                size += CodedOutputStreamMicro.computeMessageSize(1, element);
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Appends a user for each tag 10.
         */
        public Ex1QueryUserStatusReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        ReqEQ1User value = new ReqEQ1User();
                        input.readMessage(value);
                        addUsers(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Ex1QueryUserStatusReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Ex1QueryUserStatusReq) new Ex1QueryUserStatusReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Ex1QueryUserStatusReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Ex1QueryUserStatusReq().readFrom(input);
        }
        
    }

    /**
     * One user's status row with eight fields. uid, nickname and status are required; avatar URL,
     * last-online, location, remark and version are optional.
     */
    public static final class RespEQ1User extends MessageMicro {
        
        public static final int UID_FIELD_NUMBER = 1;
        private boolean uidSet;
        /**
         * Required string; defaults to "".
         */
        private String uid_ = "";
        
        public String getUid() {
            return uid_;
        }
        
        public boolean hasUid() {
            return uidSet;
        }
        
        /**
         * Flag set even for "", which satisfies the requirement.
         */
        public RespEQ1User setUid(String value) {
            uidSet = true;
            uid_ = value;
            return this;
        }
        
        public RespEQ1User clearUid() {
            uidSet = false;
            uid_ = "";
            return this;
        }
        
        public static final int NICKNAME_FIELD_NUMBER = 2;
        private boolean nicknameSet;
        /**
         * Required string; written under tag 18.
         */
        private String nickname_ = "";
        
        public String getNickname() {
            return nickname_;
        }
        
        public boolean hasNickname() {
            return nicknameSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public RespEQ1User setNickname(String value) {
            nicknameSet = true;
            nickname_ = value;
            return this;
        }
        
        public RespEQ1User clearNickname() {
            nicknameSet = false;
            nickname_ = "";
            return this;
        }
        
        public static final int STATUS_FIELD_NUMBER = 3;
        private boolean statusSet;
        /**
         * Required; encoded as signed int32, unlike the uint32 fields around it.
         */
        private int status_ = 0;
        
        public int getStatus() {
            return status_;
        }
        
        public boolean hasStatus() {
            return statusSet;
        }
        
        /**
         * Written as int32, so negatives are sign-extended to ten varint bytes; -1 costs 1 + 10 =
         * 11.
         */
        public RespEQ1User setStatus(int value) {
            statusSet = true;
            status_ = value;
            return this;
        }
        
        public RespEQ1User clearStatus() {
            statusSet = false;
            status_ = 0;
            return this;
        }
        
        public static final int AVATAR_URL_FIELD_NUMBER = 4;
        /**
         * Set-flag for avatarUrl_.
         */
        private boolean avatarSet;
        private String avatarUrl_ = "";
        
        public String getAvatarUrl() {
            return avatarUrl_;
        }
        
        public boolean hasAvatarUrl() {
            return avatarSet;
        }
        
        /**
         * No null check; written under tag 34.
         */
        public RespEQ1User setAvatarUrl(String value) {
            avatarSet = true;
            avatarUrl_ = value;
            return this;
        }
        
        public RespEQ1User clearAvatarUrl() {
            avatarSet = false;
            avatarUrl_ = "";
            return this;
        }
        
        public static final int LAST_ONLINE_FIELD_NUMBER = 5;
        private boolean lastOnlineSet;
        /**
         * Optional; encoded as uint32.
         */
        private int lastOnline_ = 0;
        
        public int getLastOnline() {
            return lastOnline_;
        }
        
        public boolean hasLastOnline() {
            return lastOnlineSet;
        }
        
        /**
         * Written as uint32, so a negative value is sent as its unsigned 32-bit form and takes
         * five varint bytes.
         */
        public RespEQ1User setLastOnline(int value) {
            lastOnlineSet = true;
            lastOnline_ = value;
            return this;
        }
        
        public RespEQ1User clearLastOnline() {
            lastOnlineSet = false;
            lastOnline_ = 0;
            return this;
        }
        
        public static final int LOCATION_FIELD_NUMBER = 6;
        private boolean locationSet;
        /**
         * Optional string, field 6, tag 50.
         */
        private String location_ = "";
        
        public String getLocation() {
            return location_;
        }
        
        public boolean hasLocation() {
            return locationSet;
        }
        
        public RespEQ1User setLocation(String value) {
            locationSet = true;
            location_ = value;
            return this;
        }
        
        public RespEQ1User clearLocation() {
            locationSet = false;
            location_ = "";
            return this;
        }
        
        public static final int REMARK_FIELD_NUMBER = 7;
        private boolean remarkSet;
        /**
         * Optional string, field 7, tag 58.
         */
        private String remark_ = "";
        
        public String getRemark() {
            return remark_;
        }
        
        public boolean hasRemark() {
            return remarkSet;
        }
        
        public RespEQ1User setRemark(String value) {
            remarkSet = true;
            remark_ = value;
            return this;
        }
        
        public RespEQ1User clearRemark() {
            remarkSet = false;
            remark_ = "";
            return this;
        }
        
        public static final int VERSION_FIELD_NUMBER = 8;
        private boolean versionSet;
        /**
         * Optional uint32, field 8, tag 64.
         */
        private int version_ = 0;
        
        public int getVersion() {
            return version_;
        }
        
        public boolean hasVersion() {
            return versionSet;
        }
        
        public RespEQ1User setVersion(int value) {
            versionSet = true;
            version_ = value;
            return this;
        }
        
        public RespEQ1User clearVersion() {
            versionSet = false;
            version_ = 0;
            return this;
        }
        
        /**
         * Clears all eight fields, then marks the size cache stale.
         */
        public final RespEQ1User clearAll() {
            clearUid();
            clearNickname();
            clearStatus();
            clearAvatarUrl();
            clearLastOnline();
            clearLocation();
            clearRemark();
            clearVersion();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Checks the three required flags only; the optional five never cause a failure.
         */
        public final boolean isInitialized() {
            if (!uidSet) return false;
            if (!nicknameSet) return false;
            if (!statusSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 8 in order, mixing int32 for status with uint32 for last-online and
         * version.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasUid()) {
                output.writeString(1, getUid());
            }
            if (hasNickname()) {
                output.writeString(2, getNickname());
            }
            if (hasStatus()) {
                output.writeInt32(3, getStatus());
            }
            if (hasAvatarUrl()) {
                output.writeString(4, getAvatarUrl());
            }
            if (hasLastOnline()) {
                output.writeUInt32(5, getLastOnline());
            }
            if (hasLocation()) {
                output.writeString(6, getLocation());
            }
            if (hasRemark()) {
                output.writeString(7, getRemark());
            }
            if (hasVersion()) {
                output.writeUInt32(8, getVersion());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: uid "u1" (1 + 1 + 2 = 4), nickname "n" (3) and status 1 (2) give 9.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasUid()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getUid());
            }
            if (hasNickname()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getNickname());
            }
            if (hasStatus()) {
                size += CodedOutputStreamMicro.computeInt32Size(3, getStatus());
            }
            if (hasAvatarUrl()) {
                size += CodedOutputStreamMicro.computeStringSize(4, getAvatarUrl());
            }
            if (hasLastOnline()) {
                size += CodedOutputStreamMicro.computeUInt32Size(5, getLastOnline());
            }
            if (hasLocation()) {
                size += CodedOutputStreamMicro.computeStringSize(6, getLocation());
            }
            if (hasRemark()) {
                size += CodedOutputStreamMicro.computeStringSize(7, getRemark());
            }
            if (hasVersion()) {
                size += CodedOutputStreamMicro.computeUInt32Size(8, getVersion());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; the read methods mirror the write encodings field by field.
         */
        public RespEQ1User readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setUid(input.readString());
                        break;
                    }
                    case 18: {
                        setNickname(input.readString());
                        break;
                    }
                    // 24 = 3 << 3 | 0, read as int32 to match writeInt32.
                    case 24: {
                        setStatus(input.readInt32());
                        break;
                    }
                    case 34: {
                        setAvatarUrl(input.readString());
                        break;
                    }
                    // 40 = 5 << 3 | 0, read as uint32.
                    case 40: {
                        setLastOnline(input.readUInt32());
                        break;
                    }
                    case 50: {
                        setLocation(input.readString());
                        break;
                    }
                    case 58: {
                        setRemark(input.readString());
                        break;
                    }
                    // 64 = 8 << 3 | 0, the version.
                    case 64: {
                        setVersion(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static RespEQ1User parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (RespEQ1User) new RespEQ1User().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static RespEQ1User parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new RespEQ1User().readFrom(input);
        }
        
    }

    /**
     * One user to query: required uid and token, optional uint32 version.
     */
    public static final class ReqEQ1User extends MessageMicro {
        
        public static final int UID_FIELD_NUMBER = 1;
        private boolean uidSet;
        /**
         * Required; defaults to "".
         */
        private String uid_ = "";
        
        public String getUid() {
            return uid_;
        }
        
        public boolean hasUid() {
            return uidSet;
        }
        
        /**
         * Flag set even for "".
         */
        public ReqEQ1User setUid(String value) {
            uidSet = true;
            uid_ = value;
            return this;
        }
        
        public ReqEQ1User clearUid() {
            uidSet = false;
            uid_ = "";
            return this;
        }
        
        public static final int TOKEN_FIELD_NUMBER = 2;
        private boolean tokenSet;
        /**
         * Required; written under tag 18.
         */
        private String token_ = "";
        
        public String getToken() {
            return token_;
        }
        
        public boolean hasToken() {
            return tokenSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public ReqEQ1User setToken(String value) {
            tokenSet = true;
            token_ = value;
            return this;
        }
        
        public ReqEQ1User clearToken() {
            tokenSet = false;
            token_ = "";
            return this;
        }
        
        public static final int VERSION_FIELD_NUMBER = 3;
        private boolean versionSet;
        /**
         * Optional; written as uint32 under tag 24.
         */
        private int version_ = 0;
        
        public int getVersion() {
            return version_;
        }
        
        public boolean hasVersion() {
            return versionSet;
        }
        
        /**
         * Flag set even for 0; a negative value costs five varint bytes.
         */
        public ReqEQ1User setVersion(int value) {
            versionSet = true;
            version_ = value;
            return this;
        }
        
        public ReqEQ1User clearVersion() {
            versionSet = false;
            version_ = 0;
            return this;
        }
        
        /**
         * Clears all three fields, then marks the size cache stale.
         */
        public final ReqEQ1User clearAll() {
            clearUid();
            clearToken();
            clearVersion();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires uid and token; version may be missing.
         */
        public final boolean isInitialized() {
            if (!uidSet) return false;
            if (!tokenSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 3 in order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasUid()) {
                output.writeString(1, getUid());
            }
            if (hasToken()) {
                output.writeString(2, getToken());
            }
            if (hasVersion()) {
                output.writeUInt32(3, getVersion());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: uid "a" (3) + token "bc" (4) + version 2 (2) = 9.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasUid()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getUid());
            }
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getToken());
            }
            if (hasVersion()) {
                size += CodedOutputStreamMicro.computeUInt32Size(3, getVersion());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public ReqEQ1User readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setUid(input.readString());
                        break;
                    }
                    case 18: {
                        setToken(input.readString());
                        break;
                    }
                    // 24 = 3 << 3 | 0, the version as uint32.
                    case 24: {
                        setVersion(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static ReqEQ1User parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (ReqEQ1User) new ReqEQ1User().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static ReqEQ1User parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new ReqEQ1User().readFrom(input);
        }
        
    }

    /**
     * Service result: a uint32 code plus opaque data bytes, both required.
     */
    public static final class Service_Resp extends MessageMicro {
        
        public static final int CODE_FIELD_NUMBER = 1;
        private boolean codeSet;
        /**
         * Required; defaults to 0.
         */
        private int code_ = 0;
        
        public int getCode() {
            return code_;
        }
        
        public boolean hasCode() {
            return codeSet;
        }
        
        /**
         * Flag set even for 0, so a zero code still satisfies isInitialized.
         */
        public Service_Resp setCode(int value) {
            codeSet = true;
            code_ = value;
            return this;
        }
        
        public Service_Resp clearCode() {
            codeSet = false;
            code_ = 0;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 2;
        private boolean dataSet;
        /**
         * Required; defaults to the shared empty byte string.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; even an empty value counts as set.
         */
        public Service_Resp setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public Service_Resp clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final Service_Resp clearAll() {
            clearCode();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Both fields must have been set; an empty data value still passes once setData was
         * called.
         */
        public final boolean isInitialized() {
            if (!codeSet) return false;
            if (!dataSet) return false;
            return true;
        }
        
        /**
         * Code as uint32 under tag 8, then data raw under tag 18.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
            if (hasData()) {
                output.writeBytes(2, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: code 1 (2) + 3 data bytes (1 + 1 + 3 = 5) = 7.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(2, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public Service_Resp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0, the code.
                    case 8: {
                        setCode(input.readUInt32());
                        break;
                    }
                    // 18 = 2 << 3 | 2, the raw data.
                    case 18: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Service_Resp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Service_Resp) new Service_Resp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Service_Resp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Service_Resp().readFrom(input);
        }
        
    }

    /**
     * Service request with the same layout and rules as Service_Resp: required uint32 code and
     * required data bytes.
     */
    public static final class Service_Req extends MessageMicro {
        
        public static final int CODE_FIELD_NUMBER = 1;
        private boolean codeSet;
        /**
         * Required; defaults to 0.
         */
        private int code_ = 0;
        
        public int getCode() {
            return code_;
        }
        
        public boolean hasCode() {
            return codeSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public Service_Req setCode(int value) {
            codeSet = true;
            code_ = value;
            return this;
        }
        
        public Service_Req clearCode() {
            codeSet = false;
            code_ = 0;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 2;
        private boolean dataSet;
        /**
         * Required; defaults to the shared empty byte string.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public Service_Req setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public Service_Req clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final Service_Req clearAll() {
            clearCode();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Both code and data must have been set.
         */
        public final boolean isInitialized() {
            if (!codeSet) return false;
            if (!dataSet) return false;
            return true;
        }
        
        /**
         * Same wire layout as Service_Resp, so the two can decode each other's bytes.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
            if (hasData()) {
                output.writeBytes(2, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: code 300 (1 + 2 = 3) + 0 data bytes (1 + 1 + 0 = 2) = 5.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(2, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public Service_Req readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0.
                    case 8: {
                        setCode(input.readUInt32());
                        break;
                    }
                    // 18 = 2 << 3 | 2.
                    case 18: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Service_Req parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Service_Req) new Service_Req().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Service_Req parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Service_Req().readFrom(input);
        }
        
    }

    /**
     * Init-login result with two required strings, the session token and the server address.
     */
    public static final class InitLoginResp extends MessageMicro {
        
        public static final int SESSION_TOKEN_FIELD_NUMBER = 1;
        private boolean sessionTokenSet;
        /**
         * Required; defaults to "".
         */
        private String sessionToken_ = "";
        
        public String getSessionToken() {
            return sessionToken_;
        }
        
        public boolean hasSessionToken() {
            return sessionTokenSet;
        }
        
        /**
         * Flag set even for "".
         */
        public InitLoginResp setSessionToken(String value) {
            sessionTokenSet = true;
            sessionToken_ = value;
            return this;
        }
        
        public InitLoginResp clearSessionToken() {
            sessionTokenSet = false;
            sessionToken_ = "";
            return this;
        }
        
        public static final int SERVER_ADDRESS_FIELD_NUMBER = 2;
        private boolean serverAddressSet;
        /**
         * Required; written under tag 18.
         */
        private String serverAddress_ = "";
        
        public String getServerAddress() {
            return serverAddress_;
        }
        
        public boolean hasServerAddress() {
            return serverAddressSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public InitLoginResp setServerAddress(String value) {
            serverAddressSet = true;
            serverAddress_ = value;
            return this;
        }
        
        public InitLoginResp clearServerAddress() {
            serverAddressSet = false;
            serverAddress_ = "";
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final InitLoginResp clearAll() {
            clearSessionToken();
            clearServerAddress();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Both strings must have been set.
         */
        public final boolean isInitialized() {
            if (!sessionTokenSet) return false;
            if (!serverAddressSet) return false;
            return true;
        }
        
        /**
         * Writes field 1, then field 2.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasSessionToken()) {
                output.writeString(1, getSessionToken());
            }
            if (hasServerAddress()) {
                output.writeString(2, getServerAddress());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: token "t" (3) + address "a:1" (5) = 8.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasSessionToken()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getSessionToken());
            }
            if (hasServerAddress()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getServerAddress());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public InitLoginResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setSessionToken(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2.
                    case 18: {
                        setServerAddress(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static InitLoginResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (InitLoginResp) new InitLoginResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static InitLoginResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new InitLoginResp().readFrom(input);
        }
        
    }

    /**
     * Init-login request: a required device id and an optional app id.
     */
    public static final class InitLoginReq extends MessageMicro {
        
        public static final int DEVICE_ID_FIELD_NUMBER = 1;
        private boolean deviceIdSet;
        /**
         * Required; defaults to "".
         */
        private String deviceId_ = "";
        
        public String getDeviceId() {
            return deviceId_;
        }
        
        public boolean hasDeviceId() {
            return deviceIdSet;
        }
        
        /**
         * Flag set even for "".
         */
        public InitLoginReq setDeviceId(String value) {
            deviceIdSet = true;
            deviceId_ = value;
            return this;
        }
        
        public InitLoginReq clearDeviceId() {
            deviceIdSet = false;
            deviceId_ = "";
            return this;
        }
        
        public static final int APP_ID_FIELD_NUMBER = 2;
        private boolean appIdSet;
        /**
         * Optional; written under tag 18 only when set.
         */
        private String appId_ = "";
        
        public String getAppId() {
            return appId_;
        }
        
        public boolean hasAppId() {
            return appIdSet;
        }
        
        /**
         * No null check.
         */
        public InitLoginReq setAppId(String value) {
            appIdSet = true;
            appId_ = value;
            return this;
        }
        
        public InitLoginReq clearAppId() {
            appIdSet = false;
            appId_ = "";
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final InitLoginReq clearAll() {
            clearDeviceId();
            clearAppId();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Only deviceId is required.
         */
        public final boolean isInitialized() {
            if (!deviceIdSet) return false;
            return true;
        }
        
        /**
         * Writes field 1, then field 2 if set.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasDeviceId()) {
                output.writeString(1, getDeviceId());
            }
            if (hasAppId()) {
                output.writeString(2, getAppId());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: deviceId "d1" alone gives 1 + 1 + 2 = 4.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasDeviceId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getDeviceId());
            }
            if (hasAppId()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getAppId());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public InitLoginReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the device id.
                    case 10: {
                        setDeviceId(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2, the app id.
                    case 18: {
                        setAppId(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static InitLoginReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (InitLoginReq) new InitLoginReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static InitLoginReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new InitLoginReq().readFrom(input);
        }
        
    }

    /**
     * Logout result with a single required uint32 code.
     */
    public static final class LogoutResp extends MessageMicro {
        
        public static final int CODE_FIELD_NUMBER = 1;
        private boolean codeSet;
        /**
         * Required; defaults to 0.
         */
        private int code_ = 0;
        
        public int getCode() {
            return code_;
        }
        
        public boolean hasCode() {
            return codeSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public LogoutResp setCode(int value) {
            codeSet = true;
            code_ = value;
            return this;
        }
        
        public LogoutResp clearCode() {
            codeSet = false;
            code_ = 0;
            return this;
        }
        
        /**
         * Clears the code, then marks the size cache stale.
         */
        public final LogoutResp clearAll() {
            clearCode();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Fails only when the code was never set.
         */
        public final boolean isInitialized() {
            if (!codeSet) return false;
            return true;
        }
        
        /**
         * The only output is field 1.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: code 0 set gives 2 bytes; unset gives 0.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Reads tag 8 into the code.
         */
        public LogoutResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0.
                    case 8: {
                        setCode(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static LogoutResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (LogoutResp) new LogoutResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static LogoutResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new LogoutResp().readFrom(input);
        }
        
    }

    /**
     * Logout request with a single optional token; it has no required fields.
     */
    public static final class LogoutReq extends MessageMicro {
        
        public static final int TOKEN_FIELD_NUMBER = 1;
        private boolean tokenSet;
        /**
         * Optional; defaults to "".
         */
        private String token_ = "";
        
        public String getToken() {
            return token_;
        }
        
        public boolean hasToken() {
            return tokenSet;
        }
        
        /**
         * Flag set even for "".
         */
        public LogoutReq setToken(String value) {
            tokenSet = true;
            token_ = value;
            return this;
        }
        
        public LogoutReq clearToken() {
            tokenSet = false;
            token_ = "";
            return this;
        }
        
        /**
         * Clears the token, then marks the size cache stale.
         */
        public final LogoutReq clearAll() {
            clearToken();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Always true, since there are no required fields.
         */
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Writes nothing when the token is unset.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasToken()) {
                output.writeString(1, getToken());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: token "abc" gives 1 + 1 + 3 = 5.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getToken());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Reads tag 10 into the token.
         */
        public LogoutReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setToken(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static LogoutReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (LogoutReq) new LogoutReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static LogoutReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new LogoutReq().readFrom(input);
        }
        
    }

    /**
     * Multi-info result: a required request id, a repeated list of Info, an optional int64
     * timestamp and optional data bytes.
     */
    public static final class GetMultiInfosResp extends MessageMicro {
        
        public static final int REQUEST_ID_FIELD_NUMBER = 1;
        private boolean requestIdSet;
        /**
         * Required; defaults to "".
         */
        private String requestId_ = "";
        
        public String getRequestId() {
            return requestId_;
        }
        
        public boolean hasRequestId() {
            return requestIdSet;
        }
        
        /**
         * Flag set even for "".
         */
        public GetMultiInfosResp setRequestId(String value) {
            requestIdSet = true;
            requestId_ = value;
            return this;
        }
        
        public GetMultiInfosResp clearRequestId() {
            requestIdSet = false;
            requestId_ = "";
            return this;
        }
        
        public static final int INFOS_FIELD_NUMBER = 2;
        /**
         * Shared empty list until the first addInfos, and again after clearInfos.
         */
        private List<Info> infos_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<Info> getInfosList() {
            return infos_;
        }
        
        public int getInfosCount() {
            return infos_.size();
        }
        
        /**
         * Index must be below getInfosCount.
         */
        public Info getInfos(int index) {
            return infos_.get(index);
        }
            
        /**
         * Replaces an existing entry only.
         */
        public GetMultiInfosResp setInfos(int index, Info value) {
            if (value == null) {
                throw new NullPointerException();
            }
            infos_.set(index, value);
            return this;
        }
        
        /**
         * Null rejected so each element can be dereferenced later.
         */
        public GetMultiInfosResp addInfos(Info value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList before the first add.
            if (infos_.isEmpty()) {
                infos_ = new ArrayList<Info>();
            }
            infos_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public GetMultiInfosResp clearInfos() {
            infos_ = Collections.emptyList();
            return this;
        }
        
        public static final int TIMESTAMP_FIELD_NUMBER = 3;
        private boolean timestampSet;
        /**
         * Optional; written as int64 under tag 24.
         */
        private long timestamp_ = 0L;
        
        public long getTimestamp() {
            return timestamp_;
        }
        
        public boolean hasTimestamp() {
            return timestampSet;
        }
        
        /**
         * Flag set even for 0L; a negative value costs ten varint bytes.
         */
        public GetMultiInfosResp setTimestamp(long value) {
            timestampSet = true;
            timestamp_ = value;
            return this;
        }
        
        public GetMultiInfosResp clearTimestamp() {
            timestampSet = false;
            timestamp_ = 0L;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 4;
        private boolean dataSet;
        /**
         * Optional; shared empty byte string by default.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; even an empty value counts as set.
         */
        public GetMultiInfosResp setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public GetMultiInfosResp clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears all four fields, then marks the size cache stale.
         */
        public final GetMultiInfosResp clearAll() {
            clearRequestId();
            clearInfos();
            clearTimestamp();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires requestId, and every Info's pairs must each have a key.
         */
        public final boolean isInitialized() {
            if (!requestIdSet) return false;
            for (Info element: getInfosList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Infos are written between requestId and timestamp, so the field order on the wire stays
         * 1, 2, 3, 4.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasRequestId()) {
                output.writeString(1, getRequestId());
            }
            for (Info element: getInfosList()) {
                output.writeMessage(2, element);
            }
            if (hasTimestamp()) {
                output.writeInt64(3, getTimestamp());
            }
            if (hasData()) {
                output.writeBytes(4, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: requestId "r" (3), one 4-byte Info (1 + 1 + 4 = 6) and timestamp 1 (2) give 11.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasRequestId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getRequestId());
            }
            for (Info element: getInfosList()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, element);
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; infos append in wire order.
         */
        public GetMultiInfosResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setRequestId(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2; appends one Info.
                    case 18: {
                        Info value = new Info();
                        input.readMessage(value);
                        addInfos(value);
                        break;
                    }
                    // 24 = 3 << 3 | 0, read as int64.
                    case 24: {
                        setTimestamp(input.readInt64());
                        break;
                    }
                    // 34 = 4 << 3 | 2, the raw data.
                    case 34: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static GetMultiInfosResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (GetMultiInfosResp) new GetMultiInfosResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static GetMultiInfosResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new GetMultiInfosResp().readFrom(input);
        }
        
    }

    /**
     * Multi-info request: a required request id, a repeated list of int64 user ids and optional
     * data bytes.
     */
    public static final class GetMultiInfosReq extends MessageMicro {
        
        public static final int REQUEST_ID_FIELD_NUMBER = 1;
        private boolean requestIdSet;
        /**
         * Required; defaults to "".
         */
        private String requestId_ = "";
        
        public String getRequestId() {
            return requestId_;
        }
        
        public boolean hasRequestId() {
            return requestIdSet;
        }
        
        /**
         * Flag set even for "".
         */
        public GetMultiInfosReq setRequestId(String value) {
            requestIdSet = true;
            requestId_ = value;
            return this;
        }
        
        public GetMultiInfosReq clearRequestId() {
            requestIdSet = false;
            requestId_ = "";
            return this;
        }
        
        public static final int USER_IDS_FIELD_NUMBER = 2;
        /**
         * Boxed Longs in the shared empty list until the first addUserIds.
         */
        private List<Long> userIds_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<Long> getUserIdsList() {
            return userIds_;
        }
        
        public int getUserIdsCount() {
            return userIds_.size();
        }
        
        /**
         * Unboxes the stored Long; the index must be below getUserIdsCount.
         */
        public long getUserIds(int index) {
            return userIds_.get(index);
        }
            
        /**
         * Replaces an existing id only. No null check is needed because the primitive argument is
         * boxed.
         */
        public GetMultiInfosReq setUserIds(int index, long value) {
            userIds_.set(index, value);
            return this;
        }
        
        /**
         * Autoboxes the value; swaps in an ArrayList before the first add.
         */
        public GetMultiInfosReq addUserIds(long value) {
            if (userIds_.isEmpty()) {
                userIds_ = new ArrayList<Long>();
            }
            userIds_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public GetMultiInfosReq clearUserIds() {
            userIds_ = Collections.emptyList();
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 3;
        private boolean dataSet;
        /**
         * Optional; shared empty byte string by default.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public GetMultiInfosReq setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public GetMultiInfosReq clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears all three fields, then marks the size cache stale.
         */
        public final GetMultiInfosReq clearAll() {
            clearRequestId();
            clearUserIds();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Only requestId is required; an empty id list passes.
         */
        public final boolean isInitialized() {
            if (!requestIdSet) return false;
            return true;
        }
        
        /**
         * Writes the ids between requestId and data, one field-2 entry each, unpacked.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasRequestId()) {
                output.writeString(1, getRequestId());
            }
            for (Long element: getUserIdsList()) {
                // Each id gets its own tag 16 followed by an int64 varint.
                output.writeInt64(2, element);
            }
            if (hasData()) {
                output.writeBytes(3, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Sizes the ids in two parts, payloads then tags, inside their own block.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasRequestId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getRequestId());
            }
            {
                // Sums each id's untagged int64 varint. Example: ids [1, 300] give 1 + 2 = 3.
                int dataSize = 0;
                for (Long element: getUserIdsList()) {
                    dataSize += CodedOutputStreamMicro.computeInt64SizeNoTag(element);
                }
                // Adds the untagged payload total.
                size += dataSize;
                // One byte per id for tag 16. Continuing the example, 3 + 2 = 5.
                size += 1 * getUserIdsList().size();
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(3, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * requestId and data overwrite on repeat; ids append.
         */
        public GetMultiInfosReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setRequestId(input.readString());
                        break;
                    }
                    // 16 = 2 << 3 | 0. Only the one-value-per-tag form is matched, and each
                    // occurrence appends one id.
                    case 16: {
                        addUserIds(input.readInt64());
                        break;
                    }
                    // 26 = 3 << 3 | 2, the raw data.
                    case 26: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static GetMultiInfosReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (GetMultiInfosReq) new GetMultiInfosReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static GetMultiInfosReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new GetMultiInfosReq().readFrom(input);
        }
        
    }

    /**
     * Single-info result with the same field layout and rules as GetMultiInfosResp: a required
     * request id, repeated Info, an int64 timestamp and data bytes.
     */
    public static final class GetInfoResp extends MessageMicro {
        
        public static final int REQUEST_ID_FIELD_NUMBER = 1;
        private boolean requestIdSet;
        /**
         * Required; defaults to "".
         */
        private String requestId_ = "";
        
        public String getRequestId() {
            return requestId_;
        }
        
        public boolean hasRequestId() {
            return requestIdSet;
        }
        
        /**
         * Flag set even for "".
         */
        public GetInfoResp setRequestId(String value) {
            requestIdSet = true;
            requestId_ = value;
            return this;
        }
        
        public GetInfoResp clearRequestId() {
            requestIdSet = false;
            requestId_ = "";
            return this;
        }
        
        public static final int INFOS_FIELD_NUMBER = 2;
        /**
         * Shared empty list until the first addInfos.
         */
        private List<Info> infos_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<Info> getInfosList() {
            return infos_;
        }
        
        public int getInfosCount() {
            return infos_.size();
        }
        
        /**
         * Index must be below getInfosCount.
         */
        public Info getInfos(int index) {
            return infos_.get(index);
        }
            
        /**
         * Replaces an existing entry only.
         */
        public GetInfoResp setInfos(int index, Info value) {
            if (value == null) {
                throw new NullPointerException();
            }
            infos_.set(index, value);
            return this;
        }
        
        /**
         * Null rejected for later iteration.
         */
        public GetInfoResp addInfos(Info value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList on the first add.
            if (infos_.isEmpty()) {
                infos_ = new ArrayList<Info>();
            }
            infos_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public GetInfoResp clearInfos() {
            infos_ = Collections.emptyList();
            return this;
        }
        
        public static final int TIMESTAMP_FIELD_NUMBER = 3;
        private boolean timestampSet;
        /**
         * Optional; int64 under tag 24.
         */
        private long timestamp_ = 0L;
        
        public long getTimestamp() {
            return timestamp_;
        }
        
        public boolean hasTimestamp() {
            return timestampSet;
        }
        
        /**
         * Flag set even for 0L.
         */
        public GetInfoResp setTimestamp(long value) {
            timestampSet = true;
            timestamp_ = value;
            return this;
        }
        
        public GetInfoResp clearTimestamp() {
            timestampSet = false;
            timestamp_ = 0L;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 4;
        private boolean dataSet;
        /**
         * Optional raw bytes under tag 34.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public GetInfoResp setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public GetInfoResp clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears all four fields, then marks the size cache stale.
         */
        public final GetInfoResp clearAll() {
            clearRequestId();
            clearInfos();
            clearTimestamp();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires requestId and fully keyed pairs in every Info.
         */
        public final boolean isInitialized() {
            if (!requestIdSet) return false;
            for (Info element: getInfosList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Writes fields 1 to 4 in order, with the infos repeated as field 2.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasRequestId()) {
                output.writeString(1, getRequestId());
            }
            for (Info element: getInfosList()) {
                output.writeMessage(2, element);
            }
            if (hasTimestamp()) {
                output.writeInt64(3, getTimestamp());
            }
            if (hasData()) {
                output.writeBytes(4, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Same arithmetic as GetMultiInfosResp; an empty message gives 0.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasRequestId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getRequestId());
            }
            for (Info element: getInfosList()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, element);
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; infos append.
         */
        public GetInfoResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setRequestId(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2; appends one Info.
                    case 18: {
                        Info value = new Info();
                        input.readMessage(value);
                        addInfos(value);
                        break;
                    }
                    // 24 = 3 << 3 | 0, read as int64.
                    case 24: {
                        setTimestamp(input.readInt64());
                        break;
                    }
                    // 34 = 4 << 3 | 2.
                    case 34: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static GetInfoResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (GetInfoResp) new GetInfoResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static GetInfoResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new GetInfoResp().readFrom(input);
        }
        
    }

    /**
     * Single-info request: required request id and int64 user id, optional int32 type and data
     * bytes.
     */
    public static final class GetInfoReq extends MessageMicro {
        
        public static final int REQUEST_ID_FIELD_NUMBER = 1;
        private boolean requestIdSet;
        /**
         * Required; defaults to "".
         */
        private String requestId_ = "";
        
        public String getRequestId() {
            return requestId_;
        }
        
        public boolean hasRequestId() {
            return requestIdSet;
        }
        
        /**
         * Flag set even for "".
         */
        public GetInfoReq setRequestId(String value) {
            requestIdSet = true;
            requestId_ = value;
            return this;
        }
        
        public GetInfoReq clearRequestId() {
            requestIdSet = false;
            requestId_ = "";
            return this;
        }
        
        public static final int USER_ID_FIELD_NUMBER = 2;
        private boolean userIdSet;
        /**
         * Required; int64 under tag 16.
         */
        private long userId_ = 0L;
        
        public long getUserId() {
            return userId_;
        }
        
        public boolean hasUserId() {
            return userIdSet;
        }
        
        /**
         * Flag set even for 0L, which satisfies isInitialized; a negative id costs ten varint
         * bytes.
         */
        public GetInfoReq setUserId(long value) {
            userIdSet = true;
            userId_ = value;
            return this;
        }
        
        public GetInfoReq clearUserId() {
            userIdSet = false;
            userId_ = 0L;
            return this;
        }
        
        public static final int TYPE_FIELD_NUMBER = 3;
        private boolean typeSet;
        /**
         * Optional; signed int32 under tag 24.
         */
        private int type_ = 0;
        
        public int getType() {
            return type_;
        }
        
        public boolean hasType() {
            return typeSet;
        }
        
        /**
         * Written as int32, so -1 costs 1 + 10 = 11 bytes.
         */
        public GetInfoReq setType(int value) {
            typeSet = true;
            type_ = value;
            return this;
        }
        
        public GetInfoReq clearType() {
            typeSet = false;
            type_ = 0;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 4;
        private boolean dataSet;
        /**
         * Optional raw bytes under tag 34.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public GetInfoReq setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public GetInfoReq clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears all four fields, then marks the size cache stale.
         */
        public final GetInfoReq clearAll() {
            clearRequestId();
            clearUserId();
            clearType();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires both requestId and userId.
         */
        public final boolean isInitialized() {
            if (!requestIdSet) return false;
            if (!userIdSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 4 in order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasRequestId()) {
                output.writeString(1, getRequestId());
            }
            if (hasUserId()) {
                output.writeInt64(2, getUserId());
            }
            if (hasType()) {
                output.writeInt32(3, getType());
            }
            if (hasData()) {
                output.writeBytes(4, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: requestId "r" (3) + userId 1 (2) = 5.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasRequestId()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getRequestId());
            }
            if (hasUserId()) {
                size += CodedOutputStreamMicro.computeInt64Size(2, getUserId());
            }
            if (hasType()) {
                size += CodedOutputStreamMicro.computeInt32Size(3, getType());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public GetInfoReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setRequestId(input.readString());
                        break;
                    }
                    // 16 = 2 << 3 | 0, read as int64.
                    case 16: {
                        setUserId(input.readInt64());
                        break;
                    }
                    // 24 = 3 << 3 | 0, read as int32.
                    case 24: {
                        setType(input.readInt32());
                        break;
                    }
                    // 34 = 4 << 3 | 2.
                    case 34: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static GetInfoReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (GetInfoReq) new GetInfoReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static GetInfoReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new GetInfoReq().readFrom(input);
        }
        
    }

    /**
     * Chat result: a required uint32 sequence id and an optional uint32 unread count.
     */
    public static final class ChatResp extends MessageMicro {
        
        public static final int SEQUENCE_ID_FIELD_NUMBER = 1;
        private boolean sequenceIdSet;
        /**
         * Required; defaults to 0.
         */
        private int sequenceId_ = 0;
        
        public int getSequenceId() {
            return sequenceId_;
        }
        
        public boolean hasSequenceId() {
            return sequenceIdSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public ChatResp setSequenceId(int value) {
            sequenceIdSet = true;
            sequenceId_ = value;
            return this;
        }
        
        public ChatResp clearSequenceId() {
            sequenceIdSet = false;
            sequenceId_ = 0;
            return this;
        }
        
        public static final int UNREAD_COUNT_FIELD_NUMBER = 2;
        private boolean unreadCountSet;
        /**
         * Optional; uint32 under tag 16.
         */
        private int unreadCount_ = 0;
        
        public int getUnreadCount() {
            return unreadCount_;
        }
        
        public boolean hasUnreadCount() {
            return unreadCountSet;
        }
        
        /**
         * Flag set even for 0; a negative value costs five varint bytes.
         */
        public ChatResp setUnreadCount(int value) {
            unreadCountSet = true;
            unreadCount_ = value;
            return this;
        }
        
        public ChatResp clearUnreadCount() {
            unreadCountSet = false;
            unreadCount_ = 0;
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final ChatResp clearAll() {
            clearSequenceId();
            clearUnreadCount();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Only sequenceId is required.
         */
        public final boolean isInitialized() {
            if (!sequenceIdSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 and 2 in order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasSequenceId()) {
                output.writeUInt32(1, getSequenceId());
            }
            if (hasUnreadCount()) {
                output.writeUInt32(2, getUnreadCount());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: sequenceId 128 (1 + 2 = 3) + unreadCount 5 (2) = 5.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasSequenceId()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getSequenceId());
            }
            if (hasUnreadCount()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getUnreadCount());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public ChatResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0.
                    case 8: {
                        setSequenceId(input.readUInt32());
                        break;
                    }
                    // 16 = 2 << 3 | 0.
                    case 16: {
                        setUnreadCount(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static ChatResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (ChatResp) new ChatResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static ChatResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new ChatResp().readFrom(input);
        }
        
    }

    /**
     * Chat request with nine fields at numbers 1 to 8 and 12. Content bytes and fromUid are
     * required; the rest are optional.
     */
    public static final class ChatReq extends MessageMicro {
        
        public static final int CONTENT_FIELD_NUMBER = 1;
        private boolean contentSet;
        /**
         * Required raw bytes; shared empty byte string by default.
         */
        private ByteStringMicro content_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getContent() {
            return content_;
        }
        
        public boolean hasContent() {
            return contentSet;
        }
        
        /**
         * Stores the reference; even an empty content satisfies isInitialized once set.
         */
        public ChatReq setContent(ByteStringMicro value) {
            contentSet = true;
            content_ = value;
            return this;
        }
        
        public ChatReq clearContent() {
            contentSet = false;
            content_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int CHAT_TYPE_FIELD_NUMBER = 2;
        private boolean chatTypeSet;
        /**
         * Optional; uint32 under tag 16.
         */
        private int chatType_ = 0;
        
        public int getChatType() {
            return chatType_;
        }
        
        public boolean hasChatType() {
            return chatTypeSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public ChatReq setChatType(int value) {
            chatTypeSet = true;
            chatType_ = value;
            return this;
        }
        
        public ChatReq clearChatType() {
            chatTypeSet = false;
            chatType_ = 0;
            return this;
        }
        
        public static final int TO_UID_FIELD_NUMBER = 3;
        private boolean toUidSet;
        /**
         * Optional; uint32 under tag 24.
         */
        private int toUid_ = 0;
        
        public int getToUid() {
            return toUid_;
        }
        
        public boolean hasToUid() {
            return toUidSet;
        }
        
        /**
         * Negative values are sent unsigned and take five varint bytes.
         */
        public ChatReq setToUid(int value) {
            toUidSet = true;
            toUid_ = value;
            return this;
        }
        
        public ChatReq clearToUid() {
            toUidSet = false;
            toUid_ = 0;
            return this;
        }
        
        public static final int FROM_UID_FIELD_NUMBER = 4;
        private boolean fromUidSet;
        /**
         * Required; uint32 under tag 32.
         */
        private int fromUid_ = 0;
        
        public int getFromUid() {
            return fromUid_;
        }
        
        public boolean hasFromUid() {
            return fromUidSet;
        }
        
        /**
         * Flag set even for 0, which satisfies isInitialized.
         */
        public ChatReq setFromUid(int value) {
            fromUidSet = true;
            fromUid_ = value;
            return this;
        }
        
        public ChatReq clearFromUid() {
            fromUidSet = false;
            fromUid_ = 0;
            return this;
        }
        
        public static final int GROUP_FIELD_NUMBER = 5;
        private boolean groupSet;
        /**
         * Defaults to false; hasGroup tells an explicit false from unset.
         */
        private boolean group_ = false;
        
        /**
         * Returns false both when unset and when explicitly false.
         */
        public boolean isGroup() {
            return group_;
        }
        
        public boolean hasGroup() {
            return groupSet;
        }
        
        /**
         * Written as bool under tag 40: one tag byte plus one value byte, 2 in total.
         */
        public ChatReq setGroup(boolean value) {
            groupSet = true;
            group_ = value;
            return this;
        }
        
        public ChatReq clearGroup() {
            groupSet = false;
            group_ = false;
            return this;
        }
        
        public static final int EXTRA_FIELD_NUMBER = 6;
        private boolean extraSet;
        /**
         * Optional raw bytes under tag 50.
         */
        private ByteStringMicro extra_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getExtra() {
            return extra_;
        }
        
        public boolean hasExtra() {
            return extraSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public ChatReq setExtra(ByteStringMicro value) {
            extraSet = true;
            extra_ = value;
            return this;
        }
        
        public ChatReq clearExtra() {
            extraSet = false;
            extra_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int GROUP_ID_FIELD_NUMBER = 7;
        private boolean groupIdSet;
        /**
         * Optional; uint32 under tag 56.
         */
        private int groupId_ = 0;
        
        public int getGroupId() {
            return groupId_;
        }
        
        public boolean hasGroupId() {
            return groupIdSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public ChatReq setGroupId(int value) {
            groupIdSet = true;
            groupId_ = value;
            return this;
        }
        
        public ChatReq clearGroupId() {
            groupIdSet = false;
            groupId_ = 0;
            return this;
        }
        
        public static final int GROUP_DATA_FIELD_NUMBER = 8;
        private boolean groupDataSet;
        /**
         * Optional raw bytes under tag 66.
         */
        private ByteStringMicro groupData_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getGroupData() {
            return groupData_;
        }
        
        public boolean hasGroupData() {
            return groupDataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public ChatReq setGroupData(ByteStringMicro value) {
            groupDataSet = true;
            groupData_ = value;
            return this;
        }
        
        public ChatReq clearGroupData() {
            groupDataSet = false;
            groupData_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Field 12, tag 96 = 12 << 3 | 0, after a gap from field 8.
         */
        public static final int ACK_ID_FIELD_NUMBER = 12;
        private boolean ackIdSet;
        /**
         * Optional; defaults to 0.
         */
        private int ackId_ = 0;
        
        public int getAckId() {
            return ackId_;
        }
        
        public boolean hasAckId() {
            return ackIdSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public ChatReq setAckId(int value) {
            ackIdSet = true;
            ackId_ = value;
            return this;
        }
        
        public ChatReq clearAckId() {
            ackIdSet = false;
            ackId_ = 0;
            return this;
        }
        
        /**
         * Clears all nine fields, then marks the size cache stale.
         */
        public final ChatReq clearAll() {
            clearContent();
            clearChatType();
            clearToUid();
            clearFromUid();
            clearGroup();
            clearExtra();
            clearGroupId();
            clearGroupData();
            clearAckId();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires content and fromUid; toUid, group and the others may be missing.
         */
        public final boolean isInitialized() {
            if (!contentSet) return false;
            if (!fromUidSet) return false;
            return true;
        }
        
        /**
         * Writes fields in ascending order, ending with field 12.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasContent()) {
                output.writeBytes(1, getContent());
            }
            if (hasChatType()) {
                output.writeUInt32(2, getChatType());
            }
            if (hasToUid()) {
                output.writeUInt32(3, getToUid());
            }
            if (hasFromUid()) {
                output.writeUInt32(4, getFromUid());
            }
            if (hasGroup()) {
                output.writeBool(5, isGroup());
            }
            if (hasExtra()) {
                output.writeBytes(6, getExtra());
            }
            if (hasGroupId()) {
                output.writeUInt32(7, getGroupId());
            }
            if (hasGroupData()) {
                output.writeBytes(8, getGroupData());
            }
            if (hasAckId()) {
                output.writeUInt32(12, getAckId());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: 5 content bytes (1 + 1 + 5 = 7) + fromUid 42 (2) = 9.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasContent()) {
                size += CodedOutputStreamMicro.computeBytesSize(1, getContent());
            }
            if (hasChatType()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getChatType());
            }
            if (hasToUid()) {
                size += CodedOutputStreamMicro.computeUInt32Size(3, getToUid());
            }
            if (hasFromUid()) {
                size += CodedOutputStreamMicro.computeUInt32Size(4, getFromUid());
            }
            if (hasGroup()) {
                // computeBoolSize always yields 2 here, a one-byte tag plus a one-byte value.
                size += CodedOutputStreamMicro.computeBoolSize(5, isGroup());
            }
            if (hasExtra()) {
                size += CodedOutputStreamMicro.computeBytesSize(6, getExtra());
            }
            if (hasGroupId()) {
                size += CodedOutputStreamMicro.computeUInt32Size(7, getGroupId());
            }
            if (hasGroupData()) {
                size += CodedOutputStreamMicro.computeBytesSize(8, getGroupData());
            }
            if (hasAckId()) {
                size += CodedOutputStreamMicro.computeUInt32Size(12, getAckId());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public ChatReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the content bytes.
                    case 10: {
                        setContent(input.readBytes());
                        break;
                    }
                    // 16 = 2 << 3 | 0.
                    case 16: {
                        setChatType(input.readUInt32());
                        break;
                    }
                    // 24 = 3 << 3 | 0.
                    case 24: {
                        setToUid(input.readUInt32());
                        break;
                    }
                    // 32 = 4 << 3 | 0.
                    case 32: {
                        setFromUid(input.readUInt32());
                        break;
                    }
                    // 40 = 5 << 3 | 0, read as bool.
                    case 40: {
                        setGroup(input.readBool());
                        break;
                    }
                    // 50 = 6 << 3 | 2.
                    case 50: {
                        setExtra(input.readBytes());
                        break;
                    }
                    // 56 = 7 << 3 | 0.
                    case 56: {
                        setGroupId(input.readUInt32());
                        break;
                    }
                    // 66 = 8 << 3 | 2.
                    case 66: {
                        setGroupData(input.readBytes());
                        break;
                    }
                    // 96 = 12 << 3 | 0, the ack id.
                    case 96: {
                        setAckId(input.readUInt32());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static ChatReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (ChatReq) new ChatReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static ChatReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new ChatReq().readFrom(input);
        }
        
    }

    /**
     * Login result: required uint32 result code, token and refresh token, plus optional server
     * address and user id strings.
     */
    public static final class LoginResp extends MessageMicro {
        
        public static final int RESULT_CODE_FIELD_NUMBER = 1;
        private boolean resultCodeSet;
        /**
         * Required; defaults to 0.
         */
        private int resultCode_ = 0;
        
        public int getResultCode() {
            return resultCode_;
        }
        
        public boolean hasResultCode() {
            return resultCodeSet;
        }
        
        /**
         * Flag set even for 0.
         */
        public LoginResp setResultCode(int value) {
            resultCodeSet = true;
            resultCode_ = value;
            return this;
        }
        
        public LoginResp clearResultCode() {
            resultCodeSet = false;
            resultCode_ = 0;
            return this;
        }
        
        public static final int TOKEN_FIELD_NUMBER = 2;
        private boolean tokenSet;
        /**
         * Required; defaults to "".
         */
        private String token_ = "";
        
        public String getToken() {
            return token_;
        }
        
        public boolean hasToken() {
            return tokenSet;
        }
        
        /**
         * Flag set even for "".
         */
        public LoginResp setToken(String value) {
            tokenSet = true;
            token_ = value;
            return this;
        }
        
        public LoginResp clearToken() {
            tokenSet = false;
            token_ = "";
            return this;
        }
        
        public static final int REFRESH_TOKEN_FIELD_NUMBER = 3;
        private boolean refreshTokenSet;
        /**
         * Required; written under tag 26.
         */
        private String refreshToken_ = "";
        
        public String getRefreshToken() {
            return refreshToken_;
        }
        
        public boolean hasRefreshToken() {
            return refreshTokenSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public LoginResp setRefreshToken(String value) {
            refreshTokenSet = true;
            refreshToken_ = value;
            return this;
        }
        
        public LoginResp clearRefreshToken() {
            refreshTokenSet = false;
            refreshToken_ = "";
            return this;
        }
        
        public static final int SERVER_ADDRESS_FIELD_NUMBER = 4;
        private boolean serverAddressSet;
        /**
         * Optional; written under tag 34.
         */
        private String serverAddress_ = "";
        
        public String getServerAddress() {
            return serverAddress_;
        }
        
        public boolean hasServerAddress() {
            return serverAddressSet;
        }
        
        public LoginResp setServerAddress(String value) {
            serverAddressSet = true;
            serverAddress_ = value;
            return this;
        }
        
        public LoginResp clearServerAddress() {
            serverAddressSet = false;
            serverAddress_ = "";
            return this;
        }
        
        public static final int USER_ID_FIELD_NUMBER = 5;
        private boolean userIdSet;
        /**
         * Optional string here, while GetInfoReq carries its user id as an int64.
         */
        private String userId_ = "";
        
        public String getUserId() {
            return userId_;
        }
        
        public boolean hasUserId() {
            return userIdSet;
        }
        
        /**
         * No null check; written under tag 42.
         */
        public LoginResp setUserId(String value) {
            userIdSet = true;
            userId_ = value;
            return this;
        }
        
        public LoginResp clearUserId() {
            userIdSet = false;
            userId_ = "";
            return this;
        }
        
        /**
         * Clears all five fields, then marks the size cache stale.
         */
        public final LoginResp clearAll() {
            clearResultCode();
            clearToken();
            clearRefreshToken();
            clearServerAddress();
            clearUserId();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires resultCode, token and refreshToken.
         */
        public final boolean isInitialized() {
            if (!resultCodeSet) return false;
            if (!tokenSet) return false;
            if (!refreshTokenSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 5 in order.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasResultCode()) {
                output.writeUInt32(1, getResultCode());
            }
            if (hasToken()) {
                output.writeString(2, getToken());
            }
            if (hasRefreshToken()) {
                output.writeString(3, getRefreshToken());
            }
            if (hasServerAddress()) {
                output.writeString(4, getServerAddress());
            }
            if (hasUserId()) {
                output.writeString(5, getUserId());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: resultCode 0 (2) + token "t" (3) + refreshToken "r" (3) = 8.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasResultCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getResultCode());
            }
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeStringSize(2, getToken());
            }
            if (hasRefreshToken()) {
                size += CodedOutputStreamMicro.computeStringSize(3, getRefreshToken());
            }
            if (hasServerAddress()) {
                size += CodedOutputStreamMicro.computeStringSize(4, getServerAddress());
            }
            if (hasUserId()) {
                size += CodedOutputStreamMicro.computeStringSize(5, getUserId());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public LoginResp readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0.
                    case 8: {
                        setResultCode(input.readUInt32());
                        break;
                    }
                    // 18 = 2 << 3 | 2.
                    case 18: {
                        setToken(input.readString());
                        break;
                    }
                    // 26 = 3 << 3 | 2.
                    case 26: {
                        setRefreshToken(input.readString());
                        break;
                    }
                    // 34 = 4 << 3 | 2.
                    case 34: {
                        setServerAddress(input.readString());
                        break;
                    }
                    // 42 = 5 << 3 | 2.
                    case 42: {
                        setUserId(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static LoginResp parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (LoginResp) new LoginResp().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static LoginResp parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new LoginResp().readFrom(input);
        }
        
    }

    /**
     * Login request with ten fields. Account, platform and deviceId are required. timeout and
     * heartbeatInterval have non-zero defaults that getters return even when the fields are unset.
     */
    public static final class LoginReq extends MessageMicro {
        
        public static final int ACCOUNT_FIELD_NUMBER = 1;
        private boolean accountSet;
        /**
         * Required; defaults to "".
         */
        private String account_ = "";
        
        public String getAccount() {
            return account_;
        }
        
        public boolean hasAccount() {
            return accountSet;
        }
        
        /**
         * Flag set even for "".
         */
        public LoginReq setAccount(String value) {
            accountSet = true;
            account_ = value;
            return this;
        }
        
        public LoginReq clearAccount() {
            accountSet = false;
            account_ = "";
            return this;
        }
        
        public static final int PLATFORM_FIELD_NUMBER = 2;
        private boolean platformSet;
        /**
         * Required; uint32 under tag 16.
         */
        private int platform_ = 0;
        
        public int getPlatform() {
            return platform_;
        }
        
        public boolean hasPlatform() {
            return platformSet;
        }
        
        /**
         * Flag set even for 0, which satisfies isInitialized.
         */
        public LoginReq setPlatform(int value) {
            platformSet = true;
            platform_ = value;
            return this;
        }
        
        public LoginReq clearPlatform() {
            platformSet = false;
            platform_ = 0;
            return this;
        }
        
        public static final int DEVICE_ID_FIELD_NUMBER = 3;
        private boolean deviceIdSet;
        /**
         * Required; written under tag 26.
         */
        private String deviceId_ = "";
        
        public String getDeviceId() {
            return deviceId_;
        }
        
        public boolean hasDeviceId() {
            return deviceIdSet;
        }
        
        /**
         * No null check; the flag is set even for "".
         */
        public LoginReq setDeviceId(String value) {
            deviceIdSet = true;
            deviceId_ = value;
            return this;
        }
        
        public LoginReq clearDeviceId() {
            deviceIdSet = false;
            deviceId_ = "";
            return this;
        }
        
        public static final int SIGNATURE_FIELD_NUMBER = 4;
        private boolean signatureSet;
        /**
         * Optional raw bytes under tag 34.
         */
        private ByteStringMicro signature_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getSignature() {
            return signature_;
        }
        
        public boolean hasSignature() {
            return signatureSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public LoginReq setSignature(ByteStringMicro value) {
            signatureSet = true;
            signature_ = value;
            return this;
        }
        
        public LoginReq clearSignature() {
            signatureSet = false;
            signature_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int TIMEOUT_FIELD_NUMBER = 5;
        private boolean timeoutSet;
        /**
         * Defaults to 2000. An unset timeout still reads 2000 through getTimeout, but writeTo
         * skips it, so the field is absent from the bytes.
         */
        private int timeout_ = 2000;
        
        public int getTimeout() {
            return timeout_;
        }
        
        public boolean hasTimeout() {
            return timeoutSet;
        }
        
        /**
         * Setting 2000 explicitly differs from leaving it unset: it is then written, costing 1 + 2
         * = 3 bytes.
         */
        public LoginReq setTimeout(int value) {
            timeoutSet = true;
            timeout_ = value;
            return this;
        }
        
        /**
         * Restores 2000 rather than 0, so getTimeout after a clear matches a fresh instance.
         */
        public LoginReq clearTimeout() {
            timeoutSet = false;
            timeout_ = 2000;
            return this;
        }
        
        public static final int HEARTBEAT_INTERVAL_FIELD_NUMBER = 6;
        /**
         * Set-flag for heartbeatInterval_.
         */
        private boolean heartbeatSet;
        /**
         * Defaults to 300, returned while unset but not written.
         */
        private int heartbeatInterval_ = 300;
        
        public int getHeartbeatInterval() {
            return heartbeatInterval_;
        }
        
        public boolean hasHeartbeatInterval() {
            return heartbeatSet;
        }
        
        /**
         * Flag set even for 300; then written as 1 + 2 = 3 bytes.
         */
        public LoginReq setHeartbeatInterval(int value) {
            heartbeatSet = true;
            heartbeatInterval_ = value;
            return this;
        }
        
        /**
         * Restores 300 rather than 0.
         */
        public LoginReq clearHeartbeatInterval() {
            heartbeatSet = false;
            heartbeatInterval_ = 300;
            return this;
        }
        
        public static final int CLIENT_VERSION_FIELD_NUMBER = 7;
        private boolean clientVersionSet;
        /**
         * Optional; written under tag 58.
         */
        private String clientVersion_ = "";
        
        public String getClientVersion() {
            return clientVersion_;
        }
        
        public boolean hasClientVersion() {
            return clientVersionSet;
        }
        
        public LoginReq setClientVersion(String value) {
            clientVersionSet = true;
            clientVersion_ = value;
            return this;
        }
        
        public LoginReq clearClientVersion() {
            clientVersionSet = false;
            clientVersion_ = "";
            return this;
        }
        
        public static final int CHANNEL_FIELD_NUMBER = 8;
        private boolean channelSet;
        /**
         * Optional; written under tag 66.
         */
        private String channel_ = "";
        
        public String getChannel() {
            return channel_;
        }
        
        public boolean hasChannel() {
            return channelSet;
        }
        
        public LoginReq setChannel(String value) {
            channelSet = true;
            channel_ = value;
            return this;
        }
        
        public LoginReq clearChannel() {
            channelSet = false;
            channel_ = "";
            return this;
        }
        
        public static final int PASSWORD_FIELD_NUMBER = 9;
        private boolean passwordSet;
        /**
         * Optional; written under tag 74.
         */
        private String password_ = "";
        
        public String getPassword() {
            return password_;
        }
        
        public boolean hasPassword() {
            return passwordSet;
        }
        
        public LoginReq setPassword(String value) {
            passwordSet = true;
            password_ = value;
            return this;
        }
        
        public LoginReq clearPassword() {
            passwordSet = false;
            password_ = "";
            return this;
        }
        
        public static final int AUTO_LOGIN_FIELD_NUMBER = 10;
        private boolean autoLoginSet;
        /**
         * Optional bool; defaults to false.
         */
        private boolean autoLogin_ = false;
        
        public boolean getAutoLogin() {
            return autoLogin_;
        }
        
        public boolean hasAutoLogin() {
            return autoLoginSet;
        }
        
        /**
         * Flag set even for false, which then writes 2 bytes under tag 80.
         */
        public LoginReq setAutoLogin(boolean value) {
            autoLoginSet = true;
            autoLogin_ = value;
            return this;
        }
        
        public LoginReq clearAutoLogin() {
            autoLoginSet = false;
            autoLogin_ = false;
            return this;
        }
        
        /**
         * Clears all ten fields, restoring the 2000 and 300 defaults, then marks the size cache
         * stale.
         */
        public final LoginReq clearAll() {
            clearAccount();
            clearPlatform();
            clearDeviceId();
            clearSignature();
            clearTimeout();
            clearHeartbeatInterval();
            clearClientVersion();
            clearChannel();
            clearPassword();
            clearAutoLogin();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires account, platform and deviceId; the remaining seven may be missing.
         */
        public final boolean isInitialized() {
            if (!accountSet) return false;
            if (!platformSet) return false;
            if (!deviceIdSet) return false;
            return true;
        }
        
        /**
         * Writes fields 1 to 10 in order, skipping any unset ones regardless of their default
         * values.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasAccount()) {
                output.writeString(1, getAccount());
            }
            if (hasPlatform()) {
                output.writeUInt32(2, getPlatform());
            }
            if (hasDeviceId()) {
                output.writeString(3, getDeviceId());
            }
            if (hasSignature()) {
                output.writeBytes(4, getSignature());
            }
            if (hasTimeout()) {
                output.writeUInt32(5, getTimeout());
            }
            if (hasHeartbeatInterval()) {
                output.writeUInt32(6, getHeartbeatInterval());
            }
            if (hasClientVersion()) {
                output.writeString(7, getClientVersion());
            }
            if (hasChannel()) {
                output.writeString(8, getChannel());
            }
            if (hasPassword()) {
                output.writeString(9, getPassword());
            }
            if (hasAutoLogin()) {
                output.writeBool(10, getAutoLogin());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: account "a" (3) + platform 1 (2) + deviceId "d" (3) = 8; adding an explicit
         * timeout of 2000 makes 11.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasAccount()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getAccount());
            }
            if (hasPlatform()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getPlatform());
            }
            if (hasDeviceId()) {
                size += CodedOutputStreamMicro.computeStringSize(3, getDeviceId());
            }
            if (hasSignature()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getSignature());
            }
            if (hasTimeout()) {
                size += CodedOutputStreamMicro.computeUInt32Size(5, getTimeout());
            }
            if (hasHeartbeatInterval()) {
                size += CodedOutputStreamMicro.computeUInt32Size(6, getHeartbeatInterval());
            }
            if (hasClientVersion()) {
                size += CodedOutputStreamMicro.computeStringSize(7, getClientVersion());
            }
            if (hasChannel()) {
                size += CodedOutputStreamMicro.computeStringSize(8, getChannel());
            }
            if (hasPassword()) {
                size += CodedOutputStreamMicro.computeStringSize(9, getPassword());
            }
            if (hasAutoLogin()) {
                size += CodedOutputStreamMicro.computeBoolSize(10, getAutoLogin());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat; a received timeout replaces the 2000 default.
         */
        public LoginReq readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setAccount(input.readString());
                        break;
                    }
                    // 16 = 2 << 3 | 0.
                    case 16: {
                        setPlatform(input.readUInt32());
                        break;
                    }
                    // 26 = 3 << 3 | 2.
                    case 26: {
                        setDeviceId(input.readString());
                        break;
                    }
                    // 34 = 4 << 3 | 2, the raw signature bytes.
                    case 34: {
                        setSignature(input.readBytes());
                        break;
                    }
                    // 40 = 5 << 3 | 0.
                    case 40: {
                        setTimeout(input.readUInt32());
                        break;
                    }
                    // 48 = 6 << 3 | 0.
                    case 48: {
                        setHeartbeatInterval(input.readUInt32());
                        break;
                    }
                    // 58 = 7 << 3 | 2.
                    case 58: {
                        setClientVersion(input.readString());
                        break;
                    }
                    // 66 = 8 << 3 | 2.
                    case 66: {
                        setChannel(input.readString());
                        break;
                    }
                    // 74 = 9 << 3 | 2.
                    case 74: {
                        setPassword(input.readString());
                        break;
                    }
                    // 80 = 10 << 3 | 0, read as bool.
                    case 80: {
                        setAutoLogin(input.readBool());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static LoginReq parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (LoginReq) new LoginReq().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static LoginReq parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new LoginReq().readFrom(input);
        }
        
    }

    /**
     * Ordered list of key/value Pair entries, written as repeated field 1; it has no scalar
     * fields.
     */
    public static final class Info extends MessageMicro {
        
        public static final int PAIRS_FIELD_NUMBER = 1;
        /**
         * Shared empty list until the first addPairs, and again after clearPairs.
         */
        private List<Pair> pairs_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<Pair> getPairsList() {
            return pairs_;
        }
        
        public int getPairsCount() {
            return pairs_.size();
        }
        
        /**
         * Index must be below getPairsCount.
         */
        public Pair getPairs(int index) {
            return pairs_.get(index);
        }
            
        /**
         * Replaces an existing entry only.
         */
        public Info setPairs(int index, Pair value) {
            if (value == null) {
                throw new NullPointerException();
            }
            pairs_.set(index, value);
            return this;
        }
        
        /**
         * Null rejected so every element can be dereferenced later.
         */
        public Info addPairs(Pair value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList before the first add.
            if (pairs_.isEmpty()) {
                pairs_ = new ArrayList<Pair>();
            }
            pairs_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public Info clearPairs() {
            pairs_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears the pairs, then marks the size cache stale.
         */
        public final Info clearAll() {
            clearPairs();
            cachedSize = -1;
            return this;
        }
        
        /**
         * True for no pairs; otherwise every pair must have a key.
         */
        public final boolean isInitialized() {
            for (Pair element: getPairsList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * One field-1 entry per pair, in list order; duplicate keys are written as given.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            for (Pair element: getPairsList()) {
                output.writeMessage(1, element);
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: two pairs of 4 and 6 bytes give (1 + 1 + 4) + (1 + 1 + 6) = 14.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            for (Pair element: getPairsList()) {
                size += CodedOutputStreamMicro.computeMessageSize(1, element);
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Each tag 10 appends a Pair, so duplicates and their order are kept.
         */
        public Info readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        Pair value = new Pair();
                        input.readMessage(value);
                        addPairs(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Info parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Info) new Info().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Info parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Info().readFrom(input);
        }
        
    }

    /**
     * Named list of Pair entries: a required name at field 1 and pairs repeated at field 2.
     */
    public static final class User extends MessageMicro {
        
        public static final int NAME_FIELD_NUMBER = 1;
        private boolean nameSet;
        /**
         * Required; defaults to "".
         */
        private String name_ = "";
        
        public String getName() {
            return name_;
        }
        
        public boolean hasName() {
            return nameSet;
        }
        
        /**
         * Flag set even for "".
         */
        public User setName(String value) {
            nameSet = true;
            name_ = value;
            return this;
        }
        
        public User clearName() {
            nameSet = false;
            name_ = "";
            return this;
        }
        
        public static final int PAIRS_FIELD_NUMBER = 2;
        /**
         * Shared empty list until the first addPairs.
         */
        private List<Pair> pairs_ = Collections.emptyList();
        
        /**
         * Live list; mutating the empty default throws.
         */
        public List<Pair> getPairsList() {
            return pairs_;
        }
        
        public int getPairsCount() {
            return pairs_.size();
        }
        
        /**
         * Index must be below getPairsCount.
         */
        public Pair getPairs(int index) {
            return pairs_.get(index);
        }
            
        /**
         * Replaces an existing entry only.
         */
        public User setPairs(int index, Pair value) {
            if (value == null) {
                throw new NullPointerException();
            }
            pairs_.set(index, value);
            return this;
        }
        
        /**
         * Null rejected for later iteration.
         */
        public User addPairs(Pair value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Swaps in a mutable ArrayList on the first add.
            if (pairs_.isEmpty()) {
                pairs_ = new ArrayList<Pair>();
            }
            pairs_.add(value);
            return this;
        }
        
        /**
         * Reassigns to the shared empty list.
         */
        public User clearPairs() {
            pairs_ = Collections.emptyList();
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final User clearAll() {
            clearName();
            clearPairs();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Requires name, and every pair must have a key.
         */
        public final boolean isInitialized() {
            if (!nameSet) return false;
            for (Pair element: getPairsList()) {
                if (!element.isInitialized()) return false;
            }
            return true;
        }
        
        /**
         * Name first, then one field-2 entry per pair.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasName()) {
                output.writeString(1, getName());
            }
            for (Pair element: getPairsList()) {
                output.writeMessage(2, element);
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: name "n" (3) + one 4-byte pair (1 + 1 + 4 = 6) = 9.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasName()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getName());
            }
            for (Pair element: getPairsList()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, element);
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Name overwrites on repeat; pairs append.
         */
        public User readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2.
                    case 10: {
                        setName(input.readString());
                        break;
                    }
                    // 18 = 2 << 3 | 2; appends one Pair.
                    case 18: {
                        Pair value = new Pair();
                        input.readMessage(value);
                        addPairs(value);
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static User parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (User) new User().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static User parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new User().readFrom(input);
        }
        
    }

    /**
     * Error result: a required uint32 code and optional data bytes.
     */
    public static final class Error extends MessageMicro {
        
        public static final int CODE_FIELD_NUMBER = 1;
        private boolean codeSet;
        /**
         * Required; defaults to 0.
         */
        private int code_ = 0;
        
        public int getCode() {
            return code_;
        }
        
        public boolean hasCode() {
            return codeSet;
        }
        
        /**
         * Flag set even for 0, which satisfies isInitialized.
         */
        public Error setCode(int value) {
            codeSet = true;
            code_ = value;
            return this;
        }
        
        public Error clearCode() {
            codeSet = false;
            code_ = 0;
            return this;
        }
        
        public static final int DATA_FIELD_NUMBER = 2;
        private boolean dataSet;
        /**
         * Optional raw bytes under tag 18.
         */
        private ByteStringMicro data_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getData() {
            return data_;
        }
        
        public boolean hasData() {
            return dataSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set.
         */
        public Error setData(ByteStringMicro value) {
            dataSet = true;
            data_ = value;
            return this;
        }
        
        public Error clearData() {
            dataSet = false;
            data_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears both fields, then marks the size cache stale.
         */
        public final Error clearAll() {
            clearCode();
            clearData();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Only code is required.
         */
        public final boolean isInitialized() {
            if (!codeSet) return false;
            return true;
        }
        
        /**
         * Writes the code, then the data if set.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
            if (hasData()) {
                output.writeBytes(2, getData());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: code 2 (2) + 2 data bytes (1 + 1 + 2 = 4) = 6.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasCode()) {
                size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            if (hasData()) {
                size += CodedOutputStreamMicro.computeBytesSize(2, getData());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Scalars overwrite on repeat.
         */
        public Error readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 8 = 1 << 3 | 0.
                    case 8: {
                        setCode(input.readUInt32());
                        break;
                    }
                    // 18 = 2 << 3 | 2.
                    case 18: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Error parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Error) new Error().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Error parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Error().readFrom(input);
        }
        
    }

    /**
     * Raw key/value entry; both sides are byte strings, and only the key is required.
     */
    public static final class Pair extends MessageMicro {
        
        public static final int KEY_FIELD_NUMBER = 1;
        private boolean keySet;
        /**
         * Required; shared empty byte string by default.
         */
        private ByteStringMicro key_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getKey() {
            return key_;
        }
        
        public boolean hasKey() {
            return keySet;
        }
        
        /**
         * Stores the reference; even an empty key satisfies isInitialized once set.
         */
        public Pair setKey(ByteStringMicro value) {
            keySet = true;
            key_ = value;
            return this;
        }
        
        public Pair clearKey() {
            keySet = false;
            key_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        public static final int VALUE_FIELD_NUMBER = 2;
        private boolean valueSet;
        /**
         * Optional; shared empty byte string by default.
         */
        private ByteStringMicro value_ = ByteStringMicro.EMPTY;
        
        public ByteStringMicro getValue() {
            return value_;
        }
        
        public boolean hasValue() {
            return valueSet;
        }
        
        /**
         * Stores the reference; an empty value counts as set and is still written with a zero
         * length.
         */
        public Pair setValue(ByteStringMicro value) {
            valueSet = true;
            value_ = value;
            return this;
        }
        
        public Pair clearValue() {
            valueSet = false;
            value_ = ByteStringMicro.EMPTY;
            return this;
        }
        
        /**
         * Clears both sides, then marks the size cache stale.
         */
        public final Pair clearAll() {
            clearKey();
            clearValue();
            cachedSize = -1;
            return this;
        }
        
        /**
         * Fails only when the key was never set.
         */
        public final boolean isInitialized() {
            if (!keySet) return false;
            return true;
        }
        
        /**
         * Key as field 1, then value as field 2, both raw bytes.
         */
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
            if (hasKey()) {
                output.writeBytes(1, getKey());
            }
            if (hasValue()) {
                output.writeBytes(2, getValue());
            }
        }
        
        /**
         * Same lazy size cache.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // Compute the size.
                getSerializedSize();
            }
            return cachedSize;
        }
        
        /**
         * Example: a 2-byte key (1 + 1 + 2 = 4) plus an empty value that was set (1 + 1 + 0 = 2)
         * gives 6.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasKey()) {
                size += CodedOutputStreamMicro.computeBytesSize(1, getKey());
            }
            if (hasValue()) {
                size += CodedOutputStreamMicro.computeBytesSize(2, getValue());
            }
            cachedSize = size;
            return size;
        }
        
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return readFrom(input);
        }
        
        /**
         * Both sides overwrite on repeat.
         */
        public Pair readFrom(CodedInputStreamMicro input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = 1 << 3 | 2, the key.
                    case 10: {
                        setKey(input.readBytes());
                        break;
                    }
                    // 18 = 2 << 3 | 2, the value.
                    case 18: {
                        setValue(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        /**
         * Byte-array entry point.
         */
        public static Pair parseFrom(byte[] data) throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
            return (Pair) new Pair().mergeFrom(data);
        }
        
        /**
         * Stream entry point.
         */
        public static Pair parseFrom(CodedInputStreamMicro input) throws java.io.IOException {
            return new Pair().readFrom(input);
        }
        
    }

}
