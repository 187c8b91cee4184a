/*
 * Holds one action icon's name, image URL and target URL, and moves them across a Parcel.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActionIcon implements Parcelable {
    public String name;
    public String icon;// 图标的url
    public String url;// 跳转的url

    public static final Creator<ActionIcon> CREATOR = new Creator<ActionIcon>() {
        @Override
        public ActionIcon createFromParcel(Parcel source) {
            return new ActionIcon(source);
        }

        @Override
        public ActionIcon[] newArray(int size) {
            return new ActionIcon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written as name, icon, url, and the Parcel constructor reads them in that
     * same order, so reordering either side swaps the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.url);
    }

    public ActionIcon() {
    }

    protected ActionIcon(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
    }

    /**
     * Builds size identical placeholder icons; a size of zero or below never enters the loop and
     * returns an empty list.
     */
    public static List<ActionIcon> getTest(int size) {
        List<ActionIcon> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ActionIcon icon = new ActionIcon();
            icon.name = "name";
            icon.icon = "http://image.example/853c9f07220e80e8ac0420012e5bd63c.jpg";
            icon.url = "demoapp://app.example/goto/pengpeng";
            list.add(icon);
        }
        return list;
    }
}
