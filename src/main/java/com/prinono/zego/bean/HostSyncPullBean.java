/*
 * Models the data the host side pulls from the server: a polling interval, a key and a MessageBean
 * whose BuffPrice describes an active buff with its type, ratio, time values, version, an effect
 * model and a sender. The outer bean parcels the BaseBean part, then callfreq, msg and key;
 * MessageBean parcels only buff_price, and BuffPrice parcels its nine plain fields followed by two
 * nested Parcelables. ActiveBuffInfo is a small parcelable pair of nickname and sender id. Every
 * writeToParcel here has a Parcel constructor that reads the same types in the same order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;
import com.lidroid.xutils.BaseBean;

public class HostSyncPullBean extends BaseBean {

    /**
     * 主播端拉取服务器数据的间隔
     */
    public int callfreq;

    /**
     * May be null; writeParcelable and readParcelable carry a null across as null, so callfreq
     * before it and key after it stay aligned.
     */
    public MessageBean msg;
    public String key;

    public static class ActiveBuffInfo implements Parcelable {
        String nickname;
        long sender;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two values in this order, the nickname string then the sender long; the Parcel
            // constructor reads them back the same way.
            dest.writeString(this.nickname);
            dest.writeLong(this.sender);
        }

        public ActiveBuffInfo() {
        }

        protected ActiveBuffInfo(Parcel in) {
            this.nickname = in.readString();
            this.sender = in.readLong();
        }

        public static final Parcelable.Creator<ActiveBuffInfo> CREATOR = new Parcelable.Creator<ActiveBuffInfo>() {
            @Override
            public ActiveBuffInfo createFromParcel(Parcel source) {
                return new ActiveBuffInfo(source);
            }

            @Override
            public ActiveBuffInfo[] newArray(int size) {
                return new ActiveBuffInfo[size];
            }
        };
    }

    public static class BuffPrice implements Parcelable {

        /**
         * In the parcel the plain fields come first and the two nested objects last; the
         * constructor must follow the same sequence, e.g. read buff_ratio as a float right after
         * buff_type, or every later value shifts.
         */
        public String buff_type;
        public float buff_ratio;
        public int buff_time;
        public String ver;
        public long giftid;
        public String sync;
        public long time;
        public long total_endtime;
        public long version;
        public GiftEffectModel buff_effect;
        public AuchorBean active_buff_info;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.buff_type);
            dest.writeFloat(this.buff_ratio);
            dest.writeInt(this.buff_time);
            dest.writeString(this.ver);
            dest.writeLong(this.giftid);
            dest.writeString(this.sync);
            dest.writeLong(this.time);
            dest.writeLong(this.total_endtime);
            dest.writeLong(this.version);
            // Each nested object is written as its class name plus content, or a null marker, so
            // either field may be null.
            dest.writeParcelable(this.buff_effect, flags);
            dest.writeParcelable(this.active_buff_info, flags);
        }

        public BuffPrice() {
        }

        protected BuffPrice(Parcel in) {
            this.buff_type = in.readString();
            this.buff_ratio = in.readFloat();
            this.buff_time = in.readInt();
            this.ver = in.readString();
            this.giftid = in.readLong();
            this.sync = in.readString();
            this.time = in.readLong();
            this.total_endtime = in.readLong();
            this.version = in.readLong();
            // The class loader lets Parcel resolve the nested type's class and creator when the
            // parcel is unpacked in another component.
            this.buff_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
            this.active_buff_info = in.readParcelable(ActiveBuffInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<BuffPrice> CREATOR = new Parcelable.Creator<BuffPrice>() {
            @Override
            public BuffPrice createFromParcel(Parcel source) {
                return new BuffPrice(source);
            }

            @Override
            public BuffPrice[] newArray(int size) {
                return new BuffPrice[size];
            }
        };
    }


    public static class MessageBean implements Parcelable {

        public BuffPrice buff_price;
        /** The fans group task progress; not parcelled, so a copy read back from a Parcel has it null. */
        public ClubMissionProgressBean club_task_target;
        /** The "external_gift" host message; SyncPullSupport reads only its presence. Not parcelled. */
        public Object external_gift;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes buff_price alone; the constructor reads only that one entry back.
            dest.writeParcelable(this.buff_price, flags);
        }

        public MessageBean() {
        }

        protected MessageBean(Parcel in) {
            this.buff_price = in.readParcelable(BuffPrice.class.getClassLoader());
        }

        public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's part goes first because the Parcel constructor calls super(in) before reading
        // callfreq, msg and key.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public HostSyncPullBean() {
    }

    protected HostSyncPullBean(Parcel in) {
        super(in);
        this.callfreq = in.readInt();
        this.msg = in.readParcelable(MessageBean.class.getClassLoader());
        this.key = in.readString();
    }

    public static final Parcelable.Creator<HostSyncPullBean> CREATOR = new Parcelable.Creator<HostSyncPullBean>() {
        @Override
        public HostSyncPullBean createFromParcel(Parcel source) {
            return new HostSyncPullBean(source);
        }

        @Override
        public HostSyncPullBean[] newArray(int size) {
            return new HostSyncPullBean[size];
        }
    };
}
