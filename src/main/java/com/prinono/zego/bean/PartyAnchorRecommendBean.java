/*
 * Holds a version number and a list of recommended anchors and parcels them as an int followed by
 * a typed list.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PartyAnchorRecommendBean implements Parcelable {
    public int version;
    public List<PartyAnchorRecommendListBean> list;

    /**
     * Reads version, then the list through PartyAnchorRecommendListBean.CREATOR; a list written as
     * null comes back null.
     */
    protected PartyAnchorRecommendBean(Parcel in) {
        this.version = in.readInt();
        this.list = in.createTypedArrayList(PartyAnchorRecommendListBean.CREATOR);
    }

    public static final Creator<PartyAnchorRecommendBean> CREATOR = new Creator<PartyAnchorRecommendBean>() {
        @Override
        public PartyAnchorRecommendBean createFromParcel(Parcel in) {
            return new PartyAnchorRecommendBean(in);
        }

        @Override
        public PartyAnchorRecommendBean[] newArray(int size) {
            return new PartyAnchorRecommendBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.version);
        // Writes the size and then each element with its own writeToParcel, matching
        // createTypedArrayList in the constructor.
        parcel.writeTypedList(this.list);
    }
}
