/*
 * Carries one master-side link entry (link and live ids, an author, a relay and a few plain
 * fields) that moves between components as a Parcelable. writeToParcel and the Parcel constructor
 * pair up by position, so a field added to one must be added at the same place in the other.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

public class MasterLink implements Parcelable {
    public String linkid;
    public AuchorBean author;
    public String liveid;
    public String sn;
    public String position;
    public int type;
    public Relay relay;

    @Override
    public String toString() {
        return "MasterLink{" +
                "linkid='" + linkid + '\'' +
                ", guest='" + author + '\'' +
                ", sn='" + sn + '\'' +
                ", position='" + position + '\'' +
                ", type=" + type +
                '}';
    }

    public MasterLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.linkid);
        // writeParcelable records the object's class along with it, so the read side passes
        // AuchorBean's class loader to find that class; a null author comes back as null.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.sn);
        dest.writeString(this.position);
        dest.writeInt(this.type);
        dest.writeParcelable(this.relay, flags);
        // liveid goes last here and is read last in the Parcel constructor.
        dest.writeString(this.liveid);
    }

    protected MasterLink(Parcel in) {
        this.linkid = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.sn = in.readString();
        this.position = in.readString();
        this.type = in.readInt();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.liveid = in.readString();
    }

    public static final Parcelable.Creator<MasterLink> CREATOR = new Parcelable.Creator<MasterLink>() {
        @Override
        public MasterLink createFromParcel(Parcel source) {
            return new MasterLink(source);
        }

        @Override
        public MasterLink[] newArray(int size) {
            return new MasterLink[size];
        }
    };
}
