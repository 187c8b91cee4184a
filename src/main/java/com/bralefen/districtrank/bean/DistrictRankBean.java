/*
 * One entry of a district ranking, made Parcelable through BaseBean. writeToParcel writes the
 * superclass fields, then its own fields in a fixed order; the protected Parcel constructor reads
 * them back in the same order, and CREATOR calls that constructor. The order does not follow
 * declaration order, so both lists must change together or every later field shifts.
 */
package com.bralefen.districtrank.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class DistrictRankBean extends BaseBean {
    public String uid;
    public String nickname;
    public String avatar;
    public String liveid;
    public String text;
    public String location;
    public boolean hasLocation;
    public boolean living;

    public int authorlevel;
    public int authorexp;
    public int followers;
    public int rank;
    public int lessScore;

    /**
     * Read by the list dialog and passed to its my-rank row together with this bean.
     */
    public int myRank;  //我自己的排名

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first here and are read first by super(in), keeping the two sides
        // aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.text);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.authorlevel);
        dest.writeString(this.location);
        // Booleans travel as a single byte, 1 or 0, and are read back as byte != 0.
        dest.writeByte(this.hasLocation ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rank);
        dest.writeInt(this.followers);
        dest.writeString(this.liveid);
        dest.writeInt(this.myRank);
        dest.writeInt(this.authorexp);
        dest.writeInt(this.lessScore);
        dest.writeByte(this.living ? (byte) 1 : (byte) 0);
    }

    public DistrictRankBean() {
    }

    /**
     * Reads in the exact order of writeToParcel: uid, text, nickname, avatar, authorlevel,
     * location, hasLocation, rank, followers, liveid, myRank, authorexp, lessScore, living.
     */
    protected DistrictRankBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.text = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.authorlevel = in.readInt();
        this.location = in.readString();
        this.hasLocation = in.readByte() != 0;
        this.rank = in.readInt();
        this.followers = in.readInt();
        this.liveid = in.readString();
        this.myRank = in.readInt();
        this.authorexp = in.readInt();
        this.lessScore = in.readInt();
        this.living = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DistrictRankBean> CREATOR = new Parcelable.Creator<DistrictRankBean>() {
        // parseBean and newBeanArray only wrap the constructor and array allocation that
        // createFromParcel and newArray delegate to.
        public DistrictRankBean parseBean(Parcel source) {
            return new DistrictRankBean(source);
        }

        public DistrictRankBean[] newBeanArray(int size) {
            return new DistrictRankBean[size];
        }

        @Override
        public DistrictRankBean createFromParcel(Parcel source) {
            return parseBean(source);
        }

        @Override
        public DistrictRankBean[] newArray(int size) {
            return newBeanArray(size);
        }
    };
}
