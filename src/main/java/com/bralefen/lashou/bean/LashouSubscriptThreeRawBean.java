/*
 * Subscript bean for the three-way comparison activity, chosen by parseSubscriptBean when the JSON
 * type is 1001. Gson fills ext with an image, colours for the property and value text, and a list
 * of property/value Items. Parcel transport appends ext after the base fields. Inside ext, the
 * Items are written as a typed list and read back through Item.CREATOR.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 辣手活动 三方比较时
 *
 */

public class LashouSubscriptThreeRawBean extends LashouSubscriptDefaultBean {

    public static final int STATE_TYPE = 1001;

    public Ext ext;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.ext, flags);
    }

    /**
     * super(in) comes first, matching writeToParcel, which writes the base fields before ext.
     */
    protected LashouSubscriptThreeRawBean(Parcel in) {
        super(in);
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public LashouSubscriptThreeRawBean() {
    }

    public static final Parcelable.Creator<LashouSubscriptThreeRawBean> CREATOR = new Parcelable.Creator<LashouSubscriptThreeRawBean>() {
        @Override
        public LashouSubscriptThreeRawBean createFromParcel(Parcel source) {
            return new LashouSubscriptThreeRawBean(source);
        }

        @Override
        public LashouSubscriptThreeRawBean[] newArray(int size) {
            return new LashouSubscriptThreeRawBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One property/value pair of the comparison; both strings are written and read in the order
     * prop, then val.
     */
    public static class Item implements Parcelable {
        public String prop;
        public String val;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.prop);
            dest.writeString(this.val);
        }

        public Item() {
        }

        protected Item(Parcel in) {
            this.prop = in.readString();
            this.val = in.readString();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class Ext implements Parcelable {
        public String image;
        public String prop_color;
        public String val_color;
        public List<Item> items;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeString(this.prop_color);
            dest.writeString(this.val_color);
            // writeTypedList writes a count followed by each Item without class names; a null list
            // is written as a count of -1.
            dest.writeTypedList(this.items);
        }

        public Ext() {
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            this.prop_color = in.readString();
            this.val_color = in.readString();
            // createTypedArrayList returns null for a count of -1, so a null items list comes back
            // null while an empty list comes back as an empty ArrayList.
            this.items = in.createTypedArrayList(Item.CREATOR);
        }

        public static final Parcelable.Creator<Ext> CREATOR = new Parcelable.Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel source) {
                return new Ext(source);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
