/*
 * Holds an authorisation record: the app_id, userName, uid, nonce, channelId, token, an int
 * timestamp and a gslb string list. It crosses Parcels after the BaseBean data, through the Parcel
 * constructor and CREATOR, while readFromParcel refills an existing instance.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RtcAuthInfo extends BaseBean {
    public String app_id;
    public String userName;
    public String uid;
    public String nonce;
    public String channelId;
    public String token;
    public int timestamp;
    public List<String> gslb;

    /**
     * Writes the BaseBean part first, then the eight fields in the order both readers expect.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.app_id);
        dest.writeString(this.userName);
        dest.writeString(this.uid);
        dest.writeString(this.nonce);
        dest.writeString(this.channelId);
        dest.writeString(this.token);
        dest.writeInt(this.timestamp);
        dest.writeStringList(this.gslb);
    }

    /**
     * Reads only this class's eight fields in writeToParcel's order, without reading any BaseBean
     * data first as the Parcel constructor does. It therefore expects the parcel to be positioned
     * at the first of these fields.
     */
    public void readFromParcel(Parcel source) {
        this.app_id = source.readString();
        this.userName = source.readString();
        this.uid = source.readString();
        this.nonce = source.readString();
        this.channelId = source.readString();
        this.token = source.readString();
        this.timestamp = source.readInt();
        // createStringArrayList builds a new list that replaces any existing gslb.
        this.gslb = source.createStringArrayList();
    }

    public RtcAuthInfo() {
    }

    /**
     * super(in) must consume the BaseBean part before the eight fields can be read in
     * writeToParcel's order.
     */
    protected RtcAuthInfo(Parcel in) {
        super(in);
        this.app_id = in.readString();
        this.userName = in.readString();
        this.uid = in.readString();
        this.nonce = in.readString();
        this.channelId = in.readString();
        this.token = in.readString();
        this.timestamp = in.readInt();
        this.gslb = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RtcAuthInfo> CREATOR = new Parcelable.Creator<RtcAuthInfo>() {
        @Override
        public RtcAuthInfo createFromParcel(Parcel source) {
            return new RtcAuthInfo(source);
        }

        @Override
        public RtcAuthInfo[] newArray(int size) {
            return new RtcAuthInfo[size];
        }
    };
}
