/*
 * Parcelable anchor record for TV listings that adds an icon, a category, a label list and a start
 * time to the fields AuchorBean already carries. writeToParcel appends these four after the
 * superclass data, and the Parcel constructor reads them back in the same order after super(in),
 * so the two sides must change together.
 */
package com.bralefen.bean.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public class TvAuchorBean extends AuchorBean{
    public String icon;

    public String live_cate;//分类

    public List<String> labels;//标签

    public long startime;//开播时间

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(icon);
        out.writeString(live_cate);
        out.writeStringList(labels);
        out.writeLong(startime);
    }

    public static final Parcelable.Creator<TvAuchorBean> CREATOR = new Parcelable.Creator<TvAuchorBean>(){


        @Override
        public TvAuchorBean createFromParcel(Parcel in) {
            return new TvAuchorBean(in);
        }

        @Override
        public TvAuchorBean[] newArray(int size) {
            return new TvAuchorBean[size];
        }
    };
    public TvAuchorBean(){}

    protected TvAuchorBean(Parcel in) {
        super(in);
        this.icon = in.readString();
        this.live_cate = in.readString();
        // createStringArrayList pairs with writeStringList and gives back null when a null list
        // was written.
        this.labels = in.createStringArrayList();
        this.startime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
