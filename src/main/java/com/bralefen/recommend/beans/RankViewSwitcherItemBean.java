/*
 * One entry in the rotating ranking banner: a title, the ranked entries whose avatars are shown,
 * and a page address opened on tap. It is parcelled field by field, and the Parcel constructor
 * reads title, ranks and url in exactly the order writeToParcel writes them. Reordering either
 * side would shift every later value.
 */
package com.bralefen.recommend.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.ranklist.bean.RankBean;

import java.util.List;

public class RankViewSwitcherItemBean implements Parcelable {

    public String title;
    public List<RankBean> ranks;
    public String url;

    public RankViewSwitcherItemBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(ranks);
        dest.writeString(url);
    }

    protected RankViewSwitcherItemBean(Parcel in) {
        this.title = in.readString();
        // RankBean.CREATOR rebuilds each element that writeTypedList wrote.
        this.ranks = in.createTypedArrayList(RankBean.CREATOR);
        this.url = in.readString();
    }

    public static final Creator<RankViewSwitcherItemBean> CREATOR = new Creator<RankViewSwitcherItemBean>() {
        public RankViewSwitcherItemBean createItemBean(Parcel source) {
            return new RankViewSwitcherItemBean(source);
        }

        public RankViewSwitcherItemBean[] newItemBeanArray(int size) {
            return new RankViewSwitcherItemBean[size];
        }

        @Override
        public RankViewSwitcherItemBean createFromParcel(Parcel source) {
            return createItemBean(source);
        }

        @Override
        public RankViewSwitcherItemBean[] newArray(int size) {
            return newItemBeanArray(size);
        }
    };

}
