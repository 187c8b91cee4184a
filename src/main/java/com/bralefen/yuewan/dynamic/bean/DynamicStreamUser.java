/*
 * Parcelable user summary for a feed entry. writeToParcel, the Parcel constructor and
 * readFromParcel must all keep one field order: uid, nickname, avatar, gender, age, then
 * new_noble. Any field added to one of them has to be added at the same place in the other two, or
 * every later value is read from the wrong slot.
 */
package com.bralefen.yuewan.dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;

public class DynamicStreamUser implements Parcelable {

    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public int age;

    public NewNobleBean new_noble;



    public static final Creator<DynamicStreamUser> CREATOR = new Creator<DynamicStreamUser>() {
        @Override
        public DynamicStreamUser createFromParcel(Parcel in) {
            return new DynamicStreamUser(in);
        }

        @Override
        public DynamicStreamUser[] newArray(int size) {
            return new DynamicStreamUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeInt(age);
        // new_noble goes in as a nested Parcelable with its class name, so a null value also
        // round-trips as null.
        dest.writeParcelable(new_noble, flags);
    }

    /**
     * Refills an existing instance rather than making a new one; NewNobleBean's class loader is
     * passed so the nested object can be rebuilt.
     */
    public void readFromParcel(Parcel source) {
        uid = source.readString();
        nickname = source.readString();
        avatar = source.readString();
        gender = source.readString();
        age = source.readInt();
        new_noble = source.readParcelable(NewNobleBean.class.getClassLoader());
    }

    public DynamicStreamUser() {
    }

    protected DynamicStreamUser(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        gender = in.readString();
        age = in.readInt();
        new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
    }

}
