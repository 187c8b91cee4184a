/*
 * Carries the limit, finish and sun counters between components as a Parcelable; writeToParcel and
 * the Parcel constructor share one int order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTaskStateBean implements Parcelable{

    public int limit;
    public int finish;
    public int sun;

    @Override
    public String toString() {
        return "UserTaskStateBean{" +
                "limit=" + limit +
                ", finish=" + finish +
                '}';
    }

    public UserTaskStateBean(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order limit, finish, sun must match the reads in the Parcel constructor, or the
        // counters swap values.
        dest.writeInt(this.limit);
        dest.writeInt(this.finish);
        dest.writeInt(this.sun);
    }

    protected UserTaskStateBean(Parcel in) {
        this.limit = in.readInt();
        this.finish = in.readInt();
        this.sun = in.readInt();
    }

    public static final Creator<UserTaskStateBean> CREATOR = new Creator<UserTaskStateBean>() {
        @Override
        public UserTaskStateBean createFromParcel(Parcel source) {
            return new UserTaskStateBean(source);
        }

        @Override
        public UserTaskStateBean[] newArray(int size) {
            return new UserTaskStateBean[size];
        }
    };
}
