/*
 * Holds the message types of a request/response wire protocol, each able to size, write and read
 * itself in protocol buffer binary form through the nano runtime. Packet is the outer frame: a
 * uint32 type number plus an optional Request (four kinds of request body) and an optional
 * Response (an Error plus five kinds of reply body). One reply body, PushMsg, carries three
 * repeated lists of Msg records and one MsgIds, and GetMsgReq carries one MsgIds as well. Every
 * class follows the same cycle. clear() sets defaults and invalidates the cached size,
 * computeSerializedSize() and writeTo() visit the same non-default fields in field-number order,
 * and mergeFrom() reads tags until input ends, skipping any it does not know.
 */
package com.qihoo.qchat.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Types nested in an interface are implicitly public and static, so each message class is used as
 * Qchat.X and needs no outer instance.
 */
@SuppressWarnings({"InstantiationOfUtilityClass", "WeakerAccess"})
public interface Qchat {

  // Reply body with three lists of Msg as fields 1, 2 and 3 and an optional MsgIds as field 4.
  // Response carries it as field 6.
  @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
  final class PushMsg extends MessageNano {
    private static volatile PushMsg[] _emptyArray;

    // Double-checked lazy init: the volatile read skips the lock once the array exists, and the
    // second null check inside the lock stops two threads from each publishing an array. The
    // zero-length array is shared by every caller, so it can never be changed.
    public static PushMsg[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        // The lock object comes from the nano runtime and is shared by the emptyArray method of
        // every class here, not held per class.
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new PushMsg[0];
          }
        }
      }
      return _emptyArray;
    }

    // repeated Msg groupMsg = 1;
    public Msg[] groupMsg;
    // repeated Msg privateMsg = 2;
    public Msg[] privateMsg;
    // repeated Msg systemMsg = 3;
    public Msg[] systemMsg;
    // MsgIds last_msg_ids = 4;
    public MsgIds lastMsgIds;

    // Running clear() here means the list fields start as empty arrays rather than null, and
    // lastMsgIds starts absent.
    public PushMsg() {
      clear();
    }

    public PushMsg clear() {
      // The shared empty array gives writeTo's loops a length of 0. mergeFrom never writes into
      // it; it copies into a new, larger array and swaps the field.
      groupMsg = com.qihoo.qchat.proto.nano.Qchat.Msg.emptyArray();
      privateMsg = com.qihoo.qchat.proto.nano.Qchat.Msg.emptyArray();
      systemMsg = com.qihoo.qchat.proto.nano.Qchat.Msg.emptyArray();
      // Null means field 4 is absent; writeTo and the size pass both skip it.
      lastMsgIds = null;
      // A cachedSize of -1 marks the size as unknown, so the runtime recomputes it before using it
      // as a length prefix.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // Null elements are skipped here and in computeSerializedSize alike, so the size and the
      // bytes agree. A null slot is simply missing after a round trip.
      if (groupMsg != null && groupMsg.length > 0) {
        for (int i = 0; i < groupMsg.length; i++) {
          Msg element = groupMsg[i];
          if (element != null) {
            // Each element goes out as its own length-delimited entry under field 1 (tag, byte
            // length, body). Repeated messages are never packed.
            output.writeMessage(1, element);
          }
        }
      }
      if (privateMsg != null && privateMsg.length > 0) {
        for (int i = 0; i < privateMsg.length; i++) {
          Msg element = privateMsg[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      if (systemMsg != null && systemMsg.length > 0) {
        for (int i = 0; i < systemMsg.length; i++) {
          Msg element = systemMsg[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      if (lastMsgIds != null) {
        output.writeMessage(4, lastMsgIds);
      }
      // The base class's output is appended after the declared fields; it is the same base call
      // the size pass starts from.
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Each computeMessageSize term counts the tag, the length varint and the body. A Msg whose
      // body is 3 bytes under field 1 adds 1 + 1 + 3 = 5. The call also refreshes the child's
      // cached size, which writeMessage later writes as the length prefix. So a child changed
      // between the size pass and writeTo would get a prefix that no longer matches its bytes.
      int size = super.computeSerializedSize();
      if (groupMsg != null && groupMsg.length > 0) {
        for (int i = 0; i < groupMsg.length; i++) {
          Msg element = groupMsg[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, element);
          }
        }
      }
      if (privateMsg != null && privateMsg.length > 0) {
        for (int i = 0; i < privateMsg.length; i++) {
          Msg element = privateMsg[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
          }
        }
      }
      if (systemMsg != null && systemMsg.length > 0) {
        for (int i = 0; i < systemMsg.length; i++) {
          Msg element = systemMsg[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
          }
        }
      }
      if (lastMsgIds != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, lastMsgIds);
      }
      return size;
    }

    @Override
    public PushMsg mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
      // readTag returns 0 at the end of the input, or at the end of the current length limit when
      // this message is being read as a nested field. Either way the loop stops there.
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            // parseUnknownField skips the unknown field by its wire type and returns false only
            // for an end-group tag. That tag ends this message early, with the fields read so far
            // kept.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 shifted left three bits plus wire type 2 (length-delimited): 1 << 3
          // | 2 = 10.
          case 10: {
            // Counts how many entries tagged 10 follow one another from here, then rewinds the
            // input, so the count is at least 1. Entries split up by other fields reach this case
            // again and are appended in a second pass.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            // New entries are appended after the ones already held, so merging twice keeps both
            // lists. With 2 held and 3 counted, newArray has 5 slots and reading starts at index
            // 2.
            int i = groupMsg == null ? 0 : groupMsg.length;
            Msg[] newArray = new Msg[i + arrayLength];
            if (i != 0) {
              System.arraycopy(groupMsg, 0, newArray, 0, i);
            }
            // Every entry but the last is followed by readTag, which consumes the next tag 10 that
            // the count promised. In the example, indices 2 and 3 are read here.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Msg();
            // The last entry, index 4 in the example, is read without a following readTag, because
            // the outer loop reads the next tag itself. An extra read here would swallow the tag
            // of whatever field comes next.
            input.readMessage(newArray[i]);
            // The field is replaced only after every entry has been read, so an IOException
            // part-way through leaves the old array in the field.
            groupMsg = newArray;
            break;
          }
          // Tag 18 is 2 << 3 | 2, the privateMsg list, parsed with the same count, copy and read
          // pattern as field 1.
          case 18: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = privateMsg == null ? 0 : privateMsg.length;
            Msg[] newArray = new Msg[i + arrayLength];
            if (i != 0) {
              System.arraycopy(privateMsg, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Msg();
            input.readMessage(newArray[i]);
            privateMsg = newArray;
            break;
          }
          // Tag 26 is 3 << 3 | 2, the systemMsg list, handled the same way.
          case 26: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int i = systemMsg == null ? 0 : systemMsg.length;
            Msg[] newArray = new Msg[i + arrayLength];
            if (i != 0) {
              System.arraycopy(systemMsg, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Msg();
            input.readMessage(newArray[i]);
            systemMsg = newArray;
            break;
          }
          // Tag 34 is 4 << 3 | 2. A repeated occurrence merges into the existing MsgIds instead of
          // replacing it, so each of its values ends with the last one seen.
          case 34: {
            if (lastMsgIds == null) {
              lastMsgIds = new MsgIds();
            }
            input.readMessage(lastMsgIds);
            break;
          }
        }
      }
      return this;
    }

    // MessageNano.mergeFrom reads the whole array into a fresh instance and reports malformed
    // bytes as InvalidProtocolBufferNanoException.
    public static PushMsg parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new PushMsg(), data);
    }

    // Reads from the stream's current position until readTag returns 0, so any length limit must
    // already be set on the input.
    public static PushMsg parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new PushMsg().mergeFrom(input);
    }
  }

  // Message that declares no fields. It inherits writeTo and computeSerializedSize, so inside
  // Response it shows up as the field 5 tag followed by a zero length.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class GetMsgResp extends MessageNano {
    private static volatile GetMsgResp[] _emptyArray;

    public static GetMsgResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new GetMsgResp[0];
          }
        }
      }
      return _emptyArray;
    }

    public GetMsgResp() {
      clear();
    }

    public GetMsgResp clear() {
      // With no fields, resetting the size cache is the only work clear() does.
      cachedSize = -1;
      return this;
    }

    @Override
    public GetMsgResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            // Every tag is unknown to this class, so each field is skipped and none is kept.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
      return this;
    }

    // A malformed array still throws, even though no field is kept.
    public static GetMsgResp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new GetMsgResp(), data);
    }

    public static GetMsgResp parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new GetMsgResp().mergeFrom(input);
    }
  }

  // Request body holding one optional MsgIds as field 1. Request carries it as field 4.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class GetMsgReq extends MessageNano {
    private static volatile GetMsgReq[] _emptyArray;

    public static GetMsgReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new GetMsgReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // MsgIds msg_ids = 1;
    public MsgIds msgIds;

    public GetMsgReq() {
      clear();
    }

    public GetMsgReq clear() {
      // Null means absent; an instance whose msgIds is null writes no bytes at all.
      msgIds = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (msgIds != null) {
        output.writeMessage(1, msgIds);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (msgIds != null) {
        // Counts the tag, the length varint and the MsgIds body. An empty MsgIds still costs 2
        // bytes here: 1 for the tag and 1 for the zero length.
        size += CodedOutputByteBufferNano.computeMessageSize(1, msgIds);
      }
      return size;
    }

    @Override
    public GetMsgReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited. A second occurrence merges into the same MsgIds.
          case 10: {
            if (msgIds == null) {
              msgIds = new MsgIds();
            }
            input.readMessage(msgIds);
            break;
          }
        }
      }
      return this;
    }

    public static GetMsgReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new GetMsgReq(), data);
    }

    // The returned instance is always new; the input is not reset first.
    public static GetMsgReq parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new GetMsgReq().mergeFrom(input);
    }
  }

  // Reply body with a single uint32 result as field 1. Response carries it as field 4.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class LogoutResp extends MessageNano {
    private static volatile LogoutResp[] _emptyArray;

    public static LogoutResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LogoutResp[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint32 result = 1;
    public int result;

    public LogoutResp() {
      clear();
    }

    public LogoutResp clear() {
      // Zero is the default and is never written, so a result of 0 and an absent result read back
      // the same.
      result = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (result != 0) {
        // uint32 is kept in a Java int, so wire values above 2147483647 read back as negative
        // numbers. They still write back as the same unsigned bits.
        output.writeUInt32(1, result);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (result != 0) {
        // Adds 1 byte of tag plus the varint length of the value: result 5 gives 1 + 1 = 2 bytes,
        // and result 300 gives 1 + 2 = 3.
        size += CodedOutputByteBufferNano.computeUInt32Size(1, result);
      }
      return size;
    }

    @Override
    public LogoutResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is 1 << 3 | 0, field 1 as a varint. A later occurrence overwrites an earlier
          // one.
          case 8: {
            result = input.readUInt32();
            break;
          }
        }
      }
      return this;
    }

    public static LogoutResp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LogoutResp(), data);
    }

    public static LogoutResp parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new LogoutResp().mergeFrom(input);
    }
  }

  // Request body with a single string reason as field 1. Request carries it as field 3.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class LogoutReq extends MessageNano {
    private static volatile LogoutReq[] _emptyArray;

    public static LogoutReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LogoutReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // string reason = 1;
    public String reason;

    public LogoutReq() {
      clear();
    }

    public LogoutReq clear() {
      // The write and size passes call equals on reason, so it must be non-null. clear() sets the
      // empty string to meet that.
      reason = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // An empty reason is treated as the default and not written, so it cannot be told apart from
      // an unset one.
      if (!reason.equals("")) {
        output.writeString(1, reason);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!reason.equals("")) {
        // computeStringSize counts the tag, a length varint and the UTF-8 byte count, not the
        // character count: "ab" costs 1 + 1 + 2 = 4 bytes.
        size += CodedOutputByteBufferNano.computeStringSize(1, reason);
      }
      return size;
    }

    @Override
    public LogoutReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // Tag 10 is field 1, length-delimited. The decoded string replaces the old one, so the
            // last occurrence wins.
            reason = input.readString();
            break;
          }
        }
      }
      return this;
    }

    public static LogoutReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LogoutReq(), data);
    }

    public static LogoutReq parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new LogoutReq().mergeFrom(input);
    }
  }

  // Reply body with one string field, clientIp, as field 1. Response carries it as field 3.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class LoginResp extends MessageNano {
    private static volatile LoginResp[] _emptyArray;

    public static LoginResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LoginResp[0];
          }
        }
      }
      return _emptyArray;
    }

    // string client_ip = 1;
    public String clientIp;

    public LoginResp() {
      clear();
    }

    public LoginResp clear() {
      // Must stay non-null for the equals checks in writeTo and computeSerializedSize.
      clientIp = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // The empty string is the default and is omitted.
      if (!clientIp.equals("")) {
        output.writeString(1, clientIp);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!clientIp.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, clientIp);
      }
      return size;
    }

    @Override
    public LoginResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // Tag 10 is field 1, length-delimited; the last occurrence wins.
            clientIp = input.readString();
            break;
          }
        }
      }
      return this;
    }

    public static LoginResp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LoginResp(), data);
    }

    public static LoginResp parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new LoginResp().mergeFrom(input);
    }
  }

  // Request body with five strings (fields 1 to 5) and one uint32 (field 6). Request carries it as
  // field 2.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class LoginReq extends MessageNano {
    private static volatile LoginReq[] _emptyArray;

    public static LoginReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LoginReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // string user_id = 1;
    public String userId;
    // string dev_type = 2;
    public String devType;
    // string dev_id = 3;
    public String devId;
    // string server_rand = 4;
    public String serverRand;
    // string sign = 5;
    public String sign;
    // uint32 sdk_ver = 6;
    public int sdkVer;

    public LoginReq() {
      clear();
    }

    public LoginReq clear() {
      // Every string field must stay non-null, since each is tested with equals before writing.
      userId = "";
      devType = "";
      devId = "";
      serverRand = "";
      sign = "";
      sdkVer = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields go out in number order, 1 to 6, each skipped at its default ("" or 0). The checks
      // in computeSerializedSize must match these one for one, or the length prefix an enclosing
      // Request writes would disagree with the bytes.
      if (!userId.equals("")) {
        output.writeString(1, userId);
      }
      if (!devType.equals("")) {
        output.writeString(2, devType);
      }
      if (!devId.equals("")) {
        output.writeString(3, devId);
      }
      if (!serverRand.equals("")) {
        output.writeString(4, serverRand);
      }
      if (!sign.equals("")) {
        output.writeString(5, sign);
      }
      if (sdkVer != 0) {
        // Written as an unsigned varint, so a negative int here costs 5 bytes on the wire.
        output.writeUInt32(6, sdkVer);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Uses exactly the same default tests as writeTo, so both passes cover the same fields.
      if (!userId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, userId);
      }
      if (!devType.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, devType);
      }
      if (!devId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, devId);
      }
      if (!serverRand.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, serverRand);
      }
      if (!sign.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, sign);
      }
      if (sdkVer != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(6, sdkVer);
      }
      return size;
    }

    @Override
    public LoginReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tags 10, 18, 26, 34 and 42 are fields 1 to 5 with wire type 2: for field n the tag is
          // n << 3 | 2.
          case 10: {
            userId = input.readString();
            break;
          }
          case 18: {
            devType = input.readString();
            break;
          }
          case 26: {
            devId = input.readString();
            break;
          }
          case 34: {
            serverRand = input.readString();
            break;
          }
          // Tag 42 is 5 << 3 | 2, the sign field.
          case 42: {
            sign = input.readString();
            break;
          }
          // Tag 48 is 6 << 3 | 0, a varint. A field 6 entry with any other wire type falls to the
          // default case and is skipped.
          case 48: {
            sdkVer = input.readUInt32();
            break;
          }
        }
      }
      return this;
    }

    public static LoginReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LoginReq(), data);
    }

    public static LoginReq parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new LoginReq().mergeFrom(input);
    }
  }

  // Reply body with one string, serverRand, as field 1. Response carries it as field 2.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class InitLoginResp extends MessageNano {
    private static volatile InitLoginResp[] _emptyArray;

    public static InitLoginResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new InitLoginResp[0];
          }
        }
      }
      return _emptyArray;
    }

    // string server_rand = 1;
    public String serverRand;

    public InitLoginResp() {
      clear();
    }

    public InitLoginResp clear() {
      // Must stay non-null for the equals tests below.
      serverRand = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Omitted when empty, so an empty value reads back as the default.
      if (!serverRand.equals("")) {
        output.writeString(1, serverRand);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!serverRand.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, serverRand);
      }
      return size;
    }

    @Override
    public InitLoginResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // Tag 10, field 1 length-delimited; the last occurrence wins.
            serverRand = input.readString();
            break;
          }
        }
      }
      return this;
    }

    public static InitLoginResp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new InitLoginResp(), data);
    }

    public static InitLoginResp parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new InitLoginResp().mergeFrom(input);
    }
  }

  // Request body with one uint32, appId, as field 1. Request carries it as field 1.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class InitLoginReq extends MessageNano {
    private static volatile InitLoginReq[] _emptyArray;

    public static InitLoginReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new InitLoginReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint32 app_id = 1;
    public int appId;

    public InitLoginReq() {
      clear();
    }

    public InitLoginReq clear() {
      // Zero is the default and is never written.
      appId = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (appId != 0) {
        output.writeUInt32(1, appId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Varint size grows with the value: appId 300 needs 9 bits, so 2 varint bytes plus 1 tag
      // byte gives 3.
      if (appId != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, appId);
      }
      return size;
    }

    @Override
    public InitLoginReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is 1 << 3 | 0; the value is read as an unsigned 32-bit varint into an int.
          case 8: {
            appId = input.readUInt32();
            break;
          }
        }
      }
      return this;
    }

    public static InitLoginReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new InitLoginReq(), data);
    }

    public static InitLoginReq parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new InitLoginReq().mergeFrom(input);
    }
  }

  // Reply wrapper with up to six optional sub-messages: Error at 1, then the reply bodies at 2 to
  // 6. Any combination may be set, and writeTo emits every non-null one in field order.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class Response extends MessageNano {
    private static volatile Response[] _emptyArray;

    public static Response[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Response[0];
          }
        }
      }
      return _emptyArray;
    }

    // Error error = 1;
    public Error error;
    // InitLoginResp init_login_resp = 2;
    public InitLoginResp initLoginResp;
    // LoginResp login_resp = 3;
    public LoginResp loginResp;
    // LogoutResp logout_resp = 4;
    public LogoutResp logoutResp;
    // GetMsgResp get_msg_resp = 5;
    public GetMsgResp getMsgResp;
    // PushMsg push_msg = 6;
    public PushMsg pushMsg;

    public Response() {
      clear();
    }

    public Response clear() {
      // Null means absent for each of the six fields.
      error = null;
      initLoginResp = null;
      loginResp = null;
      logoutResp = null;
      getMsgResp = null;
      pushMsg = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Each present child is written as tag, cached length and body. The length comes from the
      // size pass, which must run first to refresh it.
      if (error != null) {
        output.writeMessage(1, error);
      }
      if (initLoginResp != null) {
        output.writeMessage(2, initLoginResp);
      }
      if (loginResp != null) {
        output.writeMessage(3, loginResp);
      }
      if (logoutResp != null) {
        output.writeMessage(4, logoutResp);
      }
      if (getMsgResp != null) {
        output.writeMessage(5, getMsgResp);
      }
      if (pushMsg != null) {
        output.writeMessage(6, pushMsg);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each term refreshes that child's cached size, which writeTo then uses as its length
      // prefix.
      if (error != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, error);
      }
      if (initLoginResp != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, initLoginResp);
      }
      if (loginResp != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, loginResp);
      }
      if (logoutResp != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, logoutResp);
      }
      if (getMsgResp != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, getMsgResp);
      }
      if (pushMsg != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, pushMsg);
      }
      return size;
    }

    @Override
    public Response mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 here is field 1, the Error. Inside this interface, Error names the nested
          // message class, not java.lang.Error.
          case 10: {
            if (error == null) {
              error = new Error();
            }
            input.readMessage(error);
            break;
          }
          // Tag 18 is field 2. A repeated occurrence merges into the existing child rather than
          // replacing it.
          case 18: {
            if (initLoginResp == null) {
              initLoginResp = new InitLoginResp();
            }
            input.readMessage(initLoginResp);
            break;
          }
          case 26: {
            if (loginResp == null) {
              loginResp = new LoginResp();
            }
            input.readMessage(loginResp);
            break;
          }
          case 34: {
            if (logoutResp == null) {
              logoutResp = new LogoutResp();
            }
            input.readMessage(logoutResp);
            break;
          }
          case 42: {
            if (getMsgResp == null) {
              getMsgResp = new GetMsgResp();
            }
            input.readMessage(getMsgResp);
            break;
          }
          // Tag 50 is 6 << 3 | 2. Merging a second PushMsg into the existing one appends to its
          // three lists.
          case 50: {
            if (pushMsg == null) {
              pushMsg = new PushMsg();
            }
            input.readMessage(pushMsg);
            break;
          }
        }
      }
      return this;
    }

    // The whole array is parsed as one Response; nested messages are bounded by their length
    // prefixes.
    public static Response parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Response(), data);
    }

    public static Response parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Response().mergeFrom(input);
    }
  }

  // Request wrapper with up to four optional request bodies as fields 1 to 4. Packet carries it as
  // field 2.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class Request extends MessageNano {
    private static volatile Request[] _emptyArray;

    public static Request[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Request[0];
          }
        }
      }
      return _emptyArray;
    }

    // InitLoginReq init_login_req = 1;
    public InitLoginReq initLoginReq;
    // LoginReq login_req = 2;
    public LoginReq loginReq;
    // LogoutReq logout_req = 3;
    public LogoutReq logoutReq;
    // GetMsgReq get_msg_req = 4;
    public GetMsgReq getMsgReq;

    public Request() {
      clear();
    }

    public Request clear() {
      // All four start absent, so an empty Request serializes to zero bytes.
      initLoginReq = null;
      loginReq = null;
      logoutReq = null;
      getMsgReq = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Present bodies are written in field order, 1 to 4, each as a length-delimited message.
      if (initLoginReq != null) {
        output.writeMessage(1, initLoginReq);
      }
      if (loginReq != null) {
        output.writeMessage(2, loginReq);
      }
      if (logoutReq != null) {
        output.writeMessage(3, logoutReq);
      }
      if (getMsgReq != null) {
        output.writeMessage(4, getMsgReq);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Mirrors the null checks in writeTo exactly, so the size matches the written bytes.
      if (initLoginReq != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, initLoginReq);
      }
      if (loginReq != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, loginReq);
      }
      if (logoutReq != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, logoutReq);
      }
      if (getMsgReq != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, getMsgReq);
      }
      return size;
    }

    @Override
    public Request mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tags 10, 18, 26 and 34 are fields 1 to 4, length-delimited. Each creates its child on
          // first sight and merges into it after that.
          case 10: {
            if (initLoginReq == null) {
              initLoginReq = new InitLoginReq();
            }
            input.readMessage(initLoginReq);
            break;
          }
          case 18: {
            if (loginReq == null) {
              loginReq = new LoginReq();
            }
            input.readMessage(loginReq);
            break;
          }
          case 26: {
            if (logoutReq == null) {
              logoutReq = new LogoutReq();
            }
            input.readMessage(logoutReq);
            break;
          }
          // Tag 34 is 4 << 3 | 2, the GetMsgReq body.
          case 34: {
            if (getMsgReq == null) {
              getMsgReq = new GetMsgReq();
            }
            input.readMessage(getMsgReq);
            break;
          }
        }
      }
      return this;
    }

    public static Request parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Request(), data);
    }

    // Reads until the input's current limit ends or end of input is reached.
    public static Request parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Request().mergeFrom(input);
    }
  }

  // Outermost frame: a uint32 type number as field 1 with an optional Request (field 2) and an
  // optional Response (field 3). Both may be present at once.
  @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
  final class Packet extends MessageNano {
    private static volatile Packet[] _emptyArray;

    public static Packet[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Packet[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint32 msg_type = 1;
    public int msgType;
    // Request req = 2;
    public Request req;
    // Response resp = 3;
    public Response resp;

    public Packet() {
      clear();
    }

    public Packet clear() {
      // msgType 0 is the default and is not written, so a frame of type 0 carries no field 1.
      msgType = 0;
      req = null;
      resp = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (msgType != 0) {
        output.writeUInt32(1, msgType);
      }
      // req and resp are written independently whenever non-null.
      if (req != null) {
        output.writeMessage(2, req);
      }
      if (resp != null) {
        output.writeMessage(3, resp);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: msgType 1 costs 2 bytes and an empty Request costs 2 (tag plus zero length), so
      // the packet is 4 bytes.
      if (msgType != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, msgType);
      }
      if (req != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, req);
      }
      if (resp != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, resp);
      }
      return size;
    }

    @Override
    public Packet mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 as a varint; 18 and 26 are fields 2 and 3, length-delimited.
          case 8: {
            msgType = input.readUInt32();
            break;
          }
          case 18: {
            if (req == null) {
              req = new Request();
            }
            // A second Request entry merges into the same Request, so its bodies merge field by
            // field.
            input.readMessage(req);
            break;
          }
          case 26: {
            if (resp == null) {
              resp = new Response();
            }
            input.readMessage(resp);
            break;
          }
        }
      }
      return this;
    }

    // Intended entry point for a whole frame held in a byte array.
    public static Packet parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Packet(), data);
    }

    public static Packet parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Packet().mergeFrom(input);
    }
  }

  // Single record with ten scalar fields: uint64 ids, uint32 type and time, four strings and a
  // bytes payload. PushMsg's three lists hold these.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class Msg extends MessageNano {
    private static volatile Msg[] _emptyArray;

    public static Msg[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Msg[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint64 msg_id = 1;
    public long msgId;
    // uint32 msg_type = 2;
    public int msgType;
    // string content = 3;
    public String content;
    // string sender_id = 4;
    public String senderId;
    // uint32 send_time = 5;
    public int sendTime;
    // bytes content_bin = 6;
    public byte[] contentBin;
    // uint64 group_id = 7;
    public long groupId;
    // string receiver_id = 8;
    public String receiverId;
    // uint64 group_msg_id = 9;
    public long groupMsgId;
    // string trace_id = 10;
    public String traceId;

    public Msg() {
      clear();
    }

    public Msg clear() {
      msgId = 0L;
      msgType = 0;
      content = "";
      senderId = "";
      sendTime = 0;
      // The shared EMPTY_BYTES constant is the default payload. contentBin must stay non-null for
      // the Arrays.equals test to mean "empty".
      contentBin = WireFormatNano.EMPTY_BYTES;
      groupId = 0L;
      receiverId = "";
      groupMsgId = 0L;
      traceId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // uint64 values live in a Java long, so values of 2^63 and above read back negative; they
      // still write back as the same bits, taking a 10-byte varint.
      if (msgId != 0L) {
        output.writeUInt64(1, msgId);
      }
      if (msgType != 0) {
        output.writeUInt32(2, msgType);
      }
      if (!content.equals("")) {
        output.writeString(3, content);
      }
      if (!senderId.equals("")) {
        output.writeString(4, senderId);
      }
      if (sendTime != 0) {
        output.writeUInt32(5, sendTime);
      }
      // Arrays.equals compares contents, so any zero-length array is skipped, not only the shared
      // constant.
      if (!Arrays.equals(contentBin, WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(6, contentBin);
      }
      if (groupId != 0L) {
        output.writeUInt64(7, groupId);
      }
      if (!receiverId.equals("")) {
        output.writeString(8, receiverId);
      }
      if (groupMsgId != 0L) {
        output.writeUInt64(9, groupMsgId);
      }
      if (!traceId.equals("")) {
        output.writeString(10, traceId);
      }
      // The base call follows the tenth field, just as the size pass starts from the base size.
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (msgId != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(1, msgId);
      }
      if (msgType != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(2, msgType);
      }
      if (!content.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, content);
      }
      if (!senderId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, senderId);
      }
      if (sendTime != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(5, sendTime);
      }
      if (!Arrays.equals(contentBin, WireFormatNano.EMPTY_BYTES)) {
        // computeBytesSize counts the tag, a length varint and the raw bytes: a 200-byte payload
        // under field 6 costs 1 + 2 + 200 = 203.
        size += CodedOutputByteBufferNano.computeBytesSize(6, contentBin);
      }
      if (groupId != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(7, groupId);
      }
      if (!receiverId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, receiverId);
      }
      if (groupMsgId != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(9, groupMsgId);
      }
      if (!traceId.equals("")) {
        // Field 10's tag is 82, still below 128, so its tag takes 1 byte like the others.
        size += CodedOutputByteBufferNano.computeStringSize(10, traceId);
      }
      return size;
    }

    @Override
    public Msg mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Varint fields use tag n << 3 (8, 16, 40, 56, 72 for fields 1, 2, 5, 7, 9).
          // Length-delimited ones use n << 3 | 2 (26, 34, 50, 66, 82 for fields 3, 4, 6, 8, 10).
          case 8: {
            msgId = input.readUInt64();
            break;
          }
          case 16: {
            msgType = input.readUInt32();
            break;
          }
          case 26: {
            content = input.readString();
            break;
          }
          case 34: {
            senderId = input.readString();
            break;
          }
          case 40: {
            sendTime = input.readUInt32();
            break;
          }
          case 50: {
            // The new array replaces the old one; the last occurrence wins.
            contentBin = input.readBytes();
            break;
          }
          case 56: {
            groupId = input.readUInt64();
            break;
          }
          case 66: {
            receiverId = input.readString();
            break;
          }
          case 72: {
            groupMsgId = input.readUInt64();
            break;
          }
          case 82: {
            traceId = input.readString();
            break;
          }
        }
      }
      return this;
    }

    // Parses one standalone record. Inside a PushMsg, records arrive through readMessage instead.
    public static Msg parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Msg(), data);
    }

    public static Msg parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Msg().mergeFrom(input);
    }
  }

  // Three uint64 values as fields 1 to 3. PushMsg carries one as field 4 and GetMsgReq as field 1.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class MsgIds extends MessageNano {
    private static volatile MsgIds[] _emptyArray;

    public static MsgIds[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MsgIds[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint64 group = 1;
    public long group;
    // uint64 private = 2;
    public long private_;
    // uint64 system = 3;
    public long system;

    public MsgIds() {
      clear();
    }

    public MsgIds clear() {
      // All three default to 0, and 0 is never written.
      group = 0L;
      private_ = 0L;
      system = 0L;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Written as unsigned varints in field order.
      if (group != 0L) {
        output.writeUInt64(1, group);
      }
      if (private_ != 0L) {
        output.writeUInt64(2, private_);
      }
      if (system != 0L) {
        output.writeUInt64(3, system);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: group 1 costs 1 tag byte plus 1 value byte; a negative long costs 1 + 10 = 11
      // bytes.
      if (group != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(1, group);
      }
      if (private_ != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(2, private_);
      }
      if (system != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(3, system);
      }
      return size;
    }

    @Override
    public MsgIds mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tags 8, 16 and 24 are fields 1, 2 and 3 as varints; each read overwrites the last.
          case 8: {
            group = input.readUInt64();
            break;
          }
          case 16: {
            private_ = input.readUInt64();
            break;
          }
          case 24: {
            system = input.readUInt64();
            break;
          }
        }
      }
      return this;
    }

    public static MsgIds parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MsgIds(), data);
    }

    public static MsgIds parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new MsgIds().mergeFrom(input);
    }
  }

  // Error payload: uint32 type (1), uint32 code (2), string desc (3) and bool retry (4). Response
  // carries it as field 1. Inside Qchat this class hides java.lang.Error by simple name.
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  final class Error extends MessageNano {
    private static volatile Error[] _emptyArray;

    public static Error[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Error[0];
          }
        }
      }
      return _emptyArray;
    }

    // uint32 type = 1;
    public int type;
    // uint32 code = 2;
    public int code;
    // string desc = 3;
    public String desc;
    // bool retry = 4;
    public boolean retry;

    public Error() {
      clear();
    }

    public Error clear() {
      type = 0;
      code = 0;
      // desc must stay non-null for the equals tests in writeTo and computeSerializedSize.
      desc = "";
      retry = false;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (type != 0) {
        output.writeUInt32(1, type);
      }
      if (code != 0) {
        output.writeUInt32(2, code);
      }
      if (!desc.equals("")) {
        output.writeString(3, desc);
      }
      // Only true is written, so false and absent read back the same.
      if (retry) {
        output.writeBool(4, retry);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, type);
      }
      if (code != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(2, code);
      }
      if (!desc.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, desc);
      }
      if (retry) {
        // A bool costs 1 tag byte plus 1 value byte, so 2 bytes when retry is true and 0 when
        // false.
        size += CodedOutputByteBufferNano.computeBoolSize(4, retry);
      }
      return size;
    }

    @Override
    public Error mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          break;
        }
        switch (tag) {
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            type = input.readUInt32();
            break;
          }
          case 16: {
            code = input.readUInt32();
            break;
          }
          case 26: {
            desc = input.readString();
            break;
          }
          // Tag 32 is 4 << 3 | 0, the bool as a varint; any non-zero varint reads as true.
          case 32: {
            retry = input.readBool();
            break;
          }
        }
      }
      return this;
    }

    public static Error parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Error(), data);
    }

    // Builds a new Error from the stream's current position up to its limit.
    public static Error parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Error().mergeFrom(input);
    }
  }

}
