/*
 * Parcelable nearby-user entry that adds position, age, a live id and a latest-feed text to the
 * base author bean, with a fallback chain for the text it returns.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;

public class NearbyPersonItemBean extends AuchorBean {
    public double lat;
    public String liveid;
    public double lng;
    public int age;
    public String latestfeed;

    public NearbyPersonItemBean() {
        super();
    }

    /**
     * Returns the first non-empty value of latestfeed, the verified description and the default
     * signature; for example, a null latestfeed with an empty verified description yields the
     * default signature.
     */
    public String getLatestfeed() {
        if (!TextUtils.isEmpty(latestfeed))
            return latestfeed;
        String des = this.getVerifiedDes();
        if (TextUtils.isEmpty(des)) {
            return PreferenceManager.getDefaultSignature();
        } else {
            return des;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order is lng, lat, liveid, age, latestfeed, not the declaration order; the Parcel
        // constructor reads in exactly this order, so any change must be made on both sides.
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeString(this.liveid);
        dest.writeInt(this.age);
        dest.writeString(this.latestfeed);
    }

    protected NearbyPersonItemBean(Parcel in) {
        super(in);
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.liveid = in.readString();
        this.age = in.readInt();
        this.latestfeed = in.readString();
    }

    public static final Parcelable.Creator<NearbyPersonItemBean> CREATOR = new Parcelable.Creator<NearbyPersonItemBean>() {
        @Override
        public NearbyPersonItemBean createFromParcel(Parcel source) {
            return new NearbyPersonItemBean(source);
        }

        @Override
        public NearbyPersonItemBean[] newArray(int size) {
            return new NearbyPersonItemBean[size];
        }
    };
}
