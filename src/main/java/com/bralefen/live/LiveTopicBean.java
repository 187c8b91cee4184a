/*
 * Parcelable topic bean that adds a list of tag strings to the fields of xutils BaseBean.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LiveTopicBean extends BaseBean {
    public List<String> tags;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Tags are written after the base fields; the Parcel constructor reads them back in the
        // same order, so the two must change together.
        dest.writeStringList(this.tags);
    }

    public LiveTopicBean() {
    }

    protected LiveTopicBean(Parcel in) {
        super(in);
        this.tags = in.createStringArrayList();
    }

    public static final Parcelable.Creator<LiveTopicBean> CREATOR = new Parcelable.Creator<LiveTopicBean>() {
        @Override
        public LiveTopicBean createFromParcel(Parcel source) {
            return new LiveTopicBean(source);
        }

        @Override
        public LiveTopicBean[] newArray(int size) {
            return new LiveTopicBean[size];
        }
    };
}
