package com.bralefen.yuewan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One skill's order settings: price and its choices, the labels chosen and those on offer, and the
 * switches (status, is_main, acc_disp, 1 = on). Passed to the price and label dialogs as a Parcelable.
 */
public class UserSkillSetInfoBean extends BaseBean implements Parcelable {
    private String id;
    private String name;
    private int price;
    private String price_unit;
    private String unit_hint;
    private int status;
    private int is_main;
    private int acc_disp;
    private List<String> price_arr;
    private List<String> label;
    private List<LabelArrBean> label_arr;

    public UserSkillSetInfoBean() {
    }

    protected UserSkillSetInfoBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readInt();
        price_unit = in.readString();
        unit_hint = in.readString();
        status = in.readInt();
        is_main = in.readInt();
        acc_disp = in.readInt();
        price_arr = in.createStringArrayList();
        label = in.createStringArrayList();
        label_arr = in.createTypedArrayList(LabelArrBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeString(price_unit);
        dest.writeString(unit_hint);
        dest.writeInt(status);
        dest.writeInt(is_main);
        dest.writeInt(acc_disp);
        dest.writeStringList(price_arr);
        dest.writeStringList(label);
        dest.writeTypedList(label_arr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSkillSetInfoBean> CREATOR = new Creator<UserSkillSetInfoBean>() {
        @Override
        public UserSkillSetInfoBean createFromParcel(Parcel in) {
            return new UserSkillSetInfoBean(in);
        }

        @Override
        public UserSkillSetInfoBean[] newArray(int size) {
            return new UserSkillSetInfoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public String getUnit_hint() {
        return unit_hint;
    }

    public int getStatus() {
        return status;
    }

    public int getIs_main() {
        return is_main;
    }

    public int getAcc_disp() {
        return acc_disp;
    }

    public List<String> getPrice_arr() {
        return price_arr;
    }

    /** The chosen labels' names; never null, so callers may count them. */
    public List<String> getLabel() {
        if (label == null) {
            label = new ArrayList<>();
        }
        return label;
    }

    /** The labels on offer; never null, so callers may count them. */
    public List<LabelArrBean> getLabel_arr() {
        if (label_arr == null) {
            label_arr = new ArrayList<>();
        }
        return label_arr;
    }

    /** A label on offer: its shown name and the value sent when it is chosen. */
    public static class LabelArrBean implements Parcelable {
        private String name;
        private String val;

        protected LabelArrBean(Parcel in) {
            name = in.readString();
            val = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(val);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LabelArrBean> CREATOR = new Creator<LabelArrBean>() {
            @Override
            public LabelArrBean createFromParcel(Parcel in) {
                return new LabelArrBean(in);
            }

            @Override
            public LabelArrBean[] newArray(int size) {
                return new LabelArrBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getVal() {
            return val;
        }
    }
}
