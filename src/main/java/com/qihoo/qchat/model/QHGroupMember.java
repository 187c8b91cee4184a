package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.utils.MD5Utils;

/**
 * 群成员
 *
 */
public class QHGroupMember extends BizUser {

    long groupId;
    long joinTime;
    String extInfo;

    /**
     * Cached MD5 of the member fields. Each setter here that changes a hashed field resets it to
     * null so getHash recomputes it.
     */
    private String mMemberHash;

    /**
     * The user hash that mMemberHash was built from. A different user hash triggers recomputation.
     */
    private String mMemberUserHash;

    public QHGroupMember() {
    }

    public QHGroupMember(long groupId, long userId, long joinTime) {
        setUserId(userId);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    public QHGroupMember(BizUser user, long groupId, long joinTime) {
        this.copy(user);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        this.mMemberHash = null;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
        this.mMemberHash = null;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        this.mMemberHash = null;
    }

    public String getExtInfo() {
        return extInfo;
    }

    @Override
    public String toString() {
        return "{userId:" + id + ", nickname:" + nickname + ", avatarUrl:" + avatar + ", groupId:" + groupId + ", joinTime:" + joinTime + ", extInfo:" + extInfo + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the BizUser fields, and QHGroupMember(Parcel) reads them back in this
        // order. The cached hash is not parceled and is rebuilt on demand.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.groupId);
        dest.writeLong(this.joinTime);
        dest.writeString(this.extInfo);
    }

    protected QHGroupMember(Parcel in) {
        super(in);
        this.groupId = in.readLong();
        this.joinTime = in.readLong();
        this.extInfo = in.readString();
    }

    public static final Parcelable.Creator<QHGroupMember> CREATOR = new Parcelable.Creator<QHGroupMember>() {
        @Override
        public QHGroupMember createFromParcel(Parcel source) {
            return new QHGroupMember(source);
        }

        @Override
        public QHGroupMember[] newArray(int size) {
            return new QHGroupMember[size];
        }
    };

    /**
     * The inputs are joined without separators. For example, groupId 12 with joinTime 3 and
     * groupId 1 with joinTime 23 both end in "123" before hashing. A null extInfo adds nothing,
     * the same as an empty one. A null or empty cache, or a user hash that changed since it was
     * built, triggers recomputation.
     */
    @Override
    public String getHash() {
        String userHash = super.getHash();
        if (TextUtils.isEmpty(mMemberHash) || !TextUtils.equals(userHash, mMemberUserHash)) {
            StringBuilder sb = new StringBuilder();
            sb.append(userHash);
            mMemberUserHash = userHash;
            sb.append(groupId);
            sb.append(joinTime);
            if (extInfo != null) {
                sb.append(extInfo);
            }
            mMemberHash = MD5Utils.getMD5(sb.toString());
        }
        return mMemberHash;
    }

    /**
     * Hash of the user fields only, unaffected by group id, join time or extra info.
     */
    public String getUserHash() {
        return super.getHash();
    }
}
