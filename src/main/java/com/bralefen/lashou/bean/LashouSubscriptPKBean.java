/*
 * Subscript bean for the PK activity, chosen by parseSubscriptBean when the JSON type is 1002.
 * Gson fills ext with an image, two users with their scores and states, an end time and countdown
 * styling. For Parcel transport, the base fields come first and ext is appended after them. Inside
 * ext, the two users are written as nested Parcelables between image and end_time. The unqualified
 * UserInformation here resolves to this class's own nested type, not the avatar bean's.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 辣手活动  pk
 *
 */

public class LashouSubscriptPKBean extends LashouSubscriptDefaultBean {

    public static final int STATE_TYPE = 1002;


    /**
     * Null when the JSON has no ext; writeParcelable and readParcelable carry the null through
     * unchanged.
     */
    public LashouSubscriptPKBean.Ext ext;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.ext, flags);
    }

    public LashouSubscriptPKBean() {
    }

    protected LashouSubscriptPKBean(Parcel in) {
        // Base fields must be read before ext because writeToParcel writes them first.
        super(in);
        this.ext = in.readParcelable(LashouSubscriptPKBean.Ext.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptPKBean> CREATOR = new Parcelable.Creator<LashouSubscriptPKBean>() {
        @Override
        public LashouSubscriptPKBean createFromParcel(Parcel source) {
            return new LashouSubscriptPKBean(source);
        }

        @Override
        public LashouSubscriptPKBean[] newArray(int size) {
            return new LashouSubscriptPKBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }






    public static class Ext implements Parcelable {
        public String image;
        /**
         * user1 and user2 are written and read in this order; swapping them in only one place
         * would exchange the two sides of the PK.
         */
        public UserInformation user1;
        public UserInformation user2;
        public int end_time;
        public String countdown_color;
        public String countdown_content;

        public Ext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeParcelable(this.user1, flags);
            dest.writeParcelable(this.user2, flags);
            // end_time follows both users, so the constructor reads it only after both
            // readParcelable calls.
            dest.writeInt(this.end_time);
            dest.writeString(this.countdown_color);
            dest.writeString(this.countdown_content);
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            // Both users use the loader of this class's nested UserInformation, which matches the
            // type written by writeParcelable.
            this.user1 = in.readParcelable(UserInformation.class.getClassLoader());
            this.user2 = in.readParcelable(UserInformation.class.getClassLoader());
            this.end_time = in.readInt();
            this.countdown_color = in.readString();
            this.countdown_content = in.readString();
        }

        public static final Parcelable.Creator<Ext> CREATOR = new Parcelable.Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel source) {
                return new Ext(source);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
    }

    public static class UserInformation implements Parcelable {
        public int uid;
        public String nickname;
        public String avatar;
        public String score;
        public int state;
        public String font_color;

        public UserInformation() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order uid, nickname, avatar, score, state, font_color must match
            // UserInformation(Parcel); ints and strings interleave, so a mismatch misaligns every
            // following read rather than merely swapping two values.
            dest.writeInt(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeString(this.score);
            dest.writeInt(this.state);
            dest.writeString(this.font_color);
        }

        protected UserInformation(Parcel in) {
            this.uid = in.readInt();
            this.nickname = in.readString();
            this.avatar = in.readString();
            this.score = in.readString();
            this.state = in.readInt();
            this.font_color = in.readString();
        }

        public static final Parcelable.Creator<UserInformation> CREATOR = new Parcelable.Creator<UserInformation>() {
            @Override
            public UserInformation createFromParcel(Parcel source) {
                return new UserInformation(source);
            }

            @Override
            public UserInformation[] newArray(int size) {
                return new UserInformation[size];
            }
        };
    }

}
