/*
 * Response model for the replay list request. It extends BaseBean with a cache-time string and the
 * list of ReplayBean videos, and it parcels both after whatever BaseBean itself writes.
 */
package com.bralefen.replay.replayside;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class ReplayHttpBean extends BaseBean {
    public String cachetime;
    public ArrayList<ReplayBean> videos;

    public static final Parcelable.Creator<ReplayHttpBean> CREATOR = new Parcelable.Creator<ReplayHttpBean>() {
        @Override
        public ReplayHttpBean createFromParcel(Parcel source) {
            return new ReplayHttpBean(source);
        }

        @Override
        public ReplayHttpBean[] newArray(int size) {
            return new ReplayHttpBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must run first both here and in the Parcel constructor, so that the BaseBean data
        // sits at the front of the parcel ahead of cachetime and videos.
        super.writeToParcel(dest, flags);
        dest.writeString(this.cachetime);
        dest.writeTypedList(this.videos);
    }

    public ReplayHttpBean() {
    }

    protected ReplayHttpBean(Parcel in) {
        super(in);
        this.cachetime = in.readString();
        // Pairs with writeTypedList above and builds each element through ReplayBean.CREATOR. A
        // null list that was written comes back as null.
        this.videos = in.createTypedArrayList(ReplayBean.CREATOR);
    }
}
