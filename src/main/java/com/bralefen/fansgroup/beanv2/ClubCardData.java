/*
 * Aggregates per-club data: an anchor profile, purchase-intro and banner lists, club info, mine
 * join info, news, a monthly club rank, a daily mine rank, fund details and a fund balance. It
 * extends BaseBean and round-trips through an Android Parcel, base part first, then ten fields in
 * an order the Parcel constructor repeats exactly. Lists use typed-list calls, single objects use
 * writeParcelable with the matching class loader on read. The two nested classes are small
 * Parcelable rank records stored as single references.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public  class ClubCardData extends BaseBean{

    public AuchorBean anchor;
    public List<BannerItem> purchase_intro;
    public  List<BannerItem> banner;
    public ClubInfo  club;
    public MineJoinInfo mine;
    public List<ClubNews> news;
    public ClubRank club_rank;
    public MineRank mine_rank;

    @Expose(deserialize = false)
    public ClubFundBean clubFundBean;

    public long fund_balance;                   // 当前生效粉丝团本周期的基金池余额

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.anchor, flags);
        // purchase_intro and banner both hold BannerItem, so swapping their two lines on one side
        // only would not fail but would silently exchange the lists.
        dest.writeTypedList(this.purchase_intro);
        dest.writeTypedList(this.banner);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.mine, flags);
        dest.writeTypedList(this.news);
        dest.writeParcelable(this.club_rank, flags);
        dest.writeParcelable(this.mine_rank, flags);
        dest.writeParcelable(this.clubFundBean, flags);
        dest.writeLong(this.fund_balance);
    }

    public ClubCardData() {
    }

    protected ClubCardData(Parcel in) {
        super(in);
        // Each nested object is read with its own class's loader so its type can be resolved, and
        // a null written by writeParcelable comes back as null.
        this.anchor = in.readParcelable(AuchorBean.class.getClassLoader());
        this.purchase_intro = in.createTypedArrayList(BannerItem.CREATOR);
        this.banner = in.createTypedArrayList(BannerItem.CREATOR);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.mine = in.readParcelable(MineJoinInfo.class.getClassLoader());
        this.news = in.createTypedArrayList(ClubNews.CREATOR);
        this.club_rank = in.readParcelable(ClubRank.class.getClassLoader());
        this.mine_rank = in.readParcelable(MineRank.class.getClassLoader());
        this.clubFundBean = in.readParcelable(ClubFundBean.class.getClassLoader());
        this.fund_balance = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubCardData> CREATOR = new Creator<ClubCardData>() {
        @Override
        public ClubCardData createFromParcel(Parcel source) {
            return new ClubCardData(source);
        }

        @Override
        public ClubCardData[] newArray(int size) {
            return new ClubCardData[size];
        }
    };

    /**
     * Monthly rank and monthly level score, both ints, written and read in that order.
     */
    public static class ClubRank implements Parcelable{
        public int month_rank;
        public int month_level_score;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.month_rank);
            dest.writeInt(this.month_level_score);
        }

        public ClubRank() {
        }

        protected ClubRank(Parcel in) {
            this.month_rank = in.readInt();
            this.month_level_score = in.readInt();
        }

        public static final Creator<ClubRank> CREATOR = new Creator<ClubRank>() {
            @Override
            public ClubRank createFromParcel(Parcel source) {
                return new ClubRank(source);
            }

            @Override
            public ClubRank[] newArray(int size) {
                return new ClubRank[size];
            }
        };
    }

    /**
     * Daily rank and daily level score are kept as strings, unlike the ints in ClubRank, so they
     * must be read with readString.
     */
    public static class MineRank implements Parcelable{
        public String day_rank;
        public String day_level_score;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.day_rank);
            dest.writeString(this.day_level_score);
        }

        public MineRank() {
        }

        protected MineRank(Parcel in) {
            this.day_rank = in.readString();
            this.day_level_score = in.readString();
        }

        public static final Creator<MineRank> CREATOR = new Creator<MineRank>() {
            @Override
            public MineRank createFromParcel(Parcel source) {
                return new MineRank(source);
            }

            @Override
            public MineRank[] newArray(int size) {
                return new MineRank[size];
            }
        };
    }
}
