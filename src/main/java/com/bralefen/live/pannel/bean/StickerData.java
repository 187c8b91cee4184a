/*
 * Wraps the full list of sticker categories, parcels it as one typed list and offers helpers over
 * it. getCategoryList collects the category titles, and calcItemIndex walks every category so that
 * each item records where it sits. calcItemIndex has to run after the list is filled or replaced
 * and before anything relies on the items' cateIndex and position.
 */
package com.bralefen.live.pannel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包列表
 */

public class StickerData implements Parcelable {

    public List<StickerCategory> sticker;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.sticker);
    }

    public StickerData() {
    }

    protected StickerData(Parcel in) {
        this.sticker = in.createTypedArrayList(StickerCategory.CREATOR);
    }

    public static final Parcelable.Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel source) {
            return new StickerData(source);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    /**
     * Returns a new list, which is empty when sticker is null or empty. Null categories and
     * categories with an empty title are skipped, so title i lines up with sticker.get(i) only
     * when nothing was skipped.
     */
    public List<String> getCategoryList() {
        List<String> list = new ArrayList<String>();
        if (sticker != null && sticker.size() > 0) {
            for (StickerCategory category : sticker) {
                if (category != null && !TextUtils.isEmpty(category.fenlei_title)) {
                    list.add(category.fenlei_title);
                }
            }
        }
        return list;
    }

    /*
    * 重置所有的贴纸位置索引
    * */
    public void calcItemIndex() {
        // The category index i counts null slots too, in the same way as the item positions that
        // calcStickerIndex sets inside each category.
        if (sticker != null) {
            for (int i = 0; i < sticker.size(); i++) {
                StickerCategory category = sticker.get(i);
                if (category != null) {
                    category.calcStickerIndex(i);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "StickerData{" +
                "sticker=" + sticker +
                '}';
    }
}
