/*
 * Wraps two nested Parcelable records, a fund with balances and a receive entry, and carries them
 * through an Android Parcel after the BaseBean fields. Each nested class writes and reads its own
 * fields in one fixed order. The outer bean writes receive before fund, so a reader must pull them
 * back in that same order.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ClubFundBean extends BaseBean {
    public ClubFund fund;//团队资金
    public Receive receive;//领取资金信息

    /**
     * Balances are longs written as two writeLong calls followed by the tips string; adding a
     * field means changing the writer and the Parcel constructor at the same position.
     */
    public static class ClubFund implements Parcelable {
        public long balance;//总收入
        public long available_balance;//可用余额
        public String available_balance_tips;//可用余额解释

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.balance);
            dest.writeLong(this.available_balance);
            dest.writeString(this.available_balance_tips);
        }

        public ClubFund() {
        }

        protected ClubFund(Parcel in) {
            this.balance = in.readLong();
            this.available_balance = in.readLong();
            this.available_balance_tips = in.readString();
        }

        public static final Parcelable.Creator<ClubFund> CREATOR = new Parcelable.Creator<ClubFund>() {
            @Override
            public ClubFund createFromParcel(Parcel source) {
                return new ClubFund(source);
            }

            @Override
            public ClubFund[] newArray(int size) {
                return new ClubFund[size];
            }
        };
    }

    /**
     * Parcel order is uid, description, status, and the constructor reads them back in the same
     * order; a mismatch would shift every later value.
     */
    public static class Receive implements Parcelable {
        public String uid;
        public String description;
        public int status;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.description);
            dest.writeInt(this.status);
        }

        public Receive() {
        }

        protected Receive(Parcel in) {
            this.uid = in.readString();
            this.description = in.readString();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<Receive> CREATOR = new Parcelable.Creator<Receive>() {
            @Override
            public Receive createFromParcel(Parcel source) {
                return new Receive(source);
            }

            @Override
            public Receive[] newArray(int size) {
                return new Receive[size];
            }
        };
    }

    public ClubFundBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name before the object's fields, and a null receive or
        // fund is written as a null marker, so readParcelable hands back null rather than failing.
        dest.writeParcelable(this.receive, flags);
        dest.writeParcelable(this.fund, flags);
    }

    protected ClubFundBean(Parcel in) {
        super(in);
        // Reading receive first mirrors the write order above; the nested type's class loader is
        // passed so the stored class name can be resolved.
        this.receive = in.readParcelable(Receive.class.getClassLoader());
        this.fund = in.readParcelable(ClubFund.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubFundBean> CREATOR = new Creator<ClubFundBean>() {
        @Override
        public ClubFundBean createFromParcel(Parcel source) {
            return new ClubFundBean(source);
        }

        @Override
        public ClubFundBean[] newArray(int size) {
            return new ClubFundBean[size];
        }
    };
}
