/*
 * Parcelable bean of public fields that BaseBean data precedes in the parcel. Fifteen strings are
 * written first and then three ints, in an order that does not follow the field declarations, and
 * the parcel constructor reads them back in that same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AnchorProomBean extends BaseBean implements Parcelable{
    public String prid;
    public String prname;
    public String prlogo;
    public String authorlogo;
    public String mic_uid;
    public String is_mic;
    public String liveid;
    public String mode;
    public String is_link;
    public  String tag;
    public String micId;
    public int watches;
    public String duration;
    public String defaultimg;
    public String avatar;
    public String waittime;
    public int waitpeople;
    public int status;
    @Override
    public int describeContents() {
        return 0;
    }

    public AnchorProomBean(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order starts prid, prname, prlogo, authorlogo, mic_uid, micId, liveid; micId
        // comes before liveid here even though it is declared later.
        dest.writeString(prid);
        dest.writeString(prname);
        dest.writeString(prlogo);
        dest.writeString(authorlogo);
        dest.writeString(mic_uid);
        dest.writeString(micId);
        dest.writeString(liveid);
        dest.writeString(tag);
        dest.writeString(defaultimg);
        dest.writeString(avatar);
        dest.writeString(duration);
        dest.writeString(mode);
        dest.writeString(is_link);
        dest.writeString(is_mic);
        dest.writeString(waittime);
        // All ints follow all strings: watches, status, waitpeople, in that order.
        dest.writeInt(watches);
        dest.writeInt(status);
        dest.writeInt(waitpeople);
    }

    protected AnchorProomBean(Parcel in) {
        // The reads mirror writeToParcel field by field; adding a field means placing it at the
        // same point on both sides.
        super(in);
        prid = in.readString();
        prname = in.readString();
        prlogo = in.readString();
        authorlogo = in.readString();
        mic_uid = in.readString();
        micId = in.readString();
        liveid = in.readString();
        tag = in.readString();
        defaultimg = in.readString();
        avatar = in.readString();
        duration = in.readString();
        mode = in.readString();
        is_link = in.readString();
        is_mic = in.readString();
        waittime = in.readString();
        // If a read order differs from the write order, values land in the wrong fields without
        // any error.
        watches = in.readInt();
        status = in.readInt();
        waitpeople = in.readInt();
    }


    public static final Parcelable.Creator<AnchorProomBean> CREATOR = new Parcelable.Creator<AnchorProomBean>() {
        @Override
        public AnchorProomBean createFromParcel(Parcel source) {
            return new AnchorProomBean(source);
        }

        @Override
        public AnchorProomBean[] newArray(int size) {
            return new AnchorProomBean[size];
        }
    };

}
