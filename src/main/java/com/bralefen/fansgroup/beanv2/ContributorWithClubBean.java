/*
 * Holds one page of a contributor ranking: the current user's own entry (MyRank), the ranked
 * members, the paging offset and a flag for further pages. Each entry carries a score, the user,
 * and the club and member info it belongs to, all as nested Parcelables. The parcel starts with
 * BaseBean's data, then my, the rank list, offset and more. Each nested class reads its fields
 * back in exactly the order it writes them.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ContributorWithClubBean extends BaseBean {

    public MyRank my;
    public List<ContributorRankMember> rank;
    /**
     * Paging state for the next request: offset is where this page ends, and more tells whether
     * another page exists.
     */
    public int offset;
    public boolean more;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        // Written as a typed list and rebuilt with ContributorRankMember.CREATOR; a null list
        // comes back as null.
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        // Stored as one byte; any nonzero byte reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public ContributorWithClubBean() {
    }

    protected ContributorWithClubBean(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyRank.class.getClassLoader());
        this.rank = in.createTypedArrayList(ContributorRankMember.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContributorWithClubBean> CREATOR = new Parcelable.Creator<ContributorWithClubBean>() {
        @Override
        public ContributorWithClubBean createFromParcel(Parcel source) {
            return new ContributorWithClubBean(source);
        }

        @Override
        public ContributorWithClubBean[] newArray(int size) {
            return new ContributorWithClubBean[size];
        }
    };


    /**
     * The current user's own ranking entry: position, score, watch count, user, club and member
     * info, and a joined flag kept as an int.
     */
    public static class MyRank implements Parcelable {
        public int pos;
        public long score;
        public long watches;
        public AuchorBean user;
        public ClubInfo club;
        public MineMemberInfo mine;
        public int joined;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // user is written between score and watches, not in declaration order; the Parcel
            // constructor follows this exact sequence.
            dest.writeInt(this.pos);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeLong(this.watches);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
            dest.writeInt(this.joined);
        }

        public MyRank() {
        }

        /**
         * Same order as writeToParcel; club and mine use their own class loaders.
         */
        protected MyRank(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readLong();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
            this.joined = in.readInt();
        }

        public static final Creator<MyRank> CREATOR = new Creator<MyRank>() {
            @Override
            public MyRank createFromParcel(Parcel source) {
                return new MyRank(source);
            }

            @Override
            public MyRank[] newArray(int size) {
                return new MyRank[size];
            }
        };
    }

    /**
     * One row of the ranking list. is_hide is an int flag carried as-is, and club and mine are
     * nested Parcelables that may be null.
     */
    public static class ContributorRankMember implements Parcelable {
        public String uid;
        public long score;
        public AuchorBean user;
        public int is_hide;
        public ClubInfo club;
        public MineMemberInfo mine;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: uid, score, user, is_hide, club, mine; the Parcel constructor reads the same
            // sequence.
            dest.writeString(this.uid);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.is_hide);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
        }

        public ContributorRankMember() {
        }

        protected ContributorRankMember(Parcel in) {
            this.uid = in.readString();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.is_hide = in.readInt();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<ContributorRankMember> CREATOR = new Parcelable.Creator<ContributorRankMember>() {
            @Override
            public ContributorRankMember createFromParcel(Parcel source) {
                return new ContributorRankMember(source);
            }

            @Override
            public ContributorRankMember[] newArray(int size) {
                return new ContributorRankMember[size];
            }
        };
    }

}
