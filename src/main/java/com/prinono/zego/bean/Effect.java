/*
 * Holds seven string attributes of an effect (id, name, two icons, colour, an active value and an
 * image) and parcels them as seven strings in declaration order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Effect implements Parcelable {
    public String id;
    public String name;
    public String icon_active;
    public String icon_inactive;
    public String color;
    /**
     * Kept as a string, not a boolean, so it goes through the parcel with writeString like the
     * other fields.
     */
    public String active;
    public String image;

    public Effect() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a parcel keeps no field names,
        // so swapping two writes would silently swap two values on read. Null strings come back as
        // null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon_active);
        dest.writeString(this.icon_inactive);
        dest.writeString(this.color);
        dest.writeString(this.active);
        dest.writeString(this.image);
    }

    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
        public Effect parseParcel(Parcel source) {
            return new Effect(source);
        }

        public Effect[] newArrayOf(int size) {
            return new Effect[size];
        }

        @Override
        public Effect createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Effect[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    protected Effect(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.icon_active = source.readString();
        this.icon_inactive = source.readString();
        this.color = source.readString();
        this.active = source.readString();
        this.image = source.readString();
    }
}
