/*
 * Holds one sticker category with an id, a title and its list of StickerItem objects, and can be
 * passed through a Parcel. calcStickerIndex records in each item the category's index and the
 * item's own slot, so the item can be found again without a search.
 */
package com.bralefen.live.pannel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 表示一类表情包
 */

public class StickerCategory implements Parcelable {

    public String fenlei_id;
    public String fenlei_title;
    public List<StickerItem> fenlei_arr;

    @Override
    public String toString() {
        return "StickerCategory{" +
                "fenlei_id='" + fenlei_id + '\'' +
                ", fenlei_title='" + fenlei_title + '\'' +
                ", fenlei_arr=" + fenlei_arr +
                '}';
    }

    public boolean isText() {
        // True only when fenlei_id is exactly the string "2". A null id gives false.
        return "2".equals(fenlei_id);
    }

    /**
     * Stores cateIndex and position in each non-null item. position is the raw list index, so null
     * entries still take a slot: for [a, null, b] with cateIndex 1, a gets (1, 0) and b gets (1,
     * 2). A null list is left alone.
     */
    public void calcStickerIndex(int cateIndex) {
        if (fenlei_arr != null) {
            for (int i = 0; i < fenlei_arr.size(); i++) {
                StickerItem item = fenlei_arr.get(i);
                if (item != null) {
                    item.cateIndex = cateIndex;
                    item.position = i;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor below: id, then title, then the
        // typed list, which is rebuilt with StickerItem.CREATOR.
        dest.writeString(this.fenlei_id);
        dest.writeString(this.fenlei_title);
        dest.writeTypedList(this.fenlei_arr);
    }

    protected StickerCategory(Parcel in) {
        this.fenlei_id = in.readString();
        this.fenlei_title = in.readString();
        this.fenlei_arr = in.createTypedArrayList(StickerItem.CREATOR);
    }

    public static final Parcelable.Creator<StickerCategory> CREATOR = new Parcelable.Creator<StickerCategory>() {
        @Override
        public StickerCategory createFromParcel(Parcel source) {
            return new StickerCategory(source);
        }

        @Override
        public StickerCategory[] newArray(int size) {
            return new StickerCategory[size];
        }
    };
}
