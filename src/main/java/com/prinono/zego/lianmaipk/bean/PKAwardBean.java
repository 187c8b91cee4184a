/*
 * Page of PK award entries plus an offset string, built on BaseBean and parcelled with the base
 * fields first and its own fields after.
 */
package com.prinono.zego.lianmaipk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * @ClassName PKAwardBean
 * @Description PK奖励列表的Bean
 */
public class PKAwardBean extends BaseBean {

    public List<PKAwardItem> award_list;

    public String offset;

    public PKAwardBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go out first, and the Parcel constructor reads them with super(in) before
        // award_list and offset, so both orders must stay matched.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.award_list);
        dest.writeString(this.offset);
    }

    protected PKAwardBean(Parcel in) {
        super(in);
        this.award_list = in.createTypedArrayList(PKAwardItem.CREATOR);
        this.offset = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PKAwardBean> CREATOR = new Parcelable.Creator<PKAwardBean>() {
        @Override
        public PKAwardBean createFromParcel(Parcel source) {
            return new PKAwardBean(source);
        }

        @Override
        public PKAwardBean[] newArray(int size) {
            return new PKAwardBean[size];
        }
    };
}
