/*
 * Holds a user profile as a bean that can be written to and rebuilt from an Android Parcel.
 * UserInfo wraps one User, and each User holds a SecretNum pair and a list of Feed media entries.
 * In every class, writeToParcel writes fields in a fixed order and the Parcel constructor reads
 * them back in that same order. The static CREATOR fields let Parcel rebuild nested objects, so
 * User reads its secret and feed through SecretNum and Feed. Reordering a write without the
 * matching read shifts every later field.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class UserInfo extends BaseBean {
    public User user;

    /**
     * Two ints parceled as known then total; the Parcel constructor must read them in that order.
     */
    public static class SecretNum implements Parcelable {
        public int known;
        public int total;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.known);
            dest.writeInt(this.total);
        }

        public SecretNum() {
        }

        protected SecretNum(Parcel in) {
            this.known = in.readInt();
            this.total = in.readInt();
        }

        public static final Parcelable.Creator<SecretNum> CREATOR = new Parcelable.Creator<SecretNum>() {
            @Override
            public SecretNum createFromParcel(Parcel source) {
                return new SecretNum(source);
            }

            @Override
            public SecretNum[] newArray(int size) {
                return new SecretNum[size];
            }
        };
    }

    /**
     * Media entry whose parcel order is type, mp4, image, watermark, width, height, which differs
     * from the field declaration order. The Parcel constructor follows the parcel order, not the
     * declarations.
     */
    public static class Feed implements Parcelable {
        /////media type/////
        public static final int TYPE_IMAGE = 3;
        public static final int TYPE_VIDEO = 4;
        /**
         * Nothing in this file checks type against TYPE_IMAGE or TYPE_VIDEO, so any int passes
         * through parceling unchanged.
         */
        public int type;
        public String mp4;
        public String image;
        public int width;
        public int height;
        public String watermark;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.mp4);
            dest.writeString(this.image);
            dest.writeString(this.watermark);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        public Feed() {
        }

        protected Feed(Parcel in) {
            this.type = in.readInt();
            this.mp4 = in.readString();
            this.image = in.readString();
            this.watermark = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel source) {
                return new Feed(source);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };
    }

    public static class User implements Parcelable {
        public SecretNum secret;
        public String avatar;
        public String msg;
        public String nickname;
        public String gender;
        public String uid;
        public boolean followed;
        public String location;
        public int wine_rate;
        public List<Feed> feed;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores the class name before the data. A null secret is written as a
            // null marker, which readParcelable turns back into null.
            dest.writeParcelable(this.secret, flags);
            dest.writeString(this.avatar);
            dest.writeString(this.msg);
            dest.writeString(this.nickname);
            dest.writeString(this.gender);
            dest.writeString(this.uid);
            // The boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
            // true.
            dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            dest.writeString(this.location);
            dest.writeInt(this.wine_rate);
            // writeTypedList writes the size, then each Feed through its own writeToParcel. A null
            // list becomes size -1 and reads back as null, while an empty list reads back as an
            // empty ArrayList.
            dest.writeTypedList(this.feed);
        }

        public User() {
        }

        protected User(Parcel in) {
            // The class loader lets readParcelable find SecretNum's CREATOR from the class name
            // stored on write.
            this.secret = in.readParcelable(SecretNum.class.getClassLoader());
            this.avatar = in.readString();
            this.msg = in.readString();
            this.nickname = in.readString();
            this.gender = in.readString();
            this.uid = in.readString();
            this.followed = in.readByte() != 0;
            this.location = in.readString();
            this.wine_rate = in.readInt();
            this.feed = in.createTypedArrayList(Feed.CREATOR);
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class data goes first and user last. The Parcel constructor calls super(in) before
        // reading user, so both orders must stay matched.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, flags);
    }

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        super(in);
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
