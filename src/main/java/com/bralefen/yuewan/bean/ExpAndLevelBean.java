/*
 * Holds a user's exp, level, level icon and a bean_to_exp value, plus a list of exp-to-level
 * entries, and moves them through an Android Parcel. The Parcel constructor and writeToParcel must
 * keep the same field order, both in the outer class and inside ExpLevelMapBean, because a Parcel
 * is read back in the exact sequence it was written.
 */
package com.bralefen.yuewan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 经验、等级
 */
public class ExpAndLevelBean extends BaseBean {

    /**
     * exp : 0
     * level : 1
     * level_icon : http://1.png
     */
    private int exp;
    private int level;
    private String level_icon;
    private int bean_to_exp;
    /**
     * Each entry pairs an exp value with a level and its icon; the list may be null, which
     * writeTypedList records and createTypedArrayList turns back into null.
     */
    private List<ExpLevelMapBean> exp_level_map;

    /**
     * Reads in write order: exp, level, level_icon, bean_to_exp, then the typed list built with
     * ExpLevelMapBean.CREATOR; swapping two reads would put one field's value into another.
     */
    protected ExpAndLevelBean(Parcel in) {
        exp = in.readInt();
        level = in.readInt();
        level_icon = in.readString();
        bean_to_exp = in.readInt();
        exp_level_map = in.createTypedArrayList(ExpLevelMapBean.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<ExpAndLevelBean> CREATOR = new Creator<ExpAndLevelBean>() {
        @Override
        public ExpAndLevelBean createFromParcel(Parcel in) {
            return new ExpAndLevelBean(in);
        }

        @Override
        public ExpAndLevelBean[] newArray(int size) {
            return new ExpAndLevelBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exp);
        dest.writeInt(level);
        dest.writeString(level_icon);
        dest.writeInt(bean_to_exp);
        // Must stay last and paired with createTypedArrayList in the constructor.
        dest.writeTypedList(exp_level_map);
    }

    @Override
    public int describeContents () {
        // 0 means no file descriptors are written.
        return 0;
    }


    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevel_icon() {
        return level_icon;
    }

    public void setLevel_icon(String level_icon) {
        this.level_icon = level_icon;
    }

    public int getBean_to_exp() {
        return bean_to_exp;
    }

    public void setBean_to_exp(int bean_to_exp) {
        this.bean_to_exp = bean_to_exp;
    }

    public List<ExpLevelMapBean> getExp_level_map() {
        return exp_level_map;
    }

    public void setExp_level_map(List<ExpLevelMapBean> exp_level_map) {
        this.exp_level_map = exp_level_map;
    }

    public static class ExpLevelMapBean implements Parcelable {
        /**
         * Reads exp, level and level_icon in the order writeToParcel below writes them.
         */
        protected ExpLevelMapBean(Parcel in) {
            exp = in.readInt();
            level = in.readInt();
            level_icon = in.readString();
        }

        /**
         * exp : 0
         * level : 1
         * level_icon : http://1.png
         */
        private int exp;
        private int level;
        private String level_icon;

        public static final Creator<ExpLevelMapBean> CREATOR = new Creator<ExpLevelMapBean>() {
            @Override
            public ExpLevelMapBean createFromParcel(Parcel in) {
                return new ExpLevelMapBean(in);
            }

            @Override
            public ExpLevelMapBean[] newArray(int size) {
                return new ExpLevelMapBean[size];
            }
        };

        /**
         * Writes only the three entry fields; an entry has no nested list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(exp);
            dest.writeInt(level);
            dest.writeString(level_icon);
        }

        @Override
        public int describeContents () {
            return 0;
        }


        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevel_icon() {
            return level_icon;
        }

        public void setLevel_icon(String level_icon) {
            this.level_icon = level_icon;
        }
    }
}
