/*
 * Parcelable page of collected rooms: a paging offset, a flag for whether more pages exist, and
 * the rooms as a list of RecommendUser. writeToParcel and the Parcel constructor must stay in the
 * same order: the superclass state first, then offset, then more, then the list. If one side
 * changes without the other, reads drift.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RecommendUser;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class CollectProomBean extends BaseBean {

    public int offset;
    public boolean more;
    public ArrayList<RecommendUser> list;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // The boolean is stored as a byte (1 for true, 0 for false), and the constructor reads any
        // non-zero byte back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.list);
    }

    public CollectProomBean() {
    }

    protected CollectProomBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        // Pairs with writeTypedList: a null list written there comes back as null here, not as an
        // empty list.
        this.list = in.createTypedArrayList(RecommendUser.CREATOR);
    }

    public static final Parcelable.Creator<CollectProomBean> CREATOR = new Parcelable.Creator<CollectProomBean>() {
        @Override
        public CollectProomBean createFromParcel(Parcel source) {
            return new CollectProomBean(source);
        }

        @Override
        public CollectProomBean[] newArray(int size) {
            return new CollectProomBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
