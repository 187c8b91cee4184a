/*
 * Holds the fields of a registration-style user request and makes them Parcelable, with CREATOR
 * rebuilding instances through the Parcel constructor. Values are written and read by position, so
 * writeToParcel and the constructor must list the same fields in the same order. There are nine
 * values: eight strings and the int registerType.
 */
package com.bralefen.user.net;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRequestRegisterParams implements Parcelable {
    public String mobile;
    public String password;
    public String code;
    public String mbregion;
    public String mbcode;
    public String weak;
    public int registerType;
    public String touristNickName;
    public String liveUserId;

    public static final Parcelable.Creator<UserRequestRegisterParams> CREATOR = new Parcelable.Creator<UserRequestRegisterParams>() {
        public UserRequestRegisterParams createFromParcel(Parcel source) {
            return new UserRequestRegisterParams(source);
        }

        public UserRequestRegisterParams[] newArray(int size) {
            return new UserRequestRegisterParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mobile);
        dest.writeString(this.password);
        dest.writeString(this.code);
        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);
        // weak goes between mbcode and registerType; moving it on only one side would shift every
        // later read.
        dest.writeString(this.weak);
        dest.writeInt(this.registerType);
        dest.writeString(this.touristNickName);
        dest.writeString(this.liveUserId);
    }

    public UserRequestRegisterParams() {
    }

    /**
     * Mirrors writeToParcel step by step, so registerType is read as the seventh value.
     */
    protected UserRequestRegisterParams(Parcel in) {
        this.mobile = in.readString();
        this.password = in.readString();
        this.code = in.readString();
        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.weak = in.readString();
        this.registerType = in.readInt();
        this.touristNickName = in.readString();
        this.liveUserId = in.readString();
    }
}
