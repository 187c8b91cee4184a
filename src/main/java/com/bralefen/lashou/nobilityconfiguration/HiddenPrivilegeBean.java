package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 贵族隐身特权: hidden_profiles maps each hidden option the user may set (option_hidden_room_access,
 * option_hidden_gift_rank, option_hidden_followings, option_mystery_man) to "yes" or "no";
 * message says why there is none.
 */
public class HiddenPrivilegeBean implements Parcelable {
    public HashMap<String, String> hidden_profiles;
    public String message;

    public HiddenPrivilegeBean() {
    }

    /** True when the user has at least one hidden option to set. */
    public boolean isShowOptionHidden() {
        return hidden_profiles != null && hidden_profiles.size() > 0;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.hidden_profiles);
        dest.writeString(this.message);
    }

    @SuppressWarnings("unchecked")
    protected HiddenPrivilegeBean(Parcel in) {
        this.hidden_profiles = (HashMap<String, String>) in.readSerializable();
        this.message = in.readString();
    }

    public static final Creator<HiddenPrivilegeBean> CREATOR = new Creator<HiddenPrivilegeBean>() {
        @Override
        public HiddenPrivilegeBean createFromParcel(Parcel source) {
            return new HiddenPrivilegeBean(source);
        }

        @Override
        public HiddenPrivilegeBean[] newArray(int size) {
            return new HiddenPrivilegeBean[size];
        }
    };
}
