/*
 * Groups PropBean entries under an id and a title and can be sent in a Parcel; the list is written
 * as a typed list and read back through PropBean.CREATOR.
 */
package com.pelmevio.pretend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PretendListBean implements Parcelable{
    public String id;
    public String title;
    public List<PropBean> prop;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        // Written after id and title. The constructor and readFromParcel read in this same order,
        // and a null list comes back as null.
        dest.writeTypedList(this.prop);
    }

    /**
     * Performs the same reads as the protected constructor, to refill an existing instance.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.title = source.readString();
        this.prop = source.createTypedArrayList(PropBean.CREATOR);
    }

    public PretendListBean() {
    }

    protected PretendListBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.prop = in.createTypedArrayList(PropBean.CREATOR);
    }

    public static final Parcelable.Creator<PretendListBean> CREATOR = new Parcelable.Creator<PretendListBean>() {
        @Override
        public PretendListBean createFromParcel(Parcel source) {
            return new PretendListBean(source);
        }

        @Override
        public PretendListBean[] newArray(int size) {
            return new PretendListBean[size];
        }
    };
}
