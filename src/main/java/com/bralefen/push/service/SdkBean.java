/*
 * Carries one push packet through the receiver pipeline with an id and timing fields, and can be
 * written to and rebuilt from a Parcel.
 */
package com.bralefen.push.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.comm.im.packet.Packet;

public class SdkBean implements Parcelable {
    public SdkBean(){

    }
    /**
     * Record id given to events built from this packet.
     */
    public long _id;
    public Packet packet;

    public long createtime;
    public long starttime;
    public long prasetime;
    public long eventtime;
    public long handletime;
    public long showtime;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back identically,
        // so both must change together; the packet goes through writeSerializable and must be
        // Serializable.
        dest.writeLong(_id);
        dest.writeSerializable(packet);
        dest.writeLong(createtime);
        dest.writeLong(starttime);
        dest.writeLong(prasetime);
        dest.writeLong(eventtime);
        dest.writeLong(handletime);
        dest.writeLong(showtime);
    }
    protected SdkBean(Parcel in) {
        _id = in.readLong();
        packet = (Packet) in.readSerializable();
        createtime = in.readLong();
        starttime = in.readLong();
        prasetime = in.readLong();
        eventtime = in.readLong();
        handletime = in.readLong();
        showtime = in.readLong();
    }

    public static final Creator<SdkBean> CREATOR = new Creator() {

        @Override
        public SdkBean createFromParcel(Parcel source) {
            return new SdkBean(source);
        }

        @Override
        public SdkBean[] newArray(int size) {
            return new SdkBean[size];
        }
    };
}
