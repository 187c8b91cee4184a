/*
 * Holds the stream details tied to a user, namely a room, a related id, flags and counters, and
 * serializes them through a Parcel, with CREATOR rebuilding instances. copyProperties lets an
 * existing instance take over another instance's values in place instead of being replaced.
 */
package com.bralefen.main.exploretag.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Video extends BaseBean {
    public Video() {
    }

    public String room;
    public int live;
    public String relateid;

    public int vr;
    public int secret;
    public int bidir;
    public int audience;
    public int tms;
    public String sn;



    @Override
    public String toString() {
        return "Video{" +
                "room='" + room + '\'' +
                ", relateid=" + relateid +
                ", live=" + live +
                ", vr=" + vr +
                ", secret=" + secret +
                ", bidir=" + bidir +
                ", audience=" + audience +
                ", tms=" + tms +
                '}';
    }

    /**
     * Copies room, relateid, vr, secret, bidir, audience, tms and sn from the given video, while
     * live keeps its current value.
     */
    public void copyProperties(Video video){
        this.room=video.room;
        this.relateid=video.relateid;
        this.vr=video.vr;
        this.secret=video.secret;
        this.bidir=video.bidir;
        this.audience=video.audience;
        this.tms=video.tms;
        this.sn=video.sn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's state is written first, then the fields in the order room, relateid, live,
        // vr, secret, bidir, audience, tms, sn, which is not their declaration order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.room);
        dest.writeString(this.relateid);
        dest.writeInt(this.live);
        dest.writeInt(this.vr);
        dest.writeInt(this.secret);
        dest.writeInt(this.bidir);
        dest.writeInt(this.audience);
        dest.writeInt(this.tms);
        dest.writeString(this.sn);
    }

    protected Video(Parcel in) {
        // Must read in exactly the order writeToParcel wrote, and the parent constructor consumes
        // the BaseBean part first.
        super(in);
        this.room = in.readString();
        this.relateid = in.readString();
        this.live = in.readInt();
        this.vr = in.readInt();
        this.secret = in.readInt();
        this.bidir = in.readInt();
        this.audience = in.readInt();
        this.tms = in.readInt();
        this.sn = in.readString();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
