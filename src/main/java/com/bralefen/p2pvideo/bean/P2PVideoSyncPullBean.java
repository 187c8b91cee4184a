/*
 * Carries the result of a sync pull: a callfreq value, a key and a nested message whose chat_1v1
 * part describes a one-to-one chat. The data nests four levels deep, from P2PVideoSyncPullBean to
 * MessageBean to ChatOneToOne to two UserInfo objects. Each level writes its children with
 * writeParcelable, which stores the child's class name before its fields. Reading walks the same
 * path, with each readParcelable using the child class's loader, so every writeToParcel and Parcel
 * constructor pair must keep its field order in step.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class P2PVideoSyncPullBean extends BaseBean{

    public int callfreq;
    public MessageBean msg;
    public String key;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields come first, so super(in) in the Parcel constructor consumes exactly
        // those before callfreq is read.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        // A null msg is written as a null marker and readParcelable returns null for it, so msg
        // can be absent after a round trip.
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    public P2PVideoSyncPullBean() {
    }

    protected P2PVideoSyncPullBean(Parcel in) {
        super(in);
        this.callfreq = in.readInt();
        this.msg = in.readParcelable(MessageBean.class.getClassLoader());
        this.key = in.readString();
    }

    public static final Creator<P2PVideoSyncPullBean> CREATOR = new Creator<P2PVideoSyncPullBean>() {
        public P2PVideoSyncPullBean createFromParcel(Parcel source) {
            return new P2PVideoSyncPullBean(source);
        }

        public P2PVideoSyncPullBean[] newArray(int size) {
            return new P2PVideoSyncPullBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wraps the single chat_1v1 object; its parcel form is just that child's writeParcelable
     * record.
     */
    public static class MessageBean implements Parcelable {
        public ChatOneToOne chat_1v1;

        public MessageBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.chat_1v1, flags);
        }

        protected MessageBean(Parcel in) {
            this.chat_1v1 = in.readParcelable(ChatOneToOne.class.getClassLoader());
        }

        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds one-to-one chat state: status, two long timestamps, a UserInfo each for userinfo and
     * authorinfo, the user_sn and author_sn strings, and counters and text fields. The fields
     * travel in declaration order.
     */
    public static class ChatOneToOne implements Parcelable {
        public int status;
        public long start_time;
        public long last_charge_time;
        public UserInfo userinfo;
        public UserInfo authorinfo;
        public String user_sn;
        public String author_sn;
        public int version;
        public String from;
        public String reason;
        public int duration;
        public int totalChat;
        public int totalGift;
        public String author_msg;
        public String inviteid;

        public ChatOneToOne() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status);
            dest.writeLong(this.start_time);
            dest.writeLong(this.last_charge_time);
            // Order here is userinfo then authorinfo, and the constructor reads them back into the
            // same slots; swapping either side would swap the two parties. Either one may be null.
            dest.writeParcelable(this.userinfo, flags);
            dest.writeParcelable(this.authorinfo, flags);
            dest.writeString(this.user_sn);
            dest.writeString(this.author_sn);
            dest.writeInt(this.version);
            dest.writeString(this.from);
            dest.writeString(this.reason);
            dest.writeInt(this.duration);
            dest.writeInt(this.totalChat);
            dest.writeInt(this.totalGift);
            dest.writeString(this.author_msg);
            dest.writeString(this.inviteid);
        }

        protected ChatOneToOne(Parcel in) {
            this.status = in.readInt();
            // start_time and last_charge_time are longs, and reading either one with readInt would
            // misalign every field after it.
            this.start_time = in.readLong();
            this.last_charge_time = in.readLong();
            this.userinfo = in.readParcelable(UserInfo.class.getClassLoader());
            this.authorinfo = in.readParcelable(UserInfo.class.getClassLoader());
            this.user_sn = in.readString();
            this.author_sn = in.readString();
            this.version = in.readInt();
            this.from = in.readString();
            this.reason = in.readString();
            this.duration = in.readInt();
            this.totalChat = in.readInt();
            this.totalGift = in.readInt();
            this.author_msg = in.readString();
            this.inviteid = in.readString();
        }

        public static final Creator<ChatOneToOne> CREATOR = new Creator<ChatOneToOne>() {
            public ChatOneToOne createFromParcel(Parcel source) {
                return new ChatOneToOne(source);
            }

            public ChatOneToOne[] newArray(int size) {
                return new ChatOneToOne[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Identity of one chat party as uid, nickname and avatar strings; any of them that was null
     * when written is null after the round trip.
     */
    public static class UserInfo implements Parcelable {
        public String uid;
        public String nickname;
        public String avatar;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
        }

        public UserInfo() {
        }

        protected UserInfo(Parcel in) {
            this.uid = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
