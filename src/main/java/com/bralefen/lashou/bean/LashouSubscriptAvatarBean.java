/*
 * Extends the base subscript bean with an avatar payload, chosen by parseSubscriptBean when the
 * JSON type is 1003. Gson fills the nested Ext, and its UserInformation, straight from the JSON
 * field names. For Parcel transport, each level writes its own fields, and Ext and UserInformation
 * travel as nested Parcelables with their own CREATORs.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  头像订阅消息
 *
 */

public class LashouSubscriptAvatarBean extends LashouSubscriptDefaultBean  {

    /**
     * Matched in LashouSubscriptDefaultBean.parseSubscriptBean to pick this class; it must stay
     * distinct from 1000, 1001 and 1002 used by the other beans.
     */
    public static final int STATE_TYPE = 1003;

    public  Ext ext;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first and ext is appended; the Parcel constructor mirrors this by calling
        // super(in) before reading ext.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.ext, flags);
    }

    public LashouSubscriptAvatarBean() {
    }

    protected LashouSubscriptAvatarBean(Parcel in) {
        super(in);
        // writeParcelable records the class of ext, or a null marker, so a null ext round-trips as
        // null and this loader must be able to resolve Ext.
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptAvatarBean> CREATOR = new Parcelable.Creator<LashouSubscriptAvatarBean>() {
        @Override
        public LashouSubscriptAvatarBean createFromParcel(Parcel source) {
            return new LashouSubscriptAvatarBean(source);
        }

        @Override
        public LashouSubscriptAvatarBean[] newArray(int size) {
            return new LashouSubscriptAvatarBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    public static class Ext implements Parcelable {
        public String image;
        public UserInformation user;
        public int end_time;
        public boolean countdown;
        public String countdown_color;
        public String countdown_content;
        public String content;

        public Ext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match Ext(Parcel): image, user, end_time, countdown, countdown_color,
            // countdown_content, content.
            dest.writeString(this.image);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.end_time);
            // Parcel has no boolean writer here, so the flag travels as one byte, 1 or 0; the
            // constructor treats any nonzero byte as true.
            dest.writeByte(this.countdown ? (byte) 1 : (byte) 0);
            dest.writeString(this.countdown_color);
            dest.writeString(this.countdown_content);
            dest.writeString(this.content);
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            // user may be null, because writeParcelable accepts null and readParcelable returns it
            // unchanged.
            this.user = in.readParcelable(UserInformation.class.getClassLoader());
            this.end_time = in.readInt();
            this.countdown = in.readByte() != 0;
            this.countdown_color = in.readString();
            this.countdown_content = in.readString();
            this.content = in.readString();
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


    /**
     * User shown in the avatar payload; this type is separate from
     * LashouSubscriptPKBean.UserInformation, which adds score and state.
     */
    public static class UserInformation implements Parcelable {
        public int uid;
        public String nickname;
        public String avatar;
        public String font_color;

        public UserInformation() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order uid, nickname, avatar, font_color must match UserInformation(Parcel);
            // because the int comes first, a shift would misalign every following read.
            dest.writeInt(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeString(this.font_color);
        }

        protected UserInformation(Parcel in) {
            this.uid = in.readInt();
            this.nickname = in.readString();
            this.avatar = in.readString();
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
