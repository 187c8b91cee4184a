/*
 * Holds the price options for opening a guard: a privilege list (title and picture) and a list of
 * ListBean price tiers. Day counts and prices are kept as strings, and is_discount and is_default
 * are ints. Each nested bean is Parcelable, and its Parcel constructor reads fields in the same
 * order writeToParcel writes them. That order is not the field declaration order, so an edit must
 * follow the write method and not the field list.
 */
package com.pelmevio.guard.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PriceGearsInfo extends BaseBean {

    public List<PrivilegeBean> privilege;
    public List<ListBean> list;

    public static class PrivilegeBean implements Parcelable {
        public String title;
        public String pic;

        /**
         * pic is read before title, the reverse of the field order, to match writeToParcel.
         */
        protected PrivilegeBean(Parcel in) {
            pic = in.readString();
            title = in.readString();
        }

        public static final Creator<PrivilegeBean> CREATOR = new Creator<PrivilegeBean>() {
            @Override
            public PrivilegeBean createFromParcel(Parcel in) {
                return new PrivilegeBean(in);
            }

            @Override
            public PrivilegeBean[] newArray(int size) {
                return new PrivilegeBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pic);
            dest.writeString(title);
        }
    }

    public static class ListBean implements Parcelable {
        public String gears_id;
        public String day;
        /**
         * Prices stay as text, so they are shown as given and no arithmetic is done on them in
         * this class.
         */
        public String original_price;
        public String discount_price;
        public String discount_title;
        /**
         * is_discount and is_default are the only ints in ListBean; they are read with readInt at
         * positions eight and five of the parcel sequence.
         */
        public int is_discount;
        public String title;
        public int is_default;

        /**
         * Parcel order: gears_id, title, original_price, discount_title, is_default, day,
         * discount_price, is_discount. This must stay identical to writeToParcel below.
         */
        protected ListBean(Parcel in) {
            gears_id = in.readString();
            title = in.readString();
            original_price = in.readString();
            discount_title = in.readString();
            is_default = in.readInt();
            day = in.readString();
            discount_price = in.readString();
            is_discount = in.readInt();
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gears_id);
            dest.writeString(title);
            dest.writeString(original_price);
            dest.writeString(discount_title);
            dest.writeInt(is_default);
            dest.writeString(day);
            dest.writeString(discount_price);
            dest.writeInt(is_discount);
        }
    }

    protected PriceGearsInfo(Parcel in) {
    }

    public static final Parcelable.Creator<PriceGearsInfo> CREATOR = new Parcelable.Creator<PriceGearsInfo>() {
        @Override
        public PriceGearsInfo createFromParcel(Parcel in) {
            return new PriceGearsInfo(in);
        }

        @Override
        public PriceGearsInfo[] newArray(int size) {
            return new PriceGearsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
