/*
 * Holds the fields of a user request as public mutable fields and makes the object Parcelable so
 * it can be passed between components. CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the values back in exactly the order writeToParcel wrote them. Parcel
 * values are positional, so any field added, removed or reordered must change in both methods at
 * once.
 */
package com.bralefen.user.net;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRequestActiveParams implements Parcelable {
    public String rid;
    public String source;
    public String code;
    public String mbregion;
    public String mbcode;
    /**
     * Defaults to "1" for new objects, but a copy rebuilt from a parcel takes whatever value was
     * written, including null.
     */
    public String check = "1";
    public int loginType;
    public String touristNickName;
    public String liveUserId;

    public static final Parcelable.Creator<UserRequestActiveParams> CREATOR = new Parcelable.Creator<UserRequestActiveParams>() {
        public UserRequestActiveParams createFromParcel(Parcel source) {
            return new UserRequestActiveParams(source);
        }

        public UserRequestActiveParams[] newArray(int size) {
            return new UserRequestActiveParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rid);
        dest.writeString(this.source);
        dest.writeString(this.code);
        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);
        dest.writeInt(this.loginType);
        dest.writeString(this.touristNickName);
        dest.writeString(this.liveUserId);
        // check is written last, after the int, so the Parcel constructor must also read it last.
        dest.writeString(this.check);
    }

    public UserRequestActiveParams() {
    }

    /**
     * Reached through CREATOR; each read must line up with the matching write in writeToParcel,
     * for example loginType as the sixth value.
     */
    protected UserRequestActiveParams(Parcel in) {
        this.rid = in.readString();
        this.source = in.readString();
        this.code = in.readString();
        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.loginType = in.readInt();
        this.touristNickName = in.readString();
        this.liveUserId = in.readString();
        this.check = in.readString();
    }
}
