/*
 * Group chat model built on Contact: the group name is stored as the contact nickname, and beside
 * it sit the owner id, notice, member list, member counters and the pin (top) and do-not-disturb
 * settings. Those two settings keep -1 as an unset marker, so their boolean getters report false
 * until a setter stores CommonUtils.bool2int of a boolean. Nested enums map int codes to
 * constants; Action returns null for an unknown code, while TopType, DisturbType and GroupStatus
 * fall back to a default.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.qchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊的数据结构：群的基本信息(群名, 群主id等)、群成员列表、群公告,
 * 以及本人在该群中的设置(置顶、免打扰)
 */
public class QHGroup extends Contact {

    /**
     * topTime, topValue and notDisturbValue start at the -1 values of the DEFAULT_ constants
     * below, meaning not set.
     */
    protected long topTime = -1;
    protected int topValue = -1;
    protected int notDisturbValue = -1;
    protected long ownerId;
    protected String notice;
    /**
     * Owned list: setMembers replaces its contents rather than the reference, and getMembers hands
     * out this same list, so edits through it change the group. setMembers(null) throws
     * NullPointerException from addAll after the list has already been cleared.
     */
    protected List<QHGroupMember> members = new ArrayList<QHGroupMember>();
    protected long lastModifiedTime = 0;
    protected String extInfo;
    /**
     * memberVersion and memberTotal are set on their own; nothing in this class updates them when
     * members changes, so memberTotal can differ from members.size().
     */
    protected long memberVersion = 0;
    protected int memberTotal = 0;
    protected GroupStatus status = GroupStatus.DEFAULT;

    public static final int DEFAULT_TOP_VALUE = -1;
    public static final long DEFAULT_TOP_TIME = -1;
    public static final int DEFAULT_NOT_DISTURB_VALUE = -1;

    public static enum Action {
        /**
         * Codes run from 101 to 109 in steps of one; setValue returns null for anything else, e.g.
         * 0 or 110.
         */
        CREATE(101), JOIN(102), KICK(103), QUIT(104), RENAME(105), MODIFY_NOTICE(106), SET_PROFILE(107), UPDATE_GROUP_AVATAR(108), APPLY_JOIN_GROUP(
                109);

        private int value = 0;

        private Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static Action setValue(int value) {
            for (Action dev : Action.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return null;
        }
    }

    public static enum TopType {

        /**
         * setValue maps any code other than 1 to NO_TOP.
         */
        TOP(1), NO_TOP(0);

        private int value = 0;

        private TopType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TopType setValue(int value) {
            for (TopType dev : TopType.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return NO_TOP;
        }
    }

    public static enum DisturbType {

        /**
         * setValue maps any code other than 1 to DISTURB.
         */
        NOT_DISTURB(1), DISTURB(0);

        private int value = 0;

        private DisturbType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static DisturbType setValue(int value) {
            for (DisturbType dev : DisturbType.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return DISTURB;
        }
    }

    public static enum GroupStatus implements Parcelable {
        /**
         * DEFAULT (-1) is the initial status of a group and the fallback for unknown codes, e.g.
         * setValue(0) returns DEFAULT.
         */
        DEFAULT(-1), NORMAL(1), KICKED(2), QUITTED(3);

        public static final Creator<GroupStatus> CREATOR = new Creator<GroupStatus>() {
            @Override
            public GroupStatus[] newArray(int size) {
                return new GroupStatus[size];
            }

            @Override
            public GroupStatus createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        /**
         * The initial 1 is replaced by the constructor argument for every constant.
         */
        private int value = 1;

        private GroupStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static GroupStatus setValue(int value) {
            for (GroupStatus dev : GroupStatus.values()) {
                if (value == dev.getValue()) {
                    return dev;
                }
            }
            return DEFAULT;
        }
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Group name and nickname are the same Contact field, so setGroupName also changes
     * getNickname, and toString returns this value, possibly null.
     */
    public String getGroupName() {
        return this.getNickname();
    }

    public void setGroupName(String name) {
        this.setNickname(name);
    }

    public String getGroupNotice() {
        return this.notice;
    }

    public void setGroupNotice(String notice) {
        this.notice = notice;
    }

    /**
     * -1 means never set and reads as false; getTopOriginValue returns the raw value so callers
     * can tell unset from off.
     */
    public boolean getIsTop() {
        if (topValue == DEFAULT_TOP_VALUE) {
            return false;
        }
        return CommonUtils.int2bool(topValue);
    }

    public void setIsTop(boolean isTop) {
        this.topValue = CommonUtils.bool2int(isTop);
    }

    public int getTopOriginValue() {
        return this.topValue;
    }

    public long getTopTime() {
        return this.topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    /**
     * Same rule as getIsTop: -1 reads as false, and getNotDisturbOriginValue exposes the raw
     * value.
     */
    public boolean getIsNotDisturb() {
        if (this.notDisturbValue == DEFAULT_NOT_DISTURB_VALUE) {
            return false;
        }
        return CommonUtils.int2bool(this.notDisturbValue);
    }

    public void setIsNotDisturb(boolean isNotDisturb) {
        this.notDisturbValue = CommonUtils.bool2int(isNotDisturb);
    }

    public int getNotDisturbOriginValue() {
        return this.notDisturbValue;
    }

    public List<QHGroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<QHGroupMember> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    @Override
    public String toString() {
        return this.getGroupName();
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public long getMemberVersion() {
        return memberVersion;
    }

    public void setMemberVersion(long memberVersion) {
        this.memberVersion = memberVersion;
    }

    public int getMemberTotal() {
        return memberTotal;
    }

    public void setMemberTotal(int memberTotal) {
        this.memberTotal = memberTotal;
    }

    public GroupStatus getGroupStatus() {
        return status;
    }

    public void setGroupStatus(GroupStatus status) {
        this.status = status;
    }

    /**
     * Unknown codes become DEFAULT through GroupStatus.setValue.
     */
    public void setGroupStatus(int value) {
        this.status = GroupStatus.setValue(value);
    }

}
