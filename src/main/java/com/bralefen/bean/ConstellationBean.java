/*
 * Models a constellation card: an image URL plus a list of entries, each with a picture, a has
 * value and a name, all parcelable. The outer bean writes the URL and then the list as a typed
 * list, and reads them back in the same order. It can either create a new instance through CREATOR
 * or refill an existing one with readFromParcel. ListBean follows the same pattern for its three
 * fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConstellationBean implements Parcelable {

    public String card_url;
    public List<ListBean> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.card_url);
        // writeTypedList writes a count followed by each element's own writeToParcel. A null list
        // is written as count -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.list);
    }

    /**
     * Refills this existing instance from a Parcel, in the same order as the protected
     * constructor. It replaces list with a new ArrayList instead of merging into the old one.
     */
    public void readFromParcel(Parcel source) {
        this.card_url = source.readString();
        this.list = source.createTypedArrayList(ListBean.CREATOR);
    }

    public ConstellationBean() {
    }

    protected ConstellationBean(Parcel in) {
        this.card_url = in.readString();
        this.list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public static final Parcelable.Creator<ConstellationBean> CREATOR = new Parcelable.Creator<ConstellationBean>() {
        @Override
        public ConstellationBean createFromParcel(Parcel source) {
            return new ConstellationBean(source);
        }

        @Override
        public ConstellationBean[] newArray(int size) {
            return new ConstellationBean[size];
        }
    };

    /**
     * One entry in the constellation list, parceled as picture, has and name, in that order.
     */
    public static class ListBean implements Parcelable {

        public String picture;
        public int has;
        public String name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picture);
            dest.writeInt(this.has);
            dest.writeString(this.name);
        }

        /**
         * Mirrors writeToParcel's order so a ListBean can be reloaded in place.
         */
        public void readFromParcel(Parcel source) {
            this.picture = source.readString();
            this.has = source.readInt();
            this.name = source.readString();
        }

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.picture = in.readString();
            this.has = in.readInt();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
