/*
 * Describes one user in a lottery by id, nickname, avatar and mystery flag, parcelled as four
 * strings in a fixed order.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryUser implements Parcelable {


    public String uid;
    public String nickname;
    public String avatar;
    public String mystery;

    public LotteryUser() {
    }

    protected LotteryUser(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        mystery = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(mystery);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<LotteryUser> CREATOR =
        new Creator<LotteryUser>() {
            @Override public LotteryUser createFromParcel(Parcel source) {
                return new LotteryUser(source);
            }

            @Override public LotteryUser[] newArray(int size) {
                return new LotteryUser[size];
            }
        };

    /**
     * True only when mystery equals "y" ignoring case, so "Y" gives true while "yes" or null give
     * false; calling equalsIgnoreCase on the literal keeps a null field from throwing.
     */
    public boolean isMystery(){
        return "y".equalsIgnoreCase(mystery);
    }
}
