/*
 * Carries a list of member entries plus a callfreq int as a parcelable bean. Users writes the
 * base-class data, then the entry list, then callfreq, and its Parcel constructor reads them in
 * that order. Each entry is rebuilt through the nested User's CREATOR. This nested User is a
 * separate type from UserInfo.User despite the shared name.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class Users extends BaseBean
{
    public List<User>   res;
    public int             callfreq;

    public Users()
    {
        super();
    }

    /**
     * Flat entry of strings and ints with no nested objects, so its parcel order is simply the
     * field declaration order, read back the same way by the Parcel constructor.
     */
    public static class User implements Parcelable {
        public String suid;
        public String barid;
        public int join_time;
        public int wine_rate;
        public String gender;
        public String avatar;
        public String topic;
        public int total_secret;
        public String virtual;
        public int open_video;

        @Override
        public String toString() {
            return "User{" +
                    "suid='" + suid + '\'' +
                    ", barid='" + barid + '\'' +
                    ", join_time=" + join_time +
                    ", wine_rate=" + wine_rate +
                    ", gender='" + gender + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", topic='" + topic + '\'' +
                    ", total_secret=" + total_secret +
                    ", virtual='" + virtual + '\'' +
                    ", open_video=" + open_video +
                    '}';
        }

        /**
         * True only when open_video is exactly 1; for example, 0 or 2 both give false.
         */
        public boolean isShowCamera() {
            return open_video == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.suid);
            dest.writeString(this.barid);
            dest.writeInt(this.join_time);
            dest.writeInt(this.wine_rate);
            dest.writeString(this.gender);
            dest.writeString(this.avatar);
            dest.writeString(this.topic);
            dest.writeInt(this.total_secret);
            dest.writeString(this.virtual);
            dest.writeInt(this.open_video);
        }

        public User() {
        }

        protected User(Parcel in) {
            this.suid = in.readString();
            this.barid = in.readString();
            this.join_time = in.readInt();
            this.wine_rate = in.readInt();
            this.gender = in.readString();
            this.avatar = in.readString();
            this.topic = in.readString();
            this.total_secret = in.readInt();
            this.virtual = in.readString();
            this.open_video = in.readInt();
        }

        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * Prints only res, which in turn calls each entry's toString; callfreq does not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "Users{" +
                "res=" + res +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list must stay between the base data and callfreq, because the Parcel constructor
        // reads them in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.res);
        dest.writeInt(this.callfreq);
    }

    protected Users(Parcel in) {
        super(in);
        // createTypedArrayList returns null when a null list was written, so res may be null after
        // unparceling.
        this.res = in.createTypedArrayList(User.CREATOR);
        this.callfreq = in.readInt();
    }

    public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {
        @Override
        public Users createFromParcel(Parcel source) {
            return new Users(source);
        }

        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }
    };
}
