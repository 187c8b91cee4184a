/*
 * Holds a MyBean entry, a list of RankBean entries, a string offset and a boolean more flag, all
 * carried through an Android Parcel. The outer class writes the BaseBean part first, then my,
 * offset, more and rank, and its Parcel constructor reads them back in that order. MyBean and
 * RankBean are plain Parcelables with their own CREATORs, which the outer class relies on when it
 * reads my with readParcelable and rank with readList.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LinkPkContribution extends BaseBean {


    private MyBean my;
    /**
     * This offset is a String, unlike the int offset in FriendsLinkBean.
     */
    private String offset;
    private boolean more;
    private List<RankBean> rank;

    public MyBean getMy() {
        return my;
    }

    public void setMy(MyBean my) {
        this.my = my;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<RankBean> getRank() {
        return rank;
    }

    public void setRank(List<RankBean> rank) {
        this.rank = rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores MyBean's class name before its fields, so readParcelable can find
        // MyBean's CREATOR through the given class loader.
        dest.writeParcelable(this.my, flags);
        dest.writeString(this.offset);
        // The boolean travels as one byte, 1 or 0; reading compares it with != 0, so any non-zero
        // byte comes back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeList(this.rank);
    }

    public LinkPkContribution() {
    }

    protected LinkPkContribution(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyBean.class.getClassLoader());
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        // rank is always a new list after unparceling; readList rebuilds each element through
        // RankBean's CREATOR, using RankBean's class loader.
        this.rank = new ArrayList<RankBean>();
        in.readList(this.rank, RankBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LinkPkContribution> CREATOR = new Parcelable.Creator<LinkPkContribution>() {
        @Override
        public LinkPkContribution createFromParcel(Parcel source) {
            return new LinkPkContribution(source);
        }

        @Override
        public LinkPkContribution[] newArray(int size) {
            return new LinkPkContribution[size];
        }
    };

    /**
     * Implements Parcelable directly rather than extending BaseBean, so its parcel holds only pos,
     * score, user and watches, with no base part.
     */
    public static class MyBean implements Parcelable {

        private int pos;
        private int score;
        private AuchorBean user;
        private int watches;

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public AuchorBean getUser() {
            return user;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }

        public int getWatches() {
            return watches;
        }

        public void setWatches(int watches) {
            this.watches = watches;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order pos, score, user, watches must match the MyBean Parcel constructor
            // exactly; three of them are ints, so a swap would go unnoticed at compile time.
            dest.writeInt(this.pos);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.watches);
        }

        public MyBean() {
        }

        protected MyBean(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readInt();
            // user is restored through AuchorBean's class loader, matching the writeParcelable
            // call in writeToParcel.
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readInt();
        }

        /**
         * The outer class's readParcelable locates this CREATOR by the class name written with the
         * entry.
         */
        public static final Parcelable.Creator<MyBean> CREATOR = new Parcelable.Creator<MyBean>() {
            @Override
            public MyBean createFromParcel(Parcel source) {
                return new MyBean(source);
            }

            @Override
            public MyBean[] newArray(int size) {
                return new MyBean[size];
            }
        };
    }

    /**
     * Follows the same scheme as MyBean: a plain Parcelable whose fields uid, score, user and
     * isFollowed are written and read in a fixed order.
     */
    public static class RankBean implements Parcelable {

        private String uid;
        private int score;
        private AuchorBean user;
        private boolean isFollowed;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public AuchorBean getUser() {
            return user;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }

        public boolean isIsFollowed() {
            return isFollowed;
        }

        public void setIsFollowed(boolean isFollowed) {
            this.isFollowed = isFollowed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            // isFollowed is stored as a byte and restored with != 0 in the Parcel constructor
            // below.
            dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        }

        public RankBean() {
        }

        protected RankBean(Parcel in) {
            this.uid = in.readString();
            this.score = in.readInt();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.isFollowed = in.readByte() != 0;
        }

        /**
         * LinkPkContribution's readList finds this CREATOR by the class name written for each
         * element, so it must stay a public static field named CREATOR.
         */
        public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
            @Override
            public RankBean createFromParcel(Parcel source) {
                return new RankBean(source);
            }

            @Override
            public RankBean[] newArray(int size) {
                return new RankBean[size];
            }
        };
    }
}
