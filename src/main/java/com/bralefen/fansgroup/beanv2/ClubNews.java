/*
 * Pairs a text line with the user it concerns. Both fields are parceled in order, text then
 * user_info, with the user read back through AuchorBean's class loader.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class ClubNews implements Parcelable {

    public String text;
    public AuchorBean user_info;

    public ClubNews() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeParcelable(this.user_info, flags);
    }

    /**
     * Reads in write order; user_info comes back null if it was written as null.
     */
    protected ClubNews(Parcel in) {
        this.text = in.readString();
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClubNews> CREATOR = new Parcelable.Creator<ClubNews>() {
        @Override
        public ClubNews createFromParcel(Parcel source) {
            return new ClubNews(source);
        }

        @Override
        public ClubNews[] newArray(int size) {
            return new ClubNews[size];
        }
    };
}
