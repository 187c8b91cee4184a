/*
 * Parcelable bean with three server fields: a guided flag stored as an int, a reason code and a
 * URL. The parcel constructor reads the fields in the same order writeToParcel writes them, after
 * the BaseBean part.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AfterLiveJugementBean extends BaseBean implements Parcelable {
    /**
     * 是否能被引导
     */
    private int can_be_guided;
    /**
     * 引导的原因
     */
    private int reason;
    /**
     * 引导的url
     */
    private String guide_url;

    public boolean getCan_be_guided() {
        // Only the value 1 gives true; 0 and any other number give false.
        return can_be_guided == 1 ? true : false;
    }

    /**
     * The setter takes the raw int, so a caller can store values that the getter reads as false.
     */
    public void setCan_be_guided(int can_be_guided) {
        this.can_be_guided = can_be_guided;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getGuide_url() {
        return guide_url;
    }

    public void setGuide_url(String guide_url) {
        this.guide_url = guide_url;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first and read first, so the two sides stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.can_be_guided);
        dest.writeInt(this.reason);
        dest.writeString(this.guide_url);
    }

    public AfterLiveJugementBean() {
    }

    protected AfterLiveJugementBean(Parcel in) {
        // Reads must follow the write order exactly, int, int, string, or later fields get the
        // wrong values.
        super(in);
        this.can_be_guided = in.readInt();
        this.reason = in.readInt();
        this.guide_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AfterLiveJugementBean> CREATOR = new Parcelable.Creator<AfterLiveJugementBean>() {
        @Override
        public AfterLiveJugementBean createFromParcel(Parcel source) {
            return new AfterLiveJugementBean(source);
        }

        @Override
        public AfterLiveJugementBean[] newArray(int size) {
            return new AfterLiveJugementBean[size];
        }
    };
}
