/*
 * Groups a live id, two sn strings, a version number and nested Relay and LinkBean objects, and
 * moves them through an Android Parcel. The Parcel constructor must read the fields in the write
 * order: version, liveid, sn, is_link_sn, relay, link. CREATOR calls it when the platform rebuilds
 * the object.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.Relay;

public class LinkInfoBean implements Parcelable{

    public long version;
    public String liveid;
    public String sn;
    public String is_link_sn;
    public Relay relay;
    public LinkBean link;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.version);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        dest.writeString(this.is_link_sn);
        // The nested objects get the caller's flags and are rebuilt with their own class loaders;
        // null values come back as null.
        dest.writeParcelable(this.relay, flags);
        dest.writeParcelable(this.link, flags);
    }

    public LinkInfoBean() {
    }

    protected LinkInfoBean(Parcel in) {
        this.version = in.readLong();
        this.liveid = in.readString();
        this.sn = in.readString();
        this.is_link_sn = in.readString();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.link = in.readParcelable(LinkBean.class.getClassLoader());
    }

    public static final Creator<LinkInfoBean> CREATOR = new Creator<LinkInfoBean>() {
        @Override
        public LinkInfoBean createFromParcel(Parcel source) {
            return new LinkInfoBean(source);
        }

        @Override
        public LinkInfoBean[] newArray(int size) {
            return new LinkInfoBean[size];
        }
    };
}
