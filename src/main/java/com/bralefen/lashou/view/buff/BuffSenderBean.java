/*
 * One entry of the buff sender list. It is a parcelable record of sender, receiver, gift, the
 * window it is valid in, buff data, status text and the user profile. writeToParcel and the Parcel
 * constructor must read and write fields in exactly the same order, each after BaseBean's own
 * part. Any field added or reordered needs the same change in both, or values will be read into
 * the wrong fields.
 */
package com.bralefen.lashou.view.buff;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

class BuffSenderBean extends BaseBean {
    int sender;
    int receiver;
    long gift_id;
    /**
     * begintime and endtime bound the window in which BuffSenderCommonItemHolder shows a
     * countdown; the holder divides by 1000 to get seconds, so they are in milliseconds.
     */
    long begintime;
    long endtime;
    String buff_type;
    float buff_ratio;
    int buff_time;
    int status;
    String createtime;
    String modtime;
    /**
     * Shown as the row's status text.
     */
    String describe;
    /**
     * When null, the row is blanked and not registered with the timer.
     */
    AuchorBean user;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sender);
        dest.writeInt(this.receiver);
        dest.writeLong(this.gift_id);
        dest.writeLong(this.begintime);
        dest.writeLong(this.endtime);
        dest.writeString(this.buff_type);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.buff_time);
        dest.writeInt(this.status);
        dest.writeString(this.createtime);
        dest.writeString(this.modtime);
        dest.writeString(this.describe);
        dest.writeParcelable(this.user, flags);
    }

    public BuffSenderBean() {
    }

    protected BuffSenderBean(Parcel in) {
        super(in);
        this.sender = in.readInt();
        this.receiver = in.readInt();
        this.gift_id = in.readLong();
        this.begintime = in.readLong();
        this.endtime = in.readLong();
        this.buff_type = in.readString();
        this.buff_ratio = in.readFloat();
        this.buff_time = in.readInt();
        this.status = in.readInt();
        this.createtime = in.readString();
        this.modtime = in.readString();
        this.describe = in.readString();
        // AuchorBean's class loader is passed so the nested parcelable can be rebuilt.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BuffSenderBean> CREATOR = new Parcelable.Creator<BuffSenderBean>() {
        @Override
        public BuffSenderBean createFromParcel(Parcel source) {
            return new BuffSenderBean(source);
        }

        @Override
        public BuffSenderBean[] newArray(int size) {
            return new BuffSenderBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
