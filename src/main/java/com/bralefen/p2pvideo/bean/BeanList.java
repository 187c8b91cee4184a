/*
 * Holds one list entry: a user card's fields plus an optional banner list, with BeanListType
 * telling which kind of entry it is. setBannerData attaches banners and marks the entry as a
 * banner row. writeToParcel and the Parcel constructor move every field, the type included, so the
 * kind survives a round trip.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BeanList implements Parcelable {
    /**
     * Type codes stored in BeanListType: a feed entry is 0 and a banner entry is 1.
     */
    public static final int BEANLIST_FEED = 0;
    public static final int BEANLIST_BANNER = 1;

    public int uid;
    public String nickname;
    public String cover;
    public String city;
    public String sig;
    public int status;
    public List<Banner> banners;

    /**
     * Starts as BEANLIST_FEED. setBannerData switches it to BEANLIST_BANNER; a parcel restores it.
     */
    public int BeanListType = BEANLIST_FEED;

    public BeanList() {
    }

    /**
     * Reads uid, nickname, cover, city, sig, status, BeanListType and banners in exactly the order
     * writeToParcel writes them.
     */
    protected BeanList(Parcel in) {
        this.uid = in.readInt();
        this.nickname = in.readString();
        this.cover = in.readString();
        this.city = in.readString();
        this.sig = in.readString();
        this.status = in.readInt();
        this.BeanListType = in.readInt();
        // Banners travel through writeList and readArrayList, which record each element's class,
        // so Banner's class loader is needed to resolve it; a null list written by writeList comes
        // back as null.
        this.banners = in.readArrayList(Banner.class.getClassLoader());
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in this entry.
     */
    public void setBannerData(List<Banner> banners){
        this.banners = banners;
        this.BeanListType = BEANLIST_BANNER;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.cover);
        dest.writeString(this.city);
        dest.writeString(this.sig);
        dest.writeInt(this.status);
        dest.writeInt(this.BeanListType);
        dest.writeList(this.banners);
    }

    public static final Creator<BeanList> CREATOR = new Creator<BeanList>() {
        public BeanList createFromParcel(Parcel source) {
            return new BeanList(source);
        }

        public BeanList[] newArray(int size) {
            return new BeanList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
