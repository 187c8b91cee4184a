/*
 * Holds the fields of a login-style user request and makes them Parcelable, with CREATOR
 * rebuilding instances through the Parcel constructor. writeToParcel and that constructor share
 * one positional order, so both must change together. check is not part of that order: it is never
 * written, and a rebuilt copy holds its initializer value "1" whatever the sender had set.
 */
package com.bralefen.user.net;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRequestLoginParams implements Parcelable {
    public String mobile;
    public String password;
    public String captcha;
    public String mbregion;
    public String mbcode;
    public String check = "1";
    public int loginType;
    public String touristNickName;
    public String liveUserId;

    public static final Parcelable.Creator<UserRequestLoginParams> CREATOR = new Parcelable.Creator<UserRequestLoginParams>() {
        public UserRequestLoginParams createFromParcel(Parcel source) {
            return new UserRequestLoginParams(source);
        }

        public UserRequestLoginParams[] newArray(int size) {
            return new UserRequestLoginParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mobile);
        dest.writeString(this.password);
        dest.writeString(this.captcha);
        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);
        // The single int sits between the mbcode and touristNickName strings and must be read at
        // the same position.
        dest.writeInt(this.loginType);
        dest.writeString(this.touristNickName);
        dest.writeString(this.liveUserId);
    }

    public UserRequestLoginParams() {
    }

    /**
     * Reads eight values, matching the eight written; check keeps its initializer value.
     */
    protected UserRequestLoginParams(Parcel in) {
        this.mobile = in.readString();
        this.password = in.readString();
        this.captcha = in.readString();
        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.loginType = in.readInt();
        this.touristNickName = in.readString();
        this.liveUserId = in.readString();
    }
}
