/*
 * Holds a list of GiftBean entries with progress and completion flags, two ManBean users in
 * firstMan and bigBrother, and a finishNumber count. The outer class extends BaseBean and parcels
 * the superclass data first, then the gift list, the count and the two users; the nested classes
 * parcel themselves field by field. Each class offers both a Parcel constructor and
 * readFromParcel, and both read in the order writeToParcel writes.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class WishTodayListBean extends BaseBean {

    public List<GiftBean> gift;

    public ManBean firstMan;
    public ManBean bigBrother;
    public int finishNumber;

    /**
     * One gift entry whose nine fields are parceled as ints and strings in one fixed order, shared
     * by writeToParcel, readFromParcel and the Parcel constructor.
     */
    public static class GiftBean implements Parcelable {

        public int number;
        public String gift_id;
        public String gift_name;
        public String gift_image;
        public String gift_price;
        public int gift_type;
        public int progress;
        public int progress_real;
        public int is_finish;


        public GiftBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.number);
            dest.writeString(this.gift_id);
            dest.writeString(this.gift_name);
            dest.writeString(this.gift_image);
            dest.writeString(this.gift_price);
            dest.writeInt(this.gift_type);
            dest.writeInt(this.progress);
            dest.writeInt(this.progress_real);
            dest.writeInt(this.is_finish);
        }

        /**
         * Fills an existing instance instead of creating one. It must read the same sequence
         * writeToParcel writes, or values land in the wrong fields.
         */
        public void readFromParcel(Parcel source) {
            this.number = source.readInt();
            this.gift_id = source.readString();
            this.gift_name = source.readString();
            this.gift_image = source.readString();
            this.gift_price = source.readString();
            this.gift_type = source.readInt();
            this.progress = source.readInt();
            this.progress_real = source.readInt();
            this.is_finish = source.readInt();
        }

        protected GiftBean(Parcel in) {
            this.number = in.readInt();
            this.gift_id = in.readString();
            this.gift_name = in.readString();
            this.gift_image = in.readString();
            this.gift_price = in.readString();
            this.gift_type = in.readInt();
            this.progress = in.readInt();
            this.progress_real = in.readInt();
            this.is_finish = in.readInt();
        }

        public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
            @Override
            public GiftBean createFromParcel(Parcel source) {
                return new GiftBean(source);
            }

            @Override
            public GiftBean[] newArray(int size) {
                return new GiftBean[size];
            }
        };
    }

    public WishTodayListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null gift list is written as a marker that createTypedArrayList turns back into null.
        // A null user passed to writeParcelable comes back as null from readParcelable.
        dest.writeTypedList(this.gift);
        dest.writeInt(this.finishNumber);
        dest.writeParcelable(this.firstMan, flags);
        dest.writeParcelable(this.bigBrother, flags);
    }

    /**
     * Reads the gift list, the count and both users in the order writeToParcel writes them after
     * the superclass part. It expects the parcel to be positioned at the gift list.
     */
    public void readFromParcel(Parcel source) {
        this.gift = source.createTypedArrayList(GiftBean.CREATOR);
        this.finishNumber = source.readInt();
        // readParcelable needs a class loader that can find ManBean, because the parcel stores the
        // class name of each user.
        this.firstMan = source.readParcelable(ManBean.class.getClassLoader());
        this.bigBrother = source.readParcelable(ManBean.class.getClassLoader());
    }

    protected WishTodayListBean(Parcel in) {
        // super(in) must run first because writeToParcel puts the BaseBean data ahead of the gift
        // list.
        super(in);
        this.gift = in.createTypedArrayList(GiftBean.CREATOR);
        this.finishNumber = in.readInt();
        this.firstMan = in.readParcelable(ManBean.class.getClassLoader());
        this.bigBrother = in.readParcelable(ManBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<WishTodayListBean> CREATOR = new Parcelable.Creator<WishTodayListBean>() {
        @Override
        public WishTodayListBean createFromParcel(Parcel source) {
            return new WishTodayListBean(source);
        }

        @Override
        public WishTodayListBean[] newArray(int size) {
            return new WishTodayListBean[size];
        }
    };

    /**
     * One user entry with id, nickname, avatar and integer point and liveid. writeToParcel,
     * readFromParcel and the Parcel constructor all handle them in that order.
     */
    public static class ManBean implements Parcelable {
        public String id;
        public String nickname;
        public String avatar;
        public int point;
        public int liveid;


        public ManBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeInt(this.point);
            dest.writeInt(this.liveid);
        }

        public void readFromParcel(Parcel source) {
            this.id = source.readString();
            this.nickname = source.readString();
            this.avatar = source.readString();
            this.point = source.readInt();
            this.liveid = source.readInt();
        }

        protected ManBean(Parcel in) {
            this.id = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
            this.point = in.readInt();
            this.liveid = in.readInt();
        }

        public static final Creator<ManBean> CREATOR = new Creator<ManBean>() {
            @Override
            public ManBean createFromParcel(Parcel source) {
                return new ManBean(source);
            }

            @Override
            public ManBean[] newArray(int size) {
                return new ManBean[size];
            }
        };
    }
}
