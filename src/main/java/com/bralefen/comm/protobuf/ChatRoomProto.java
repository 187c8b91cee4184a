/*
 * Encodes and decodes the chat-room wire messages on the micro protobuf runtime, with one nested
 * class per message type. ChatRoomPacket is the outermost message and carries either a
 * ChatRoomUpToServer holding client requests or a ChatRoomDownToUser holding responses and
 * notifications. Both of those nest the request, response and notify types, which in turn embed
 * ChatRoom, CRUser and CRPair. Every class follows the same cycle: setters record a value and a
 * has-flag, writeTo emits only flagged fields in field-number order, getSerializedSize mirrors
 * writeTo and caches the total, and mergeFromStream dispatches on raw tag values to rebuild the
 * fields. Compute the outermost size after the last change and before writeTo, because nested
 * length prefixes come from the cached sizes.
 */
package com.bralefen.comm.protobuf;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves only as a namespace: every message type is a static nested class, and all encoding work
 * happens inside those classes.
 */
public final class ChatRoomProto
{
  /**
   * The private constructor keeps the holder from being instantiated, since it has no state of its
   * own and only its nested classes are used.
   */
  private ChatRoomProto()
  {
  }

  /**
   * Describes a user as an id byte string, a nickname, two independent repeated lists of CRPair,
   * an int32 level and an avatar byte string. ChatRoom uses it as owner, member and admin, and
   * ChatRoomNewMsg uses it as sender.
   */
  public static final class CRUser extends MessageMicro
  {
    public static final int USER_ID_FIELD_NUMBER = 1;
    /**
     * Each optional scalar pairs a boolean presence flag with its value. writeTo and
     * getSerializedSize test the flag, not the value, so an explicit setLevel(0) still costs two
     * bytes on the wire (tag 40 plus a one-byte zero).
     */
    private boolean hasUserId;
    private ByteStringMicro userId = ByteStringMicro.EMPTY;
    public static final int NICKNAME_FIELD_NUMBER = 2;
    private boolean hasNickname;
    private String nickname = "";
    public static final int PAIRS_FIELD_NUMBER = 3;
    /**
     * Starts as the shared immutable empty list, so a user without pairs allocates nothing.
     * addPair swaps in a private ArrayList on the first add.
     */
    private List<ChatRoomProto.CRPair> pairs = Collections.emptyList();
    public static final int EXTRA_PAIRS_FIELD_NUMBER = 4;
    /**
     * Kept separate from pairs and written under field 4 instead of field 3, so a reader can tell
     * the two lists apart. Both lists hold the same CRPair type.
     */
    private List<ChatRoomProto.CRPair> extraPairs = Collections.emptyList();
    public static final int LEVEL_FIELD_NUMBER = 5;
    private boolean hasLevel;
    private int level = 0;
    public static final int AVATAR_FIELD_NUMBER = 6;
    private boolean hasAvatar;
    private ByteStringMicro avatar = ByteStringMicro.EMPTY;
    /**
     * A value of -1 marks the size as not yet computed. Only getSerializedSize stores a real
     * value, and clearAll is the only method that resets it.
     */
    private int cachedSize = -1;

    /**
     * Routes the runtime's generic parsing entry point, including the byte-array overload that
     * parseFrom uses, into the typed mergeFromStream below.
     */
    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getUserId()
    {
      return this.userId;
    }

    public boolean hasUserId()
    {
      return this.hasUserId;
    }

    /**
     * Stores the reference as given and marks the field present. A later call overwrites the value
     * without merging it.
     */
    public CRUser setUserId(ByteStringMicro value)
    {
      this.hasUserId = true;
      this.userId = value;
      return this;
    }

    public CRUser clearUserId()
    {
      this.hasUserId = false;
      this.userId = ByteStringMicro.EMPTY;
      return this;
    }

    public String getNickname()
    {
      return this.nickname;
    }

    public boolean hasNickname()
    {
      return this.hasNickname;
    }

    public CRUser setNickname(String value)
    {
      this.hasNickname = true;
      this.nickname = value;
      return this;
    }

    public CRUser clearNickname()
    {
      this.hasNickname = false;
      this.nickname = "";
      return this;
    }

    /**
     * Returns the backing list itself, not a copy. While no pair has been added, this is the
     * shared immutable empty list.
     */
    public List<ChatRoomProto.CRPair> getPairList()
    {
      return this.pairs;
    }

    public int getPairCount()
    {
      return this.pairs.size();
    }

    public CRPair getPair(int index)
    {
      return this.pairs.get(index);
    }

    /**
     * Replaces an existing entry, so the index must already exist in the list; the list's own
     * bounds check throws otherwise. A null pair is rejected before the list is touched.
     */
    public CRUser setPair(int index, CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      this.pairs.set(index, pair);
      return this;
    }

    /**
     * Rejects null so that writeTo and isComplete never meet a null element. When the current list
     * is empty, it is first replaced by a fresh ArrayList, which also swaps out the immutable
     * shared empty list.
     */
    public CRUser addPair(CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      if (this.pairs.isEmpty())
        this.pairs = new ArrayList<>();
      this.pairs.add(pair);
      return this;
    }

    /**
     * Points the field back at the shared empty list instead of clearing in place, so a list
     * obtained earlier from getPairList keeps its elements.
     */
    public CRUser clearPairs()
    {
      this.pairs = Collections.emptyList();
      return this;
    }

    public List<ChatRoomProto.CRPair> getExtraPairList()
    {
      return this.extraPairs;
    }

    public int getExtraPairCount()
    {
      return this.extraPairs.size();
    }

    public CRPair getExtraPair(int index)
    {
      return this.extraPairs.get(index);
    }

    public CRUser setExtraPair(int index, CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      this.extraPairs.set(index, pair);
      return this;
    }

    public CRUser addExtraPair(CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      if (this.extraPairs.isEmpty())
        this.extraPairs = new ArrayList<>();
      this.extraPairs.add(pair);
      return this;
    }

    public CRUser clearExtraPairs()
    {
      this.extraPairs = Collections.emptyList();
      return this;
    }

    public int getLevel()
    {
      return this.level;
    }

    public boolean hasLevel()
    {
      return this.hasLevel;
    }

    public CRUser setLevel(int value)
    {
      this.hasLevel = true;
      this.level = value;
      return this;
    }

    public CRUser clearLevel()
    {
      this.hasLevel = false;
      this.level = 0;
      return this;
    }

    public ByteStringMicro getAvatar()
    {
      return this.avatar;
    }

    public boolean hasAvatar()
    {
      return this.hasAvatar;
    }

    public CRUser setAvatar(ByteStringMicro value)
    {
      this.hasAvatar = true;
      this.avatar = value;
      return this;
    }

    public CRUser clearAvatar()
    {
      this.hasAvatar = false;
      this.avatar = ByteStringMicro.EMPTY;
      return this;
    }

    /**
     * Resets every field through its own clear method, then sets cachedSize to -1 so the next
     * getCachedSize recomputes instead of returning a stale total.
     */
    public final CRUser clearAll()
    {
      clearUserId();
      clearNickname();
      clearPairs();
      clearExtraPairs();
      clearLevel();
      clearAvatar();
      this.cachedSize = -1;
      return this;
    }

    /**
     * CRUser has no required field of its own. It is complete when every pair in both lists has a
     * key; for example, one keyless pair in extraPairs makes it return false.
     */
    public final boolean isComplete()
    {
      for (ChatRoomProto.CRPair pair : getPairList())
        if (!pair.isComplete())
          return false;
      for (ChatRoomProto.CRPair pair : getExtraPairList())
        if (!pair.isComplete())
          return false;
      return true;
    }

    /**
     * Writes fields in ascending field number. Every field written here must also be counted in
     * getSerializedSize, because an enclosing message uses that total as this message's length
     * prefix.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasUserId())
        output.writeBytes(1, getUserId());
      if (hasNickname())
        output.writeString(2, getNickname());
      for (ChatRoomProto.CRPair pair : getPairList())
        output.writeMessage(3, pair);
      for (ChatRoomProto.CRPair pair : getExtraPairList())
        output.writeMessage(4, pair);
      if (hasLevel())
        output.writeInt32(5, getLevel());
      if (hasAvatar())
        output.writeBytes(6, getAvatar());
    }

    /**
     * Returns the total stored by the most recent getSerializedSize call, computing it only when
     * the cache still holds -1. Setters do not reset the cache, so call getSerializedSize again
     * after changing fields.
     */
    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * Adds up tag, length and payload bytes for each present field. For example, a 4-byte userId
     * costs 1+1+4 = 6, nickname "ab" costs 1+1+2 = 4 and level 5 costs 1+1 = 2, giving 12, which
     * is then cached.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasUserId())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getUserId());
      if (hasNickname())
        i += CodedOutputStreamMicro.computeStringSize(2, getNickname());
      for (ChatRoomProto.CRPair pair : getPairList())
        i += CodedOutputStreamMicro.computeMessageSize(3, pair);
      for (ChatRoomProto.CRPair pair : getExtraPairList())
        i += CodedOutputStreamMicro.computeMessageSize(4, pair);
      if (hasLevel())
        i += CodedOutputStreamMicro.computeInt32Size(5, getLevel());
      if (hasAvatar())
        i += CodedOutputStreamMicro.computeBytesSize(6, getAvatar());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tags until the input ends, shown by readTag returning 0. Each tag is the field number
     * shifted left by three bits, ORed with the wire type. Scalar fields overwrite earlier values,
     * while each repeated entry is appended in wire order.
     */
    public CRUser mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        // Skips a tag with no case through the runtime's parseUnknownField and keeps looping when
        // that returns true. When it returns false, control falls through into case 0 and parsing
        // stops with what has been read so far.
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 10 is field 1 shifted left by three (8), ORed with wire type 2 for length-delimited
        // bytes.
        case 10:
          setUserId(input.readBytes());
          break;
        case 18:
          setNickname(input.readString());
          break;
        // 26 is field 3 with wire type 2. Each occurrence reads a fresh CRPair from a
        // length-limited sub-stream and appends it through addPair.
        case 26:
          ChatRoomProto.CRPair pair = new ChatRoomProto.CRPair();
          input.readMessage(pair);
          addPair(pair);
          break;
        // 34 is field 4 with wire type 2, so these entries go to extraPairs rather than pairs.
        case 34:
          ChatRoomProto.CRPair extraPair = new ChatRoomProto.CRPair();
          input.readMessage(extraPair);
          addExtraPair(extraPair);
          break;
        // 40 is field 5 shifted left by three with wire type 0 for a varint.
        case 40:
          setLevel(input.readInt32());
          break;
        // 50 is field 6 with wire type 2. Being the last case, it needs no break, because the loop
        // continues either way.
        case 50:
          setAvatar(input.readBytes());
        }
      }
    }

    /**
     * Hands the bytes to the inherited byte-array mergeFrom, which drives the stream override
     * above. The cast is needed because that overload is declared to return MessageMicro.
     */
    public static CRUser parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((CRUser)new CRUser().mergeFrom(data));
    }

    /**
     * Parses from a stream the caller already owns and returns a new message. Whatever the stream
     * holds up to its end or its current limit is consumed.
     */
    public static CRUser parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new CRUser().mergeFromStream(input);
    }
  }

  /**
   * A key/value entry made of a string key (field 1) and a byte-string value (field 2). CRUser and
   * ChatRoom hold lists of these.
   */
  public static final class CRPair extends MessageMicro
  {
    public static final int KEY_FIELD_NUMBER = 1;
    private boolean hasKey;
    /**
     * Defaults to the empty string while unset. hasKey, not the value, decides whether the key is
     * written and whether isComplete passes.
     */
    private String key = "";
    public static final int VALUE_FIELD_NUMBER = 2;
    private boolean hasValue;
    private ByteStringMicro value = ByteStringMicro.EMPTY;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public String getKey()
    {
      return this.key;
    }

    public boolean hasKey()
    {
      return this.hasKey;
    }

    public CRPair setKey(String value)
    {
      this.hasKey = true;
      this.key = value;
      return this;
    }

    public CRPair clearKey()
    {
      this.hasKey = false;
      this.key = "";
      return this;
    }

    public ByteStringMicro getValue()
    {
      return this.value;
    }

    public boolean hasValue()
    {
      return this.hasValue;
    }

    public CRPair setValue(ByteStringMicro value)
    {
      this.hasValue = true;
      this.value = value;
      return this;
    }

    public CRPair clearValue()
    {
      this.hasValue = false;
      this.value = ByteStringMicro.EMPTY;
      return this;
    }

    /**
     * Clears both fields and invalidates the cached size, leaving the pair as a freshly built one
     * would be.
     */
    public final CRPair clearAll()
    {
      clearKey();
      clearValue();
      this.cachedSize = -1;
      return this;
    }

    /**
     * The key is the only required field. A pair that has a value but no key reports incomplete,
     * and that fails every enclosing isComplete.
     */
    public final boolean isComplete()
    {
      return this.hasKey;
    }

    /**
     * Writes the key before the value. When only one of them is set, only that one appears on the
     * wire.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasKey())
        output.writeString(1, getKey());
      if (hasValue())
        output.writeBytes(2, getValue());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For key "id" and a 3-byte value, the string costs 1 tag + 1 length + 2 = 4 and the bytes
     * cost 1 + 1 + 3 = 5, giving 9.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasKey())
        i = 0 + CodedOutputStreamMicro.computeStringSize(1, getKey());
      if (hasValue())
        i += CodedOutputStreamMicro.computeBytesSize(2, getValue());
      this.cachedSize = i;
      return i;
    }

    /**
     * Accepts tag 10 (field 1, length-delimited string) and tag 18 (field 2, length-delimited
     * bytes). A repeated key or value on the wire replaces the earlier one.
     */
    public CRPair mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setKey(input.readString());
          break;
        case 18:
          setValue(input.readBytes());
        }
      }
    }

    /**
     * Parses a whole byte array as a single pair through the inherited byte-array mergeFrom.
     */
    public static CRPair parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((CRPair)new CRPair().mergeFrom(data));
    }

    public static CRPair parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new CRPair().mergeFromStream(input);
    }
  }

  /**
   * Describes a room: id bytes, an owner CRUser, name, three 64-bit values, notice, CRPair list,
   * member and admin CRUser lists, repeated tag byte strings, an extra string and cover bytes. It
   * is the payload of most request, response and notify types in this file.
   */
  public static final class ChatRoom extends MessageMicro
  {
    public static final int ROOM_ID_FIELD_NUMBER = 1;
    private boolean hasRoomId;
    private ByteStringMicro roomId = ByteStringMicro.EMPTY;
    public static final int OWNER_FIELD_NUMBER = 2;
    private boolean hasOwner;
    /**
     * Stays null until setOwner is called or an owner is parsed. Check hasOwner before
     * dereferencing getOwner.
     */
    private ChatRoomProto.CRUser owner = null;
    public static final int NAME_FIELD_NUMBER = 3;
    private boolean hasName;
    private String name = "";
    public static final int CREATE_TIME_FIELD_NUMBER = 4;
    private boolean hasCreateTime;
    /**
     * Held as a Java long and written as an unsigned 64-bit varint. A negative value therefore
     * encodes in ten bytes.
     */
    private long createTime = 0L;
    public static final int MEMBER_COUNT_FIELD_NUMBER = 5;
    private boolean hasMemberCount;
    /**
     * Stored independently of the members list. Nothing here derives it from getMemberListSize or
     * updates it when members are added.
     */
    private long memberCount = 0L;
    public static final int UPDATE_TIME_FIELD_NUMBER = 6;
    private boolean hasUpdateTime;
    private long updateTime = 0L;
    public static final int NOTICE_FIELD_NUMBER = 7;
    private boolean hasNotice;
    private String notice = "";
    public static final int PAIRS_FIELD_NUMBER = 8;
    private List<ChatRoomProto.CRPair> pairs = Collections.emptyList();
    public static final int MEMBERS_FIELD_NUMBER = 9;
    private List<ChatRoomProto.CRUser> members = Collections.emptyList();
    public static final int TAGS_FIELD_NUMBER = 10;
    /**
     * A repeated list of raw byte strings with no element type of its own. It is sized by hand in
     * getSerializedSize rather than through a per-entry helper.
     */
    private List<ByteStringMicro> tags = Collections.emptyList();
    public static final int EXTRA_FIELD_NUMBER = 11;
    private boolean hasExtra;
    private String extra = "";
    public static final int ADMINS_FIELD_NUMBER = 12;
    private List<ChatRoomProto.CRUser> admins = Collections.emptyList();
    public static final int COVER_FIELD_NUMBER = 13;
    private boolean hasCover;
    private ByteStringMicro cover = ByteStringMicro.EMPTY;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getRoomId()
    {
      return this.roomId;
    }

    public boolean hasRoomId()
    {
      return this.hasRoomId;
    }

    public ChatRoom setRoomId(ByteStringMicro value)
    {
      this.hasRoomId = true;
      this.roomId = value;
      return this;
    }

    public ChatRoom clearRoomId()
    {
      this.hasRoomId = false;
      this.roomId = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean hasOwner()
    {
      return this.hasOwner;
    }

    public CRUser getOwner()
    {
      return this.owner;
    }

    /**
     * Unlike the byte and string setters, this rejects null, so that hasOwner being true always
     * comes with a usable owner.
     */
    public ChatRoom setOwner(CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      this.hasOwner = true;
      this.owner = user;
      return this;
    }

    /**
     * Sets the owner back to null, so getOwner returns null after clearing.
     */
    public ChatRoom clearOwner()
    {
      this.hasOwner = false;
      this.owner = null;
      return this;
    }

    public String getName()
    {
      return this.name;
    }

    public boolean hasName()
    {
      return this.hasName;
    }

    public ChatRoom setName(String value)
    {
      this.hasName = true;
      this.name = value;
      return this;
    }

    public ChatRoom clearName()
    {
      this.hasName = false;
      this.name = "";
      return this;
    }

    public long getCreateTime()
    {
      return this.createTime;
    }

    public boolean hasCreateTime()
    {
      return this.hasCreateTime;
    }

    public ChatRoom setCreateTime(long value)
    {
      this.hasCreateTime = true;
      this.createTime = value;
      return this;
    }

    public ChatRoom clearCreateTime()
    {
      this.hasCreateTime = false;
      this.createTime = 0L;
      return this;
    }

    public long getMemberCount()
    {
      return this.memberCount;
    }

    public boolean hasMemberCount()
    {
      return this.hasMemberCount;
    }

    public ChatRoom setMemberCount(long value)
    {
      this.hasMemberCount = true;
      this.memberCount = value;
      return this;
    }

    public ChatRoom clearMemberCount()
    {
      this.hasMemberCount = false;
      this.memberCount = 0L;
      return this;
    }

    public long getUpdateTime()
    {
      return this.updateTime;
    }

    public boolean hasUpdateTime()
    {
      return this.hasUpdateTime;
    }

    public ChatRoom setUpdateTime(long value)
    {
      this.hasUpdateTime = true;
      this.updateTime = value;
      return this;
    }

    public ChatRoom clearUpdateTime()
    {
      this.hasUpdateTime = false;
      this.updateTime = 0L;
      return this;
    }

    public String getNotice()
    {
      return this.notice;
    }

    public boolean hasNotice()
    {
      return this.hasNotice;
    }

    public ChatRoom setNotice(String value)
    {
      this.hasNotice = true;
      this.notice = value;
      return this;
    }

    public ChatRoom clearNotice()
    {
      this.hasNotice = false;
      this.notice = "";
      return this;
    }

    public List<ChatRoomProto.CRPair> getPairList()
    {
      return this.pairs;
    }

    public int getPairCount()
    {
      return this.pairs.size();
    }

    public CRPair getPair(int index)
    {
      return this.pairs.get(index);
    }

    public ChatRoom setPair(int index, CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      this.pairs.set(index, pair);
      return this;
    }

    public ChatRoom addPair(CRPair pair)
    {
      if (pair == null)
        throw new NullPointerException();
      if (this.pairs.isEmpty())
        this.pairs = new ArrayList<>();
      this.pairs.add(pair);
      return this;
    }

    public ChatRoom clearPairs()
    {
      this.pairs = Collections.emptyList();
      return this;
    }

    public List<ChatRoomProto.CRUser> getMemberList()
    {
      return this.members;
    }

    /**
     * Counts the entries actually held in the members list, which may differ from the separately
     * stored memberCount field.
     */
    public int getMemberListSize()
    {
      return this.members.size();
    }

    public CRUser getMember(int index)
    {
      return this.members.get(index);
    }

    public ChatRoom setMember(int index, CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      this.members.set(index, user);
      return this;
    }

    /**
     * Rejects null, then replaces the list with a fresh ArrayList when it is empty, the same way
     * addPair does.
     */
    public ChatRoom addMember(CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      if (this.members.isEmpty())
        this.members = new ArrayList<>();
      this.members.add(user);
      return this;
    }

    public ChatRoom clearMembers()
    {
      this.members = Collections.emptyList();
      return this;
    }

    public List<ByteStringMicro> getTagList()
    {
      return this.tags;
    }

    public int getTagCount()
    {
      return this.tags.size();
    }

    public ByteStringMicro getTag(int index)
    {
      return this.tags.get(index);
    }

    public ChatRoom setTag(int index, ByteStringMicro value)
    {
      if (value == null)
        throw new NullPointerException();
      this.tags.set(index, value);
      return this;
    }

    /**
     * Rejects null tags. The first add replaces the shared empty list; later adds append in order,
     * and that order is kept on the wire.
     */
    public ChatRoom addTag(ByteStringMicro value)
    {
      if (value == null)
        throw new NullPointerException();
      if (this.tags.isEmpty())
        this.tags = new ArrayList<>();
      this.tags.add(value);
      return this;
    }

    public ChatRoom clearTags()
    {
      this.tags = Collections.emptyList();
      return this;
    }

    public String getExtra()
    {
      return this.extra;
    }

    public boolean hasExtra()
    {
      return this.hasExtra;
    }

    public ChatRoom setExtra(String value)
    {
      this.hasExtra = true;
      this.extra = value;
      return this;
    }

    public ChatRoom clearExtra()
    {
      this.hasExtra = false;
      this.extra = "";
      return this;
    }

    public List<ChatRoomProto.CRUser> getAdminList()
    {
      return this.admins;
    }

    public int getAdminCount()
    {
      return this.admins.size();
    }

    public CRUser getAdmin(int index)
    {
      return this.admins.get(index);
    }

    public ChatRoom setAdmin(int index, CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      this.admins.set(index, user);
      return this;
    }

    public ChatRoom addAdmin(CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      if (this.admins.isEmpty())
        this.admins = new ArrayList<>();
      this.admins.add(user);
      return this;
    }

    public ChatRoom clearAdmins()
    {
      this.admins = Collections.emptyList();
      return this;
    }

    public ByteStringMicro getCover()
    {
      return this.cover;
    }

    public boolean hasCover()
    {
      return this.hasCover;
    }

    public ChatRoom setCover(ByteStringMicro value)
    {
      this.hasCover = true;
      this.cover = value;
      return this;
    }

    public ChatRoom clearCover()
    {
      this.hasCover = false;
      this.cover = ByteStringMicro.EMPTY;
      return this;
    }

    /**
     * Clears all thirteen fields, including the three lists, and invalidates the cached size.
     */
    public final ChatRoom clearAll()
    {
      clearRoomId();
      clearOwner();
      clearName();
      clearCreateTime();
      clearMemberCount();
      clearUpdateTime();
      clearNotice();
      clearPairs();
      clearMembers();
      clearTags();
      clearExtra();
      clearAdmins();
      clearCover();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires roomId. An owner, every pair, every member and every admin are checked recursively
     * when present, and tags need no check. For example, an admin whose pair lacks a key makes the
     * whole room incomplete.
     */
    public final boolean isComplete()
    {
      if (!this.hasRoomId)
        return false;
      if ((hasOwner()) && (!getOwner().isComplete()))
        return false;
      for (ChatRoomProto.CRPair pair : getPairList())
        if (!pair.isComplete())
          return false;
      for (ChatRoomProto.CRUser user : getMemberList())
        if (!user.isComplete())
          return false;
      for (ChatRoomProto.CRUser user : getAdminList())
        if (!user.isComplete())
          return false;
      return true;
    }

    /**
     * Field order here must match the order of additions in getSerializedSize only in the set of
     * fields covered, not in sequence. Times and member count go out as uint64, and each tag is
     * written with its own field-10 key.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoomId())
        output.writeBytes(1, getRoomId());
      if (hasOwner())
        output.writeMessage(2, getOwner());
      if (hasName())
        output.writeString(3, getName());
      if (hasCreateTime())
        output.writeUInt64(4, getCreateTime());
      if (hasMemberCount())
        output.writeUInt64(5, getMemberCount());
      if (hasUpdateTime())
        output.writeUInt64(6, getUpdateTime());
      if (hasNotice())
        output.writeString(7, getNotice());
      for (ChatRoomProto.CRPair pair : getPairList())
        output.writeMessage(8, pair);
      for (ChatRoomProto.CRUser user : getMemberList())
        output.writeMessage(9, user);
      for (ByteStringMicro tag : getTagList())
        output.writeBytes(10, tag);
      if (hasExtra())
        output.writeString(11, getExtra());
      for (ChatRoomProto.CRUser user : getAdminList())
        output.writeMessage(12, user);
      if (hasCover())
        output.writeBytes(13, getCover());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For roomId of 8 bytes (1+1+8 = 10), name "x" (1+1+1 = 3) and createTime 1 (1+1 = 2), the
     * total is 15 before any lists are added.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoomId())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getRoomId());
      if (hasOwner())
        i += CodedOutputStreamMicro.computeMessageSize(2, getOwner());
      if (hasName())
        i += CodedOutputStreamMicro.computeStringSize(3, getName());
      if (hasCreateTime())
        i += CodedOutputStreamMicro.computeUInt64Size(4, getCreateTime());
      if (hasMemberCount())
        i += CodedOutputStreamMicro.computeUInt64Size(5, getMemberCount());
      if (hasUpdateTime())
        i += CodedOutputStreamMicro.computeUInt64Size(6, getUpdateTime());
      if (hasNotice())
        i += CodedOutputStreamMicro.computeStringSize(7, getNotice());
      for (ChatRoomProto.CRPair pair : getPairList())
        i += CodedOutputStreamMicro.computeMessageSize(8, pair);
      for (ChatRoomProto.CRUser user : getMemberList())
        i += CodedOutputStreamMicro.computeMessageSize(9, user);
      // Sums the tag entries separately because only their payload sizes are computed per entry.
      // The field-10 key bytes are added once, as a count, afterwards.
      int j = 0;
      // Each entry's no-tag size is its length varint plus its bytes. For tags of 3 and 5 bytes, j
      // = 4 + 6 = 10, and adding two key bytes gives 12.
      for (ByteStringMicro tag : getTagList())
        j += CodedOutputStreamMicro.computeBytesSizeNoTag(tag);
      // one tag byte per repeated entry of field 10
      i = i + j + 1 * getTagList().size();
      if (hasExtra())
        i += CodedOutputStreamMicro.computeStringSize(11, getExtra());
      for (ChatRoomProto.CRUser user : getAdminList())
        i += CodedOutputStreamMicro.computeMessageSize(12, user);
      if (hasCover())
        i += CodedOutputStreamMicro.computeBytesSize(13, getCover());
      this.cachedSize = i;
      return i;
    }

    /**
     * Dispatches on tags for fields 1 through 13. Singular scalars overwrite, while pairs,
     * members, tags and admins append.
     */
    public ChatRoom mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setRoomId(input.readBytes());
          break;
        // 18 is field 2 with wire type 2. A fresh CRUser is built each time, so a second owner on
        // the wire replaces the first instead of merging into it.
        case 18:
          ChatRoomProto.CRUser owner = new ChatRoomProto.CRUser();
          input.readMessage(owner);
          setOwner(owner);
          break;
        case 26:
          setName(input.readString());
          break;
        // 32, 40 and 48 are fields 4, 5 and 6 with wire type 0, each read as an unsigned 64-bit
        // varint into a long.
        case 32:
          setCreateTime(input.readUInt64());
          break;
        case 40:
          setMemberCount(input.readUInt64());
          break;
        case 48:
          setUpdateTime(input.readUInt64());
          break;
        case 58:
          setNotice(input.readString());
          break;
        case 66:
          ChatRoomProto.CRPair pair = new ChatRoomProto.CRPair();
          input.readMessage(pair);
          addPair(pair);
          break;
        // 74 is field 9 with wire type 2. Each member is parsed into a new CRUser and appended.
        case 74:
          ChatRoomProto.CRUser member = new ChatRoomProto.CRUser();
          input.readMessage(member);
          addMember(member);
          break;
        // 82 is field 10 with wire type 2. Each tag entry is read as raw bytes and appended.
        case 82:
          addTag(input.readBytes());
          break;
        case 90:
          setExtra(input.readString());
          break;
        // 98 is field 12 with wire type 2. Admins use the same CRUser type as members but keep a
        // separate list.
        case 98:
          ChatRoomProto.CRUser admin = new ChatRoomProto.CRUser();
          input.readMessage(admin);
          addAdmin(admin);
          break;
        // 106 is field 13 shifted left by three (104), ORed with wire type 2.
        case 106:
          setCover(input.readBytes());
        }
      }
    }

    /**
     * Builds a room from a complete byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoom parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoom)new ChatRoom().mergeFrom(data));
    }

    public static ChatRoom parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoom().mergeFromStream(input);
    }
  }

  /**
   * Carries a required byte-string payload (field 1) plus optional count and offset int32 values.
   * ChatRoomUpToServer nests it as field 3.
   */
  public static final class GetChatRoomDetailRequest extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int COUNT_FIELD_NUMBER = 2;
    private boolean hasCount;
    private int count = 0;
    public static final int OFFSET_FIELD_NUMBER = 3;
    private boolean hasOffset;
    private int offset = 0;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public GetChatRoomDetailRequest setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public GetChatRoomDetailRequest clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public int getCount()
    {
      return this.count;
    }

    public boolean hasCount()
    {
      return this.hasCount;
    }

    public GetChatRoomDetailRequest setCount(int value)
    {
      this.hasCount = true;
      this.count = value;
      return this;
    }

    public GetChatRoomDetailRequest clearCount()
    {
      this.hasCount = false;
      this.count = 0;
      return this;
    }

    public int getOffset()
    {
      return this.offset;
    }

    public boolean hasOffset()
    {
      return this.hasOffset;
    }

    public GetChatRoomDetailRequest setOffset(int value)
    {
      this.hasOffset = true;
      this.offset = value;
      return this;
    }

    public GetChatRoomDetailRequest clearOffset()
    {
      this.hasOffset = false;
      this.offset = 0;
      return this;
    }

    public final GetChatRoomDetailRequest clearAll()
    {
      clearData();
      clearCount();
      clearOffset();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Complete exactly when data has been set. Count and offset are optional.
     */
    public final boolean isComplete()
    {
      return this.hasData;
    }

    /**
     * Count and offset use int32 encoding, so a negative value takes ten bytes on the wire, while
     * 0 through 127 take one.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasCount())
        output.writeInt32(2, getCount());
      if (hasOffset())
        output.writeInt32(3, getOffset());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For 8 bytes of data (1+1+8 = 10), count 300 (1 tag + a 2-byte varint = 3) and offset 0 set
     * explicitly (2), the total is 15.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasCount())
        i += CodedOutputStreamMicro.computeInt32Size(2, getCount());
      if (hasOffset())
        i += CodedOutputStreamMicro.computeInt32Size(3, getOffset());
      this.cachedSize = i;
      return i;
    }

    /**
     * Tag 10 is the data bytes, 16 is field 2 as a varint and 24 is field 3 as a varint.
     */
    public GetChatRoomDetailRequest mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        case 16:
          setCount(input.readInt32());
          break;
        case 24:
          setOffset(input.readInt32());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static GetChatRoomDetailRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((GetChatRoomDetailRequest)new GetChatRoomDetailRequest().mergeFrom(data));
    }

    public static GetChatRoomDetailRequest parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new GetChatRoomDetailRequest().mergeFromStream(input);
    }
  }

  /**
   * Wraps an optional ChatRoom in field 1. ChatRoomDownToUser nests it as field 4.
   */
  public static final class GetChatRoomDetailResponse extends MessageMicro
  {
    public static final int ROOM_FIELD_NUMBER = 1;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    /**
     * Rejects null, so hasRoom being true always comes with a non-null room for writeTo and
     * isComplete.
     */
    public GetChatRoomDetailResponse setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public GetChatRoomDetailResponse clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public final GetChatRoomDetailResponse clearAll()
    {
      clearRoom();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Unlike the member join and quit notifies, a response without a room still counts as
     * complete. When a room is present, its own rules decide.
     */
    public final boolean isComplete()
    {
      if (!hasRoom())
        return true;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoom())
        output.writeMessage(1, getRoom());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * computeMessageSize counts the tag, a length varint and the room's getSerializedSize. That
     * call also refreshes the room's cache, which writeTo's length prefix later reads.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoom())
        i = 0 + CodedOutputStreamMicro.computeMessageSize(1, getRoom());
      this.cachedSize = i;
      return i;
    }

    public GetChatRoomDetailResponse mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 10 is field 1 with wire type 2. The room is parsed from a length-limited sub-stream into
        // a new ChatRoom.
        case 10:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
        }
      }
    }

    public static GetChatRoomDetailResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((GetChatRoomDetailResponse)new GetChatRoomDetailResponse().mergeFrom(data));
    }

    public static GetChatRoomDetailResponse parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new GetChatRoomDetailResponse().mergeFromStream(input);
    }
  }

  /**
   * A join request carrying required data bytes, an optional ChatRoom, an int32 sequence, token
   * bytes and a boolean flag. ChatRoomUpToServer nests it as field 4.
   */
  public static final class ApplyJoinChatRoomRequest extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int ROOM_FIELD_NUMBER = 2;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    public static final int SEQUENCE_FIELD_NUMBER = 3;
    private boolean hasSequence;
    private int sequence = 0;
    public static final int TOKEN_FIELD_NUMBER = 4;
    private boolean hasToken;
    private ByteStringMicro token = ByteStringMicro.EMPTY;
    public static final int FLAG_FIELD_NUMBER = 5;
    private boolean hasFlag;
    /**
     * Defaults to false while unset. hasFlag tells an explicit false apart from an absent flag.
     */
    private boolean flag = false;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public ApplyJoinChatRoomRequest setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public ApplyJoinChatRoomRequest clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public ApplyJoinChatRoomRequest setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public ApplyJoinChatRoomRequest clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public int getSequence()
    {
      return this.sequence;
    }

    public boolean hasSequence()
    {
      return this.hasSequence;
    }

    public ApplyJoinChatRoomRequest setSequence(int value)
    {
      this.hasSequence = true;
      this.sequence = value;
      return this;
    }

    public ApplyJoinChatRoomRequest clearSequence()
    {
      this.hasSequence = false;
      this.sequence = 0;
      return this;
    }

    public ByteStringMicro getToken()
    {
      return this.token;
    }

    public boolean hasToken()
    {
      return this.hasToken;
    }

    public ApplyJoinChatRoomRequest setToken(ByteStringMicro value)
    {
      this.hasToken = true;
      this.token = value;
      return this;
    }

    public ApplyJoinChatRoomRequest clearToken()
    {
      this.hasToken = false;
      this.token = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean getFlag()
    {
      return this.flag;
    }

    public boolean hasFlag()
    {
      return this.hasFlag;
    }

    public ApplyJoinChatRoomRequest setFlag(boolean value)
    {
      this.hasFlag = true;
      this.flag = value;
      return this;
    }

    public ApplyJoinChatRoomRequest clearFlag()
    {
      this.hasFlag = false;
      this.flag = false;
      return this;
    }

    public final ApplyJoinChatRoomRequest clearAll()
    {
      clearData();
      clearRoom();
      clearSequence();
      clearToken();
      clearFlag();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires data. The room is checked only when present, while sequence, token and flag are
     * never required.
     */
    public final boolean isComplete()
    {
      if (!this.hasData)
        return false;
      if (!hasRoom())
        return true;
      return getRoom().isComplete();
    }

    /**
     * A bool is written as a one-byte varint, so a set flag costs two bytes whether it is true or
     * false.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasRoom())
        output.writeMessage(2, getRoom());
      if (hasSequence())
        output.writeInt32(3, getSequence());
      if (hasToken())
        output.writeBytes(4, getToken());
      if (hasFlag())
        output.writeBool(5, getFlag());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For 4 bytes of data (6), sequence 1 (2), a 16-byte token (18) and a set flag (2), the total
     * is 28, plus the room's tag, length and body when present.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasRoom())
        i += CodedOutputStreamMicro.computeMessageSize(2, getRoom());
      if (hasSequence())
        i += CodedOutputStreamMicro.computeInt32Size(3, getSequence());
      if (hasToken())
        i += CodedOutputStreamMicro.computeBytesSize(4, getToken());
      if (hasFlag())
        i += CodedOutputStreamMicro.computeBoolSize(5, getFlag());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tags 10, 18, 24, 34 and 40, which are fields 1 to 5. The room is a fresh ChatRoom each
     * time, so a repeated room field replaces the earlier one.
     */
    public ApplyJoinChatRoomRequest mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        case 18:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
          break;
        case 24:
          setSequence(input.readInt32());
          break;
        case 34:
          setToken(input.readBytes());
          break;
        case 40:
          setFlag(input.readBool());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ApplyJoinChatRoomRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ApplyJoinChatRoomRequest)new ApplyJoinChatRoomRequest().mergeFrom(data));
    }

    public static ApplyJoinChatRoomRequest parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ApplyJoinChatRoomRequest().mergeFromStream(input);
    }
  }

  /**
   * Answers a join request with an optional ChatRoom (field 1) and a boolean flag (field 2).
   * ChatRoomDownToUser nests it as field 5.
   */
  public static final class ApplyJoinChatRoomResponse extends MessageMicro
  {
    public static final int ROOM_FIELD_NUMBER = 1;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    public static final int FLAG_FIELD_NUMBER = 2;
    private boolean hasFlag;
    /**
     * Unlike the other flag fields in this file, this one defaults to true. getFlag returns true
     * while the flag is absent, so only hasFlag shows whether a peer actually sent it.
     */
    private boolean flag = true;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public ApplyJoinChatRoomResponse setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public ApplyJoinChatRoomResponse clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public boolean getFlag()
    {
      return this.flag;
    }

    public boolean hasFlag()
    {
      return this.hasFlag;
    }

    public ApplyJoinChatRoomResponse setFlag(boolean value)
    {
      this.hasFlag = true;
      this.flag = value;
      return this;
    }

    /**
     * Restores the true default rather than false, keeping getFlag consistent with a freshly built
     * response.
     */
    public ApplyJoinChatRoomResponse clearFlag()
    {
      this.hasFlag = false;
      this.flag = true;
      return this;
    }

    public final ApplyJoinChatRoomResponse clearAll()
    {
      clearRoom();
      clearFlag();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Complete when no room is present. Otherwise the room's own rules apply, starting with its
     * required roomId.
     */
    public final boolean isComplete()
    {
      if (!hasRoom())
        return true;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoom())
        output.writeMessage(1, getRoom());
      if (hasFlag())
        output.writeBool(2, getFlag());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * The room adds its tag, length varint and body. A set flag adds exactly two bytes.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoom())
        i = 0 + CodedOutputStreamMicro.computeMessageSize(1, getRoom());
      if (hasFlag())
        i += CodedOutputStreamMicro.computeBoolSize(2, getFlag());
      this.cachedSize = i;
      return i;
    }

    public ApplyJoinChatRoomResponse mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
          break;
        // 16 is field 2 with wire type 0, read as a one-byte bool varint.
        case 16:
          setFlag(input.readBool());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ApplyJoinChatRoomResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ApplyJoinChatRoomResponse)new ApplyJoinChatRoomResponse().mergeFrom(data));
    }

    public static ApplyJoinChatRoomResponse parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ApplyJoinChatRoomResponse().mergeFromStream(input);
    }
  }

  /**
   * A quit request carrying required data bytes and an optional ChatRoom. ChatRoomUpToServer nests
   * it as field 5.
   */
  public static final class QuitChatRoomRequest extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int ROOM_FIELD_NUMBER = 2;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public QuitChatRoomRequest setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public QuitChatRoomRequest clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public QuitChatRoomRequest setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public QuitChatRoomRequest clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public final QuitChatRoomRequest clearAll()
    {
      clearData();
      clearRoom();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires data. A present room must itself be complete.
     */
    public final boolean isComplete()
    {
      if (!this.hasData)
        return false;
      if (!hasRoom())
        return true;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasRoom())
        output.writeMessage(2, getRoom());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For 6 bytes of data the total is 8, plus the room's tag, length and body when present.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasRoom())
        i += CodedOutputStreamMicro.computeMessageSize(2, getRoom());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tag 10 as the data bytes and tag 18 as a nested ChatRoom. A second room on the wire
     * replaces the first.
     */
    public QuitChatRoomRequest mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        case 18:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static QuitChatRoomRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((QuitChatRoomRequest)new QuitChatRoomRequest().mergeFrom(data));
    }

    public static QuitChatRoomRequest parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new QuitChatRoomRequest().mergeFromStream(input);
    }
  }

  /**
   * Answers a quit request with an optional ChatRoom in field 1. ChatRoomDownToUser nests it as
   * field 6.
   */
  public static final class QuitChatRoomResponse extends MessageMicro
  {
    public static final int ROOM_FIELD_NUMBER = 1;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public QuitChatRoomResponse setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public QuitChatRoomResponse clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public final QuitChatRoomResponse clearAll()
    {
      clearRoom();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Complete without a room. With one, it defers to the room's isComplete.
     */
    public final boolean isComplete()
    {
      if (!hasRoom())
        return true;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoom())
        output.writeMessage(1, getRoom());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * Zero when no room is set. Otherwise the tag, length varint and room body, which also
     * refreshes the room's cached size.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoom())
        i = 0 + CodedOutputStreamMicro.computeMessageSize(1, getRoom());
      this.cachedSize = i;
      return i;
    }

    public QuitChatRoomResponse mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 10 is field 1 with wire type 2. The room is parsed into a new ChatRoom and stored.
        case 10:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
        }
      }
    }

    public static QuitChatRoomResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((QuitChatRoomResponse)new QuitChatRoomResponse().mergeFrom(data));
    }

    public static QuitChatRoomResponse parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new QuitChatRoomResponse().mergeFromStream(input);
    }
  }

  /**
   * Announces a member joining, carrying a ChatRoom in field 1. ChatRoomDownToUser nests it as
   * field 16.
   */
  public static final class MemberJoinChatRoomNotify extends MessageMicro
  {
    public static final int ROOM_FIELD_NUMBER = 1;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public MemberJoinChatRoomNotify setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public MemberJoinChatRoomNotify clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public final MemberJoinChatRoomNotify clearAll()
    {
      clearRoom();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Unlike the response types, this notify requires its room, and the room must also be
     * complete.
     */
    public final boolean isComplete()
    {
      if (!this.hasRoom)
        return false;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoom())
        output.writeMessage(1, getRoom());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * Zero when no room is set, even though isComplete then reports false.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoom())
        i = 0 + CodedOutputStreamMicro.computeMessageSize(1, getRoom());
      this.cachedSize = i;
      return i;
    }

    public MemberJoinChatRoomNotify mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 10 is field 1 with wire type 2. Each room read replaces any earlier one.
        case 10:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static MemberJoinChatRoomNotify parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((MemberJoinChatRoomNotify)new MemberJoinChatRoomNotify().mergeFrom(data));
    }

    public static MemberJoinChatRoomNotify parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new MemberJoinChatRoomNotify().mergeFromStream(input);
    }
  }

  /**
   * Announces a member leaving, with the same shape and rules as the join notify.
   * ChatRoomDownToUser nests it as field 17.
   */
  public static final class MemberQuitChatRoomNotify extends MessageMicro
  {
    public static final int ROOM_FIELD_NUMBER = 1;
    private boolean hasRoom;
    private ChatRoomProto.ChatRoom room = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public boolean hasRoom()
    {
      return this.hasRoom;
    }

    public ChatRoomProto.ChatRoom getRoom()
    {
      return this.room;
    }

    public MemberQuitChatRoomNotify setRoom(ChatRoomProto.ChatRoom chatRoom)
    {
      if (chatRoom == null)
        throw new NullPointerException();
      this.hasRoom = true;
      this.room = chatRoom;
      return this;
    }

    public MemberQuitChatRoomNotify clearRoom()
    {
      this.hasRoom = false;
      this.room = null;
      return this;
    }

    public final MemberQuitChatRoomNotify clearAll()
    {
      clearRoom();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires the room and its completeness, exactly as the join notify does.
     */
    public final boolean isComplete()
    {
      if (!this.hasRoom)
        return false;
      return getRoom().isComplete();
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasRoom())
        output.writeMessage(1, getRoom());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * Counts only the room field, sized as tag, length varint and body.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasRoom())
        i = 0 + CodedOutputStreamMicro.computeMessageSize(1, getRoom());
      this.cachedSize = i;
      return i;
    }

    public MemberQuitChatRoomNotify mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 10 is field 1 with wire type 2, read into a fresh ChatRoom.
        case 10:
          ChatRoomProto.ChatRoom chatRoom = new ChatRoomProto.ChatRoom();
          input.readMessage(chatRoom);
          setRoom(chatRoom);
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static MemberQuitChatRoomNotify parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((MemberQuitChatRoomNotify)new MemberQuitChatRoomNotify().mergeFrom(data));
    }

    public static MemberQuitChatRoomNotify parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new MemberQuitChatRoomNotify().mergeFromStream(input);
    }
  }

  /**
   * A chat message with a required id, an optional sender CRUser, content bytes and several
   * numeric attributes. ChatRoomDownToUser nests it as field 13.
   */
  public static final class ChatRoomNewMsg extends MessageMicro
  {
    public static final int MSG_ID_FIELD_NUMBER = 1;
    private boolean hasMsgId;
    private ByteStringMicro msgId = ByteStringMicro.EMPTY;
    public static final int SENDER_FIELD_NUMBER = 2;
    private boolean hasSender;
    private ChatRoomProto.CRUser sender = null;
    public static final int MSG_TYPE_FIELD_NUMBER = 3;
    private boolean hasMsgType;
    private int msgType = 0;
    public static final int CONTENT_FIELD_NUMBER = 4;
    private boolean hasContent;
    private ByteStringMicro content = ByteStringMicro.EMPTY;
    public static final int STATUS_FIELD_NUMBER = 5;
    private boolean hasStatus;
    private int status = 0;
    public static final int LEVEL_FIELD_NUMBER = 6;
    private boolean hasLevel;
    private int level = 0;
    public static final int FLAGS_FIELD_NUMBER = 7;
    private boolean hasFlags;
    /**
     * Held as a Java int but written as uint32, so the bits are treated as unsigned. For example,
     * -1 encodes in five bytes here, against ten under int32.
     */
    private int flags = 0;
    public static final int CATEGORY_FIELD_NUMBER = 8;
    private boolean hasCategory;
    private int category = 0;
    public static final int TIMESTAMP_FIELD_NUMBER = 9;
    private boolean hasTimestamp;
    /**
     * Written as an unsigned 64-bit varint from a Java long.
     */
    private long timestamp = 0L;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getMsgId()
    {
      return this.msgId;
    }

    public boolean hasMsgId()
    {
      return this.hasMsgId;
    }

    public ChatRoomNewMsg setMsgId(ByteStringMicro value)
    {
      this.hasMsgId = true;
      this.msgId = value;
      return this;
    }

    public ChatRoomNewMsg clearMsgId()
    {
      this.hasMsgId = false;
      this.msgId = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean hasSender()
    {
      return this.hasSender;
    }

    public CRUser getSender()
    {
      return this.sender;
    }

    /**
     * Rejects null, so a present sender can always be written and checked.
     */
    public ChatRoomNewMsg setSender(CRUser user)
    {
      if (user == null)
        throw new NullPointerException();
      this.hasSender = true;
      this.sender = user;
      return this;
    }

    public ChatRoomNewMsg clearSender()
    {
      this.hasSender = false;
      this.sender = null;
      return this;
    }

    public int getMsgType()
    {
      return this.msgType;
    }

    public boolean hasMsgType()
    {
      return this.hasMsgType;
    }

    public ChatRoomNewMsg setMsgType(int value)
    {
      this.hasMsgType = true;
      this.msgType = value;
      return this;
    }

    public ChatRoomNewMsg clearMsgType()
    {
      this.hasMsgType = false;
      this.msgType = 0;
      return this;
    }

    public ByteStringMicro getContent()
    {
      return this.content;
    }

    public boolean hasContent()
    {
      return this.hasContent;
    }

    public ChatRoomNewMsg setContent(ByteStringMicro value)
    {
      this.hasContent = true;
      this.content = value;
      return this;
    }

    public ChatRoomNewMsg clearContent()
    {
      this.hasContent = false;
      this.content = ByteStringMicro.EMPTY;
      return this;
    }

    public int getStatus()
    {
      return this.status;
    }

    public boolean hasStatus()
    {
      return this.hasStatus;
    }

    public ChatRoomNewMsg setStatus(int value)
    {
      this.hasStatus = true;
      this.status = value;
      return this;
    }

    public ChatRoomNewMsg clearStatus()
    {
      this.hasStatus = false;
      this.status = 0;
      return this;
    }

    public int getLevel()
    {
      return this.level;
    }

    public boolean hasLevel()
    {
      return this.hasLevel;
    }

    public ChatRoomNewMsg setLevel(int value)
    {
      this.hasLevel = true;
      this.level = value;
      return this;
    }

    public ChatRoomNewMsg clearLevel()
    {
      this.hasLevel = false;
      this.level = 0;
      return this;
    }

    public int getFlags()
    {
      return this.flags;
    }

    public boolean hasFlags()
    {
      return this.hasFlags;
    }

    public ChatRoomNewMsg setFlags(int value)
    {
      this.hasFlags = true;
      this.flags = value;
      return this;
    }

    public ChatRoomNewMsg clearFlags()
    {
      this.hasFlags = false;
      this.flags = 0;
      return this;
    }

    public int getCategory()
    {
      return this.category;
    }

    public boolean hasCategory()
    {
      return this.hasCategory;
    }

    public ChatRoomNewMsg setCategory(int value)
    {
      this.hasCategory = true;
      this.category = value;
      return this;
    }

    public ChatRoomNewMsg clearCategory()
    {
      this.hasCategory = false;
      this.category = 0;
      return this;
    }

    public long getTimestamp()
    {
      return this.timestamp;
    }

    public boolean hasTimestamp()
    {
      return this.hasTimestamp;
    }

    public ChatRoomNewMsg setTimestamp(long value)
    {
      this.hasTimestamp = true;
      this.timestamp = value;
      return this;
    }

    public ChatRoomNewMsg clearTimestamp()
    {
      this.hasTimestamp = false;
      this.timestamp = 0L;
      return this;
    }

    /**
     * Clears all nine fields and invalidates the cached size.
     */
    public final ChatRoomNewMsg clearAll()
    {
      clearMsgId();
      clearSender();
      clearMsgType();
      clearContent();
      clearStatus();
      clearLevel();
      clearFlags();
      clearCategory();
      clearTimestamp();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires msgId. A present sender must be complete, meaning every one of its pairs has a key.
     */
    public final boolean isComplete()
    {
      if (!this.hasMsgId)
        return false;
      if (!hasSender())
        return true;
      return getSender().isComplete();
    }

    /**
     * msgType, status and level use int32 encoding, while flags and category use uint32. Keep each
     * field's encoding identical in writeTo, getSerializedSize and the parse case, or the length
     * prefixes will not match.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasMsgId())
        output.writeBytes(1, getMsgId());
      if (hasSender())
        output.writeMessage(2, getSender());
      if (hasMsgType())
        output.writeInt32(3, getMsgType());
      if (hasContent())
        output.writeBytes(4, getContent());
      if (hasStatus())
        output.writeInt32(5, getStatus());
      if (hasLevel())
        output.writeInt32(6, getLevel());
      if (hasFlags())
        output.writeUInt32(7, getFlags());
      if (hasCategory())
        output.writeUInt32(8, getCategory());
      if (hasTimestamp())
        output.writeUInt64(9, getTimestamp());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For a 16-byte msgId (18), msgType 1 (2), 20 bytes of content (22) and timestamp 200 (1 tag +
     * 2 varint bytes = 3), the total is 45.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasMsgId())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getMsgId());
      if (hasSender())
        i += CodedOutputStreamMicro.computeMessageSize(2, getSender());
      if (hasMsgType())
        i += CodedOutputStreamMicro.computeInt32Size(3, getMsgType());
      if (hasContent())
        i += CodedOutputStreamMicro.computeBytesSize(4, getContent());
      if (hasStatus())
        i += CodedOutputStreamMicro.computeInt32Size(5, getStatus());
      if (hasLevel())
        i += CodedOutputStreamMicro.computeInt32Size(6, getLevel());
      if (hasFlags())
        i += CodedOutputStreamMicro.computeUInt32Size(7, getFlags());
      if (hasCategory())
        i += CodedOutputStreamMicro.computeUInt32Size(8, getCategory());
      if (hasTimestamp())
        i += CodedOutputStreamMicro.computeUInt64Size(9, getTimestamp());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tags 10 and 18 as bytes and the sender, 24, 40 and 48 as int32, 56 and 64 as uint32
     * and 72 as uint64. Each is field number times eight plus its wire type.
     */
    public ChatRoomNewMsg mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setMsgId(input.readBytes());
          break;
        // 18 is field 2 with wire type 2. A fresh CRUser replaces any earlier sender.
        case 18:
          ChatRoomProto.CRUser user = new ChatRoomProto.CRUser();
          input.readMessage(user);
          setSender(user);
          break;
        case 24:
          setMsgType(input.readInt32());
          break;
        case 34:
          setContent(input.readBytes());
          break;
        case 40:
          setStatus(input.readInt32());
          break;
        case 48:
          setLevel(input.readInt32());
          break;
        // 56 is field 7 shifted left by three with wire type 0. readUInt32 returns the raw 32 bits
        // as a Java int.
        case 56:
          setFlags(input.readUInt32());
          break;
        case 64:
          setCategory(input.readUInt32());
          break;
        case 72:
          setTimestamp(input.readUInt64());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoomNewMsg parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoomNewMsg)new ChatRoomNewMsg().mergeFrom(data));
    }

    public static ChatRoomNewMsg parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoomNewMsg().mergeFromStream(input);
    }
  }

  /**
   * A subscribe request with required data bytes and an optional boolean flag that defaults to
   * false. ChatRoomUpToServer nests it as field 14.
   */
  public static final class SubscribeRequest extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int FLAG_FIELD_NUMBER = 2;
    private boolean hasFlag;
    private boolean flag = false;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public SubscribeRequest setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public SubscribeRequest clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean getFlag()
    {
      return this.flag;
    }

    public boolean hasFlag()
    {
      return this.hasFlag;
    }

    public SubscribeRequest setFlag(boolean value)
    {
      this.hasFlag = true;
      this.flag = value;
      return this;
    }

    public SubscribeRequest clearFlag()
    {
      this.hasFlag = false;
      this.flag = false;
      return this;
    }

    public final SubscribeRequest clearAll()
    {
      clearData();
      clearFlag();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Complete exactly when data has been set.
     */
    public final boolean isComplete()
    {
      return this.hasData;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasFlag())
        output.writeBool(2, getFlag());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For 10 bytes of data (12) and a set flag (2), the total is 14.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasFlag())
        i += CodedOutputStreamMicro.computeBoolSize(2, getFlag());
      this.cachedSize = i;
      return i;
    }

    public SubscribeRequest mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        // 16 is field 2 with wire type 0, read as a bool varint.
        case 16:
          setFlag(input.readBool());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static SubscribeRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((SubscribeRequest)new SubscribeRequest().mergeFrom(data));
    }

    public static SubscribeRequest parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new SubscribeRequest().mergeFromStream(input);
    }
  }

  /**
   * The reply to a subscribe request, with the same two fields and rules as SubscribeRequest.
   * ChatRoomDownToUser nests it as field 18.
   */
  public static final class SubscribeResponse extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int FLAG_FIELD_NUMBER = 2;
    private boolean hasFlag;
    private boolean flag = false;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public SubscribeResponse setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public SubscribeResponse clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean getFlag()
    {
      return this.flag;
    }

    public boolean hasFlag()
    {
      return this.hasFlag;
    }

    public SubscribeResponse setFlag(boolean value)
    {
      this.hasFlag = true;
      this.flag = value;
      return this;
    }

    public SubscribeResponse clearFlag()
    {
      this.hasFlag = false;
      this.flag = false;
      return this;
    }

    public final SubscribeResponse clearAll()
    {
      clearData();
      clearFlag();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Complete exactly when data has been set.
     */
    public final boolean isComplete()
    {
      return this.hasData;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasFlag())
        output.writeBool(2, getFlag());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * Data costs a tag, a length varint and its bytes, and a set flag adds two bytes.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasFlag())
        i += CodedOutputStreamMicro.computeBoolSize(2, getFlag());
      this.cachedSize = i;
      return i;
    }

    public SubscribeResponse mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        // 16 is field 2 with wire type 0, read as a bool varint.
        case 16:
          setFlag(input.readBool());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static SubscribeResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((SubscribeResponse)new SubscribeResponse().mergeFrom(data));
    }

    public static SubscribeResponse parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new SubscribeResponse().mergeFromStream(input);
    }
  }

  /**
   * The server-to-client envelope. It holds a required result code and sequence, optional nested
   * responses and notifies at fields 4, 5, 6, 13, 16, 17 and 18, raw data at field 100 and a
   * repeated ChatRoomMNotify list at field 200. The field numbers are not contiguous, so parse
   * cases must be computed from each number.
   */
  public static final class ChatRoomDownToUser extends MessageMicro
  {
    public static final int RESULT_CODE_FIELD_NUMBER = 1;
    private boolean hasResultCode;
    private int resultCode = 0;
    public static final int SEQUENCE_FIELD_NUMBER = 2;
    private boolean hasSequence;
    /**
     * Held as a Java int but written and read as uint32, unlike ApplyJoinChatRoomRequest's int32
     * sequence.
     */
    private int sequence = 0;
    public static final int DETAIL_FIELD_NUMBER = 4;
    private boolean hasDetail;
    private ChatRoomProto.GetChatRoomDetailResponse detail = null;
    public static final int JOIN_RESPONSE_FIELD_NUMBER = 5;
    private boolean hasJoinResponse;
    private ChatRoomProto.ApplyJoinChatRoomResponse joinResponse = null;
    public static final int QUIT_RESPONSE_FIELD_NUMBER = 6;
    private boolean hasQuitResponse;
    private ChatRoomProto.QuitChatRoomResponse quitResponse = null;
    public static final int NEW_MSG_FIELD_NUMBER = 13;
    private boolean hasNewMsg;
    private ChatRoomProto.ChatRoomNewMsg newMsg = null;
    public static final int MEMBER_JOIN_FIELD_NUMBER = 16;
    private boolean hasMemberJoin;
    private ChatRoomProto.MemberJoinChatRoomNotify memberJoin = null;
    public static final int MEMBER_QUIT_FIELD_NUMBER = 17;
    private boolean hasMemberQuit;
    private ChatRoomProto.MemberQuitChatRoomNotify memberQuit = null;
    public static final int SUBSCRIBE_FIELD_NUMBER = 18;
    private boolean hasSubscribe;
    private ChatRoomProto.SubscribeResponse subscribe = null;
    public static final int DATA_FIELD_NUMBER = 100;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int NOTIFY_FIELD_NUMBER = 200;
    /**
     * A repeated list under field 200. Like the other lists, it starts as the shared empty list
     * and is replaced by an ArrayList on the first addNotify.
     */
    private List<ChatRoomProto.ChatRoomMNotify> notifies = Collections.emptyList();
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public int getResultCode()
    {
      return this.resultCode;
    }

    public boolean hasResultCode()
    {
      return this.hasResultCode;
    }

    public ChatRoomDownToUser setResultCode(int value)
    {
      this.hasResultCode = true;
      this.resultCode = value;
      return this;
    }

    public ChatRoomDownToUser clearResultCode()
    {
      this.hasResultCode = false;
      this.resultCode = 0;
      return this;
    }

    public int getSequence()
    {
      return this.sequence;
    }

    public boolean hasSequence()
    {
      return this.hasSequence;
    }

    public ChatRoomDownToUser setSequence(int value)
    {
      this.hasSequence = true;
      this.sequence = value;
      return this;
    }

    public ChatRoomDownToUser clearSequence()
    {
      this.hasSequence = false;
      this.sequence = 0;
      return this;
    }

    public boolean hasDetail()
    {
      return this.hasDetail;
    }

    public GetChatRoomDetailResponse getDetail()
    {
      return this.detail;
    }

    public ChatRoomDownToUser setDetail(GetChatRoomDetailResponse response)
    {
      if (response == null)
        throw new NullPointerException();
      this.hasDetail = true;
      this.detail = response;
      return this;
    }

    public ChatRoomDownToUser clearDetail()
    {
      this.hasDetail = false;
      this.detail = null;
      return this;
    }

    public boolean hasJoinResponse()
    {
      return this.hasJoinResponse;
    }

    public ApplyJoinChatRoomResponse getJoinResponse()
    {
      return this.joinResponse;
    }

    public ChatRoomDownToUser setJoinResponse(ApplyJoinChatRoomResponse response)
    {
      if (response == null)
        throw new NullPointerException();
      this.hasJoinResponse = true;
      this.joinResponse = response;
      return this;
    }

    public ChatRoomDownToUser clearJoinResponse()
    {
      this.hasJoinResponse = false;
      this.joinResponse = null;
      return this;
    }

    public boolean hasQuitResponse()
    {
      return this.hasQuitResponse;
    }

    public QuitChatRoomResponse getQuitResponse()
    {
      return this.quitResponse;
    }

    public ChatRoomDownToUser setQuitResponse(QuitChatRoomResponse response)
    {
      if (response == null)
        throw new NullPointerException();
      this.hasQuitResponse = true;
      this.quitResponse = response;
      return this;
    }

    public ChatRoomDownToUser clearQuitResponse()
    {
      this.hasQuitResponse = false;
      this.quitResponse = null;
      return this;
    }

    public boolean hasNewMsg()
    {
      return this.hasNewMsg;
    }

    public ChatRoomNewMsg getNewMsg()
    {
      return this.newMsg;
    }

    public ChatRoomDownToUser setNewMsg(ChatRoomNewMsg msg)
    {
      if (msg == null)
        throw new NullPointerException();
      this.hasNewMsg = true;
      this.newMsg = msg;
      return this;
    }

    public ChatRoomDownToUser clearNewMsg()
    {
      this.hasNewMsg = false;
      this.newMsg = null;
      return this;
    }

    public boolean hasMemberJoin()
    {
      return this.hasMemberJoin;
    }

    public MemberJoinChatRoomNotify getMemberJoin()
    {
      return this.memberJoin;
    }

    public ChatRoomDownToUser setMemberJoin(MemberJoinChatRoomNotify notify)
    {
      if (notify == null)
        throw new NullPointerException();
      this.hasMemberJoin = true;
      this.memberJoin = notify;
      return this;
    }

    public ChatRoomDownToUser clearMemberJoin()
    {
      this.hasMemberJoin = false;
      this.memberJoin = null;
      return this;
    }

    public boolean hasMemberQuit()
    {
      return this.hasMemberQuit;
    }

    public MemberQuitChatRoomNotify getMemberQuit()
    {
      return this.memberQuit;
    }

    public ChatRoomDownToUser setMemberQuit(MemberQuitChatRoomNotify notify)
    {
      if (notify == null)
        throw new NullPointerException();
      this.hasMemberQuit = true;
      this.memberQuit = notify;
      return this;
    }

    public ChatRoomDownToUser clearMemberQuit()
    {
      this.hasMemberQuit = false;
      this.memberQuit = null;
      return this;
    }

    public boolean hasSubscribe()
    {
      return this.hasSubscribe;
    }

    public SubscribeResponse getSubscribe()
    {
      return this.subscribe;
    }

    public ChatRoomDownToUser setSubscribe(SubscribeResponse response)
    {
      if (response == null)
        throw new NullPointerException();
      this.hasSubscribe = true;
      this.subscribe = response;
      return this;
    }

    public ChatRoomDownToUser clearSubscribe()
    {
      this.hasSubscribe = false;
      this.subscribe = null;
      return this;
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public ChatRoomDownToUser setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public ChatRoomDownToUser clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public List<ChatRoomProto.ChatRoomMNotify> getNotifyList()
    {
      return this.notifies;
    }

    public int getNotifyCount()
    {
      return this.notifies.size();
    }

    public ChatRoomMNotify getNotify(int index)
    {
      return this.notifies.get(index);
    }

    public ChatRoomDownToUser setNotify(int index, ChatRoomMNotify notify)
    {
      if (notify == null)
        throw new NullPointerException();
      this.notifies.set(index, notify);
      return this;
    }

    /**
     * Rejects null, then starts a fresh ArrayList when the list is empty, and appends in wire
     * order.
     */
    public ChatRoomDownToUser addNotify(ChatRoomMNotify notify)
    {
      if (notify == null)
        throw new NullPointerException();
      if (this.notifies.isEmpty())
        this.notifies = new ArrayList<>();
      this.notifies.add(notify);
      return this;
    }

    public ChatRoomDownToUser clearNotifies()
    {
      this.notifies = Collections.emptyList();
      return this;
    }

    /**
     * Clears all eleven fields, including the notify list, and invalidates the cached size.
     */
    public final ChatRoomDownToUser clearAll()
    {
      clearResultCode();
      clearSequence();
      clearDetail();
      clearJoinResponse();
      clearQuitResponse();
      clearNewMsg();
      clearMemberJoin();
      clearMemberQuit();
      clearSubscribe();
      clearData();
      clearNotifies();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires resultCode and sequence, then checks each present nested message and every notify.
     * For example, a notify without payload makes the envelope incomplete even when every other
     * part is valid.
     */
    public final boolean isComplete()
    {
      if (!this.hasResultCode)
        return false;
      if (!this.hasSequence)
        return false;
      if ((hasDetail()) && (!getDetail().isComplete()))
        return false;
      if ((hasJoinResponse()) && (!getJoinResponse().isComplete()))
        return false;
      if ((hasQuitResponse()) && (!getQuitResponse().isComplete()))
        return false;
      if ((hasNewMsg()) && (!getNewMsg().isComplete()))
        return false;
      if ((hasMemberJoin()) && (!getMemberJoin().isComplete()))
        return false;
      if ((hasMemberQuit()) && (!getMemberQuit().isComplete()))
        return false;
      if ((hasSubscribe()) && (!getSubscribe().isComplete()))
        return false;
      for (ChatRoomProto.ChatRoomMNotify notify : getNotifyList())
        if (!notify.isComplete())
          return false;
      return true;
    }

    /**
     * Any number of the nested messages can be written in one envelope, since nothing here makes
     * them exclusive. Each is preceded by its cached size as a length prefix.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasResultCode())
        output.writeInt32(1, getResultCode());
      if (hasSequence())
        output.writeUInt32(2, getSequence());
      if (hasDetail())
        output.writeMessage(4, getDetail());
      if (hasJoinResponse())
        output.writeMessage(5, getJoinResponse());
      if (hasQuitResponse())
        output.writeMessage(6, getQuitResponse());
      if (hasNewMsg())
        output.writeMessage(13, getNewMsg());
      // Field 16 is the first whose key needs two bytes: 16 times 8 plus 2 is 130, which is above
      // the one-byte varint limit of 127.
      if (hasMemberJoin())
        output.writeMessage(16, getMemberJoin());
      if (hasMemberQuit())
        output.writeMessage(17, getMemberQuit());
      if (hasSubscribe())
        output.writeMessage(18, getSubscribe());
      if (hasData())
        output.writeBytes(100, getData());
      for (ChatRoomProto.ChatRoomMNotify notify : getNotifyList())
        output.writeMessage(200, notify);
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For resultCode 0 (2), sequence 7 (2) and 5 bytes of data at field 100 (a 2-byte key 802 + 1
     * length + 5 = 8), the total is 12.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasResultCode())
        i = 0 + CodedOutputStreamMicro.computeInt32Size(1, getResultCode());
      if (hasSequence())
        i += CodedOutputStreamMicro.computeUInt32Size(2, getSequence());
      if (hasDetail())
        i += CodedOutputStreamMicro.computeMessageSize(4, getDetail());
      if (hasJoinResponse())
        i += CodedOutputStreamMicro.computeMessageSize(5, getJoinResponse());
      if (hasQuitResponse())
        i += CodedOutputStreamMicro.computeMessageSize(6, getQuitResponse());
      if (hasNewMsg())
        i += CodedOutputStreamMicro.computeMessageSize(13, getNewMsg());
      if (hasMemberJoin())
        i += CodedOutputStreamMicro.computeMessageSize(16, getMemberJoin());
      if (hasMemberQuit())
        i += CodedOutputStreamMicro.computeMessageSize(17, getMemberQuit());
      if (hasSubscribe())
        i += CodedOutputStreamMicro.computeMessageSize(18, getSubscribe());
      if (hasData())
        i += CodedOutputStreamMicro.computeBytesSize(100, getData());
      for (ChatRoomProto.ChatRoomMNotify notify : getNotifyList())
        i += CodedOutputStreamMicro.computeMessageSize(200, notify);
      this.cachedSize = i;
      return i;
    }

    /**
     * Dispatches tags for every field. Nested messages are freshly parsed, and each one replaces
     * any earlier value, except the notifies, which are appended.
     */
    public ChatRoomDownToUser mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        // 8 is field 1 with wire type 0 (the int32 result code). 16 is field 2, read as uint32.
        case 8:
          setResultCode(input.readInt32());
          break;
        case 16:
          setSequence(input.readUInt32());
          break;
        case 34:
          GetChatRoomDetailResponse detailResponse = new GetChatRoomDetailResponse();
          input.readMessage(detailResponse);
          setDetail(detailResponse);
          break;
        case 42:
          ApplyJoinChatRoomResponse applyJoinResponse = new ApplyJoinChatRoomResponse();
          input.readMessage(applyJoinResponse);
          setJoinResponse(applyJoinResponse);
          break;
        case 50:
          QuitChatRoomResponse quitChatRoomResponse = new QuitChatRoomResponse();
          input.readMessage(quitChatRoomResponse);
          setQuitResponse(quitChatRoomResponse);
          break;
        // 106 is field 13 shifted left by three (104), ORed with wire type 2.
        case 106:
          ChatRoomNewMsg msg = new ChatRoomNewMsg();
          input.readMessage(msg);
          setNewMsg(msg);
          break;
        // 130 is field 16 times 8 plus 2. readTag returns the whole decoded varint, so a two-byte
        // key compares directly against this label.
        case 130:
          MemberJoinChatRoomNotify joinNotify = new MemberJoinChatRoomNotify();
          input.readMessage(joinNotify);
          setMemberJoin(joinNotify);
          break;
        case 138:
          MemberQuitChatRoomNotify quitNotify = new MemberQuitChatRoomNotify();
          input.readMessage(quitNotify);
          setMemberQuit(quitNotify);
          break;
        case 146:
          SubscribeResponse subscribeResponse = new SubscribeResponse();
          input.readMessage(subscribeResponse);
          setSubscribe(subscribeResponse);
          break;
        // 802 is field 100 times 8 plus 2, a two-byte key on the wire.
        case 802:
          setData(input.readBytes());
          break;
        // 1602 is field 200 times 8 plus 2. Each occurrence appends one notify.
        case 1602:
          ChatRoomMNotify notify = new ChatRoomMNotify();
          input.readMessage(notify);
          addNotify(notify);
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoomDownToUser parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoomDownToUser)new ChatRoomDownToUser().mergeFrom(data));
    }

    public static ChatRoomDownToUser parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoomDownToUser().mergeFromStream(input);
    }
  }

  /**
   * The client-to-server envelope. It holds a required uint32 version plus optional detail, join,
   * quit and subscribe requests at fields 3, 4, 5 and 14. ChatRoomPacket nests it as field 2.
   */
  public static final class ChatRoomUpToServer extends MessageMicro
  {
    public static final int VERSION_FIELD_NUMBER = 1;
    private boolean hasVersion;
    private int version = 0;
    public static final int DETAIL_REQUEST_FIELD_NUMBER = 3;
    private boolean hasDetailRequest;
    private ChatRoomProto.GetChatRoomDetailRequest detailRequest = null;
    public static final int JOIN_REQUEST_FIELD_NUMBER = 4;
    private boolean hasJoinRequest;
    private ChatRoomProto.ApplyJoinChatRoomRequest joinRequest = null;
    public static final int QUIT_REQUEST_FIELD_NUMBER = 5;
    private boolean hasQuitRequest;
    private ChatRoomProto.QuitChatRoomRequest quitRequest = null;
    public static final int SUBSCRIBE_REQUEST_FIELD_NUMBER = 14;
    private boolean hasSubscribeRequest;
    private ChatRoomProto.SubscribeRequest subscribeRequest = null;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public int getVersion()
    {
      return this.version;
    }

    public boolean hasVersion()
    {
      return this.hasVersion;
    }

    public ChatRoomUpToServer setVersion(int value)
    {
      this.hasVersion = true;
      this.version = value;
      return this;
    }

    public ChatRoomUpToServer clearVersion()
    {
      this.hasVersion = false;
      this.version = 0;
      return this;
    }

    public boolean hasDetailRequest()
    {
      return this.hasDetailRequest;
    }

    public GetChatRoomDetailRequest getDetailRequest()
    {
      return this.detailRequest;
    }

    public ChatRoomUpToServer setDetailRequest(GetChatRoomDetailRequest request)
    {
      if (request == null)
        throw new NullPointerException();
      this.hasDetailRequest = true;
      this.detailRequest = request;
      return this;
    }

    public ChatRoomUpToServer clearDetailRequest()
    {
      this.hasDetailRequest = false;
      this.detailRequest = null;
      return this;
    }

    public boolean hasJoinRequest()
    {
      return this.hasJoinRequest;
    }

    public ApplyJoinChatRoomRequest getJoinRequest()
    {
      return this.joinRequest;
    }

    public ChatRoomUpToServer setJoinRequest(ApplyJoinChatRoomRequest request)
    {
      if (request == null)
        throw new NullPointerException();
      this.hasJoinRequest = true;
      this.joinRequest = request;
      return this;
    }

    public ChatRoomUpToServer clearJoinRequest()
    {
      this.hasJoinRequest = false;
      this.joinRequest = null;
      return this;
    }

    public boolean hasQuitRequest()
    {
      return this.hasQuitRequest;
    }

    public QuitChatRoomRequest getQuitRequest()
    {
      return this.quitRequest;
    }

    public ChatRoomUpToServer setQuitRequest(QuitChatRoomRequest request)
    {
      if (request == null)
        throw new NullPointerException();
      this.hasQuitRequest = true;
      this.quitRequest = request;
      return this;
    }

    public ChatRoomUpToServer clearQuitRequest()
    {
      this.hasQuitRequest = false;
      this.quitRequest = null;
      return this;
    }

    public boolean hasSubscribeRequest()
    {
      return this.hasSubscribeRequest;
    }

    public SubscribeRequest getSubscribeRequest()
    {
      return this.subscribeRequest;
    }

    public ChatRoomUpToServer setSubscribeRequest(SubscribeRequest request)
    {
      if (request == null)
        throw new NullPointerException();
      this.hasSubscribeRequest = true;
      this.subscribeRequest = request;
      return this;
    }

    public ChatRoomUpToServer clearSubscribeRequest()
    {
      this.hasSubscribeRequest = false;
      this.subscribeRequest = null;
      return this;
    }

    public final ChatRoomUpToServer clearAll()
    {
      clearVersion();
      clearDetailRequest();
      clearJoinRequest();
      clearQuitRequest();
      clearSubscribeRequest();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires version. Each present request must pass its own check, where every request type
     * except quit's room requires its data field.
     */
    public final boolean isComplete()
    {
      if (!this.hasVersion)
        return false;
      if ((hasDetailRequest()) && (!getDetailRequest().isComplete()))
        return false;
      if ((hasJoinRequest()) && (!getJoinRequest().isComplete()))
        return false;
      if ((hasQuitRequest()) && (!getQuitRequest().isComplete()))
        return false;
      if ((hasSubscribeRequest()) && (!getSubscribeRequest().isComplete()))
        return false;
      return true;
    }

    /**
     * Version is written as uint32 before the nested requests, each of which is a length-prefixed
     * message.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasVersion())
        output.writeUInt32(1, getVersion());
      if (hasDetailRequest())
        output.writeMessage(3, getDetailRequest());
      if (hasJoinRequest())
        output.writeMessage(4, getJoinRequest());
      if (hasQuitRequest())
        output.writeMessage(5, getQuitRequest());
      if (hasSubscribeRequest())
        output.writeMessage(14, getSubscribeRequest());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For version 1 (2 bytes) and a detail request whose body is 10 bytes (1 tag + 1 length + 10 =
     * 12), the total is 14.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasVersion())
        i = 0 + CodedOutputStreamMicro.computeUInt32Size(1, getVersion());
      if (hasDetailRequest())
        i += CodedOutputStreamMicro.computeMessageSize(3, getDetailRequest());
      if (hasJoinRequest())
        i += CodedOutputStreamMicro.computeMessageSize(4, getJoinRequest());
      if (hasQuitRequest())
        i += CodedOutputStreamMicro.computeMessageSize(5, getQuitRequest());
      if (hasSubscribeRequest())
        i += CodedOutputStreamMicro.computeMessageSize(14, getSubscribeRequest());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tag 8 as version and tags 26, 34, 42 and 114 as fields 3, 4, 5 and 14 with wire type
     * 2. Each request is parsed fresh and replaces any earlier one.
     */
    public ChatRoomUpToServer mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 8:
          setVersion(input.readUInt32());
          break;
        case 26:
          GetChatRoomDetailRequest detailReq = new GetChatRoomDetailRequest();
          input.readMessage(detailReq);
          setDetailRequest(detailReq);
          break;
        case 34:
          ApplyJoinChatRoomRequest joinReq = new ApplyJoinChatRoomRequest();
          input.readMessage(joinReq);
          setJoinRequest(joinReq);
          break;
        case 42:
          QuitChatRoomRequest quitReq = new QuitChatRoomRequest();
          input.readMessage(quitReq);
          setQuitRequest(quitReq);
          break;
        // 114 is field 14 shifted left by three (112), ORed with wire type 2, which still fits in
        // a one-byte key.
        case 114:
          SubscribeRequest subscribeReq = new SubscribeRequest();
          input.readMessage(subscribeReq);
          setSubscribeRequest(subscribeReq);
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoomUpToServer parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoomUpToServer)new ChatRoomUpToServer().mergeFrom(data));
    }

    public static ChatRoomUpToServer parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoomUpToServer().mergeFromStream(input);
    }
  }

  /**
   * The outermost message. It holds required data bytes, an optional up-to-server or down-to-user
   * envelope, a text string, a uint64 timestamp and a uint32 counter.
   */
  public static final class ChatRoomPacket extends MessageMicro
  {
    public static final int DATA_FIELD_NUMBER = 1;
    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;
    public static final int UP_TO_SERVER_FIELD_NUMBER = 2;
    private boolean hasUpToServer;
    /**
     * Either envelope, or both, may be set, because the setters do not clear one another.
     */
    private ChatRoomProto.ChatRoomUpToServer upToServer = null;
    public static final int DOWN_TO_USER_FIELD_NUMBER = 3;
    private boolean hasDownToUser;
    private ChatRoomProto.ChatRoomDownToUser downToUser = null;
    public static final int TEXT_FIELD_NUMBER = 4;
    private boolean hasText;
    private String text = "";
    public static final int TIMESTAMP_FIELD_NUMBER = 5;
    private boolean hasTimestamp;
    private long timestamp = 0L;
    public static final int COUNTER_FIELD_NUMBER = 6;
    private boolean hasCounter;
    private int counter = 0;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public ByteStringMicro getData()
    {
      return this.data;
    }

    public boolean hasData()
    {
      return this.hasData;
    }

    public ChatRoomPacket setData(ByteStringMicro value)
    {
      this.hasData = true;
      this.data = value;
      return this;
    }

    public ChatRoomPacket clearData()
    {
      this.hasData = false;
      this.data = ByteStringMicro.EMPTY;
      return this;
    }

    public boolean hasUpToServer()
    {
      return this.hasUpToServer;
    }

    public ChatRoomUpToServer getUpToServer()
    {
      return this.upToServer;
    }

    public ChatRoomPacket setUpToServer(ChatRoomUpToServer message)
    {
      if (message == null)
        throw new NullPointerException();
      this.hasUpToServer = true;
      this.upToServer = message;
      return this;
    }

    public ChatRoomPacket clearUpToServer()
    {
      this.hasUpToServer = false;
      this.upToServer = null;
      return this;
    }

    public boolean hasDownToUser()
    {
      return this.hasDownToUser;
    }

    public ChatRoomDownToUser getDownToUser()
    {
      return this.downToUser;
    }

    public ChatRoomPacket setDownToUser(ChatRoomDownToUser message)
    {
      if (message == null)
        throw new NullPointerException();
      this.hasDownToUser = true;
      this.downToUser = message;
      return this;
    }

    public ChatRoomPacket clearDownToUser()
    {
      this.hasDownToUser = false;
      this.downToUser = null;
      return this;
    }

    public String getText()
    {
      return this.text;
    }

    public boolean hasText()
    {
      return this.hasText;
    }

    public ChatRoomPacket setText(String value)
    {
      this.hasText = true;
      this.text = value;
      return this;
    }

    public ChatRoomPacket clearText()
    {
      this.hasText = false;
      this.text = "";
      return this;
    }

    public long getTimestamp()
    {
      return this.timestamp;
    }

    public boolean hasTimestamp()
    {
      return this.hasTimestamp;
    }

    public ChatRoomPacket setTimestamp(long value)
    {
      this.hasTimestamp = true;
      this.timestamp = value;
      return this;
    }

    public ChatRoomPacket clearTimestamp()
    {
      this.hasTimestamp = false;
      this.timestamp = 0L;
      return this;
    }

    public int getCounter()
    {
      return this.counter;
    }

    public boolean hasCounter()
    {
      return this.hasCounter;
    }

    public ChatRoomPacket setCounter(int value)
    {
      this.hasCounter = true;
      this.counter = value;
      return this;
    }

    public ChatRoomPacket clearCounter()
    {
      this.hasCounter = false;
      this.counter = 0;
      return this;
    }

    /**
     * Clears both envelopes and the scalar fields, then invalidates the cached size.
     */
    public final ChatRoomPacket clearAll()
    {
      clearData();
      clearUpToServer();
      clearDownToUser();
      clearText();
      clearTimestamp();
      clearCounter();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Requires data, then recursively checks whichever envelopes are present, so one call
     * validates the whole nested tree down to each CRPair key.
     */
    public final boolean isComplete()
    {
      if (!this.hasData)
        return false;
      if ((hasUpToServer()) && (!getUpToServer().isComplete()))
        return false;
      if ((hasDownToUser()) && (!getDownToUser().isComplete()))
        return false;
      return true;
    }

    /**
     * Call getSerializedSize on this packet first after the last change. It recomputes every
     * nested cached size that writeMessage reads for the length prefixes here.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasData())
        output.writeBytes(1, getData());
      if (hasUpToServer())
        output.writeMessage(2, getUpToServer());
      if (hasDownToUser())
        output.writeMessage(3, getDownToUser());
      if (hasText())
        output.writeString(4, getText());
      if (hasTimestamp())
        output.writeUInt64(5, getTimestamp());
      if (hasCounter())
        output.writeUInt32(6, getCounter());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For 2 bytes of data (4), text "hi" (4), timestamp 1 (2) and counter 300 (1 tag + 2 varint
     * bytes = 3), the total is 13 before any envelope.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasData())
        i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getData());
      if (hasUpToServer())
        i += CodedOutputStreamMicro.computeMessageSize(2, getUpToServer());
      if (hasDownToUser())
        i += CodedOutputStreamMicro.computeMessageSize(3, getDownToUser());
      if (hasText())
        i += CodedOutputStreamMicro.computeStringSize(4, getText());
      if (hasTimestamp())
        i += CodedOutputStreamMicro.computeUInt64Size(5, getTimestamp());
      if (hasCounter())
        i += CodedOutputStreamMicro.computeUInt32Size(6, getCounter());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tags 10 through 48 for fields 1 to 6. Both envelopes are parsed fresh, so a repeated
     * envelope field replaces the earlier one.
     */
    public ChatRoomPacket mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 10:
          setData(input.readBytes());
          break;
        case 18:
          ChatRoomUpToServer upMessage = new ChatRoomUpToServer();
          input.readMessage(upMessage);
          setUpToServer(upMessage);
          break;
        case 26:
          ChatRoomDownToUser downMessage = new ChatRoomDownToUser();
          input.readMessage(downMessage);
          setDownToUser(downMessage);
          break;
        case 34:
          setText(input.readString());
          break;
        case 40:
          setTimestamp(input.readUInt64());
          break;
        case 48:
          setCounter(input.readUInt32());
        }
      }
    }

    /**
     * Parses a full packet byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoomPacket parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoomPacket)new ChatRoomPacket().mergeFrom(data));
    }

    public static ChatRoomPacket parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoomPacket().mergeFromStream(input);
    }
  }

  /**
   * A notification entry with a required int32 kind and payload bytes plus optional int32 priority
   * and score. ChatRoomDownToUser holds a list of these at field 200.
   */
  public static final class ChatRoomMNotify extends MessageMicro
  {
    public static final int KIND_FIELD_NUMBER = 1;
    private boolean hasKind;
    private int kind = 0;
    public static final int PAYLOAD_FIELD_NUMBER = 2;
    private boolean hasPayload;
    private ByteStringMicro payload = ByteStringMicro.EMPTY;
    public static final int PRIORITY_FIELD_NUMBER = 3;
    private boolean hasPriority;
    private int priority = 0;
    public static final int SCORE_FIELD_NUMBER = 4;
    private boolean hasScore;
    private int score = 0;
    private int cachedSize = -1;

    @Override
    public MessageMicro mergeFrom(CodedInputStreamMicro input)
      throws IOException
    {
      return mergeFromStream(input);
    }

    public int getKind()
    {
      return this.kind;
    }

    public boolean hasKind()
    {
      return this.hasKind;
    }

    public ChatRoomMNotify setKind(int value)
    {
      this.hasKind = true;
      this.kind = value;
      return this;
    }

    public ChatRoomMNotify clearKind()
    {
      this.hasKind = false;
      this.kind = 0;
      return this;
    }

    public ByteStringMicro getPayload()
    {
      return this.payload;
    }

    public boolean hasPayload()
    {
      return this.hasPayload;
    }

    public ChatRoomMNotify setPayload(ByteStringMicro value)
    {
      this.hasPayload = true;
      this.payload = value;
      return this;
    }

    public ChatRoomMNotify clearPayload()
    {
      this.hasPayload = false;
      this.payload = ByteStringMicro.EMPTY;
      return this;
    }

    public int getPriority()
    {
      return this.priority;
    }

    public boolean hasPriority()
    {
      return this.hasPriority;
    }

    public ChatRoomMNotify setPriority(int value)
    {
      this.hasPriority = true;
      this.priority = value;
      return this;
    }

    public ChatRoomMNotify clearPriority()
    {
      this.hasPriority = false;
      this.priority = 0;
      return this;
    }

    public int getScore()
    {
      return this.score;
    }

    public boolean hasScore()
    {
      return this.hasScore;
    }

    public ChatRoomMNotify setScore(int value)
    {
      this.hasScore = true;
      this.score = value;
      return this;
    }

    public ChatRoomMNotify clearScore()
    {
      this.hasScore = false;
      this.score = 0;
      return this;
    }

    public final ChatRoomMNotify clearAll()
    {
      clearKind();
      clearPayload();
      clearPriority();
      clearScore();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Both kind and payload are required. Priority and score are optional.
     */
    public final boolean isComplete()
    {
      if (!this.hasKind)
        return false;
      if (!this.hasPayload)
        return false;
      return true;
    }

    /**
     * All three numbers use int32 encoding, so a negative priority or score takes ten bytes on the
     * wire.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output)
      throws IOException
    {
      if (hasKind())
        output.writeInt32(1, getKind());
      if (hasPayload())
        output.writeBytes(2, getPayload());
      if (hasPriority())
        output.writeInt32(3, getPriority());
      if (hasScore())
        output.writeInt32(4, getScore());
    }

    @Override
    public int getCachedSize()
    {
      if (this.cachedSize < 0)
        getSerializedSize();
      return this.cachedSize;
    }

    /**
     * For kind 3 (2), a 10-byte payload (12) and priority 1 (2), the total is 16.
     */
    @Override
    public int getSerializedSize()
    {
      int i = 0;
      if (hasKind())
        i = 0 + CodedOutputStreamMicro.computeInt32Size(1, getKind());
      if (hasPayload())
        i += CodedOutputStreamMicro.computeBytesSize(2, getPayload());
      if (hasPriority())
        i += CodedOutputStreamMicro.computeInt32Size(3, getPriority());
      if (hasScore())
        i += CodedOutputStreamMicro.computeInt32Size(4, getScore());
      this.cachedSize = i;
      return i;
    }

    /**
     * Reads tags 8, 18, 24 and 32, which are fields 1 to 4. Later values overwrite earlier ones.
     */
    public ChatRoomMNotify mergeFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      while (true)
      {
        int i = input.readTag();
        switch (i)
        {
        default:
          if (parseUnknownField(input, i))
            break;
        case 0:
          return this;
        case 8:
          setKind(input.readInt32());
          break;
        case 18:
          setPayload(input.readBytes());
          break;
        case 24:
          setPriority(input.readInt32());
          break;
        case 32:
          setScore(input.readInt32());
        }
      }
    }

    /**
     * Parses a full byte array through the inherited byte-array mergeFrom.
     */
    public static ChatRoomMNotify parseFrom(byte[] data)
      throws InvalidProtocolBufferMicroException
    {
      return ((ChatRoomMNotify)new ChatRoomMNotify().mergeFrom(data));
    }

    public static ChatRoomMNotify parseFromStream(CodedInputStreamMicro input)
      throws IOException
    {
      return new ChatRoomMNotify().mergeFromStream(input);
    }
  }
}
