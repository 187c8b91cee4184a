/*
 * Holds a gift version, a list of giftid/tag pairs and an int pk_state, all Parcelable. The list
 * is written first, then gift_version and pk_state, which is not the declaration order. The
 * constructor and readFromParcel both follow the written order, so a change to one of the three
 * must be repeated in the other two.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProomGiftTags implements Parcelable {

    public String gift_version;
    public List<GiftTagsBean> gift_tags;
    public int pk_state;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.gift_tags);
        dest.writeString(this.gift_version);
        dest.writeInt(this.pk_state);
    }

    /**
     * Refills this instance instead of creating one, replacing gift_tags with a newly built list.
     */
    public void readFromParcel(Parcel source) {
        this.gift_tags = source.createTypedArrayList(GiftTagsBean.CREATOR);
        this.gift_version = source.readString();
        this.pk_state = source.readInt();
    }

    public ProomGiftTags() {
    }

    protected ProomGiftTags(Parcel in) {
        // Each element is rebuilt by GiftTagsBean.CREATOR, so that nested class fixes the
        // per-element layout.
        this.gift_tags = in.createTypedArrayList(GiftTagsBean.CREATOR);
        this.gift_version = in.readString();
        this.pk_state = in.readInt();

    }

    public static final Parcelable.Creator<ProomGiftTags> CREATOR = new Parcelable.Creator<ProomGiftTags>() {
        @Override
        public ProomGiftTags createFromParcel(Parcel source) {
            return new ProomGiftTags(source);
        }

        @Override
        public ProomGiftTags[] newArray(int size) {
            return new ProomGiftTags[size];
        }
    };

    /**
     * A gift id and its tag, parcelled giftid first; its readFromParcel and Parcel constructor
     * read the two strings in that order.
     */
    public static class GiftTagsBean implements Parcelable {
        public String giftid;
        public String tag;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.giftid);
            dest.writeString(this.tag);
        }

        public void readFromParcel(Parcel source) {
            this.giftid = source.readString();
            this.tag = source.readString();
        }

        public GiftTagsBean() {
        }

        protected GiftTagsBean(Parcel in) {
            this.giftid = in.readString();
            this.tag = in.readString();
        }

        public static final Parcelable.Creator<GiftTagsBean> CREATOR = new Parcelable.Creator<GiftTagsBean>() {
            @Override
            public GiftTagsBean createFromParcel(Parcel source) {
                return new GiftTagsBean(source);
            }

            @Override
            public GiftTagsBean[] newArray(int size) {
                return new GiftTagsBean[size];
            }
        };
    }
}
