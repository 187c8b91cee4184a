package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页分类下的子分类，由 TitleCategoryBean.fromJSON 从 "sub" 数组读出
 */
public class SubCategory implements Parcelable {

    public String name;
    public String rank_name;
    public String card_name;
    public String exist;

    public SubCategory() {
    }

    protected SubCategory(Parcel in) {
        this.name = in.readString();
        this.rank_name = in.readString();
        this.card_name = in.readString();
        this.exist = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.rank_name);
        dest.writeString(this.card_name);
        dest.writeString(this.exist);
    }

    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel source) {
            return new SubCategory(source);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };
}
