/*
 * Describes one past lottery round, with its counts, add time and winner list, and writes it to
 * and reads it from a Parcel field by field in one fixed order.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InfoList implements Parcelable {
    public String id;
    public String nper;
    public String join_num;
    public String win_num;
    public String addtime;
    /**
     * Not written to the Parcel, and the initializer runs before the Parcel constructor body, so a
     * restored copy always comes back with expand true, whatever it was before.
     */
    public boolean expand = true;

    public List<LotteryUser> win = null;

    public InfoList() {
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nper);
        dest.writeString(this.join_num);
        dest.writeString(this.win_num);
        dest.writeString(this.addtime);
        dest.writeTypedList(win);
    }

    protected InfoList(Parcel in) {
        this.id = in.readString();
        this.nper = in.readString();
        this.join_num = in.readString();
        this.win_num = in.readString();
        this.addtime = in.readString();
        // A null winner list written by writeTypedList is read back as null, not as an empty list.
        this.win = in.createTypedArrayList(LotteryUser.CREATOR);
    }

    public static final Parcelable.Creator<InfoList> CREATOR =
        new Parcelable.Creator<InfoList>() {
            @Override public InfoList createFromParcel(Parcel source) {
                return new InfoList(source);
            }

            @Override public InfoList[] newArray(int size) {
                return new InfoList[size];
            }
        };
}
