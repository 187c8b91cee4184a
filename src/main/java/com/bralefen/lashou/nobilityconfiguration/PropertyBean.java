/*
 * Holds one set of display properties (an open flag, equipment id, text, scale, colour, resource
 * names, nickname and icon) and carries them between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. CREATOR lets
 * the framework rebuild instances, and arrays of them, through that constructor. Only isOpen and
 * getResourceName interpret the data: the resource name is withheld unless the open flag equals 1.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertyBean implements Parcelable {

    /**
     * Read as a boolean by isOpen. Only the value 1 means open; 0 or any other number means
     * closed.
     */
    private int is_open;
    private String equipment_id;
    private String text;
    private String scale;
    private String color;
    private String resource_name;
    private String resource_left;
    private String resource_right;
    private String hide_nickname;
    private String nickname;
    private String icon;

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getEquipmentId() {
        return equipment_id;
    }

    public String getText() {
        return text;
    }

    public String getScale() {
        return scale;
    }

    public String getResourceName() {
        // Returns an empty string rather than null when closed. For example, is_open 0 or 2 yields
        // "" even if resource_name holds a value.
        return isOpen() ? resource_name : "";
    }

    public String getColor() {
        return color;
    }

    public String getResourceLeft() {
        return resource_left;
    }

    public String getResourceRight() {
        return resource_right;
    }

    public boolean isOpen() {
        return is_open == 1;
    }

    public PropertyBean() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.is_open);
        parcel.writeString(this.equipment_id);
        parcel.writeString(this.text);
        parcel.writeString(this.scale);
        parcel.writeString(this.color);
        parcel.writeString(this.resource_name);
        parcel.writeString(this.resource_left);
        parcel.writeString(this.resource_right);
        parcel.writeString(this.hide_nickname);
        parcel.writeString(this.nickname);
        parcel.writeString(this.icon);
    }

    protected PropertyBean(Parcel in) {
        // The reads must match writeToParcel in order and type. Adding or reordering a field on
        // one side only would shift every later value, so a string written as color would be read
        // back as resource_name.
        this.is_open = in.readInt();
        this.equipment_id = in.readString();
        this.text = in.readString();
        this.scale = in.readString();
        this.color = in.readString();
        this.resource_name = in.readString();
        this.resource_left = in.readString();
        this.resource_right = in.readString();
        this.hide_nickname = in.readString();
        this.nickname = in.readString();
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this field. The framework calls createFromParcel to rebuild
     * one bean and newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<PropertyBean> CREATOR = new Parcelable.Creator<PropertyBean>() {
        @Override
        public PropertyBean createFromParcel(Parcel source) {
            return new PropertyBean(source);
        }

        @Override
        public PropertyBean[] newArray(int size) {
            return new PropertyBean[size];
        }
    };
}
