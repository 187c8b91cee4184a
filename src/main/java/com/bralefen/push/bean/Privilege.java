package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 主播升级后解锁的一项特权
 */
public class Privilege implements Parcelable {
    public String name;
    public String icon;

    public Privilege() {
    }

    public static Privilege fromJson(JSONObject jsonObject) {
        Privilege privilege = new Privilege();
        privilege.name = jsonObject.optString("name");
        privilege.icon = jsonObject.optString("icon");
        return privilege;
    }

    protected Privilege(Parcel in) {
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Privilege> CREATOR = new Creator<Privilege>() {
        @Override
        public Privilege createFromParcel(Parcel in) {
            return new Privilege(in);
        }

        @Override
        public Privilege[] newArray(int size) {
            return new Privilege[size];
        }
    };
}
