/*
 * Parcelable bean for the live channel picker. It holds a top text, a list of channel items and
 * the name of the checked channel, which getSelectedChannel resolves to an item.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelInfo extends BaseBean {

    public static final Parcelable.Creator<LiveChannelInfo> CREATOR = new Parcelable.Creator<LiveChannelInfo>() {
        @Override
        public LiveChannelInfo createFromParcel(Parcel parcel) {
            return new LiveChannelInfo(parcel);
        }

        @Override
        public LiveChannelInfo[] newArray(int size) {
            return new LiveChannelInfo[size];
        }
    };

    /**
     * Channel name compared with each item's cname.
     */
    public String checked;
    
    public String toptext;
    
    public List<LiveChannelItem> list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the Parcel constructor: base fields, then toptext, then list, then checked.
        dest.writeString(this.toptext);
        dest.writeList(this.list);
        dest.writeString(this.checked);
    }

    public LiveChannelInfo() {
    }

    /**
     * A new list is created first because readList adds into the list it is given.
     */
    protected LiveChannelInfo(Parcel parcel) {
        super(parcel);
        toptext = parcel.readString();
        list = new ArrayList<>();
        parcel.readList(list, LiveChannelItem.class.getClassLoader());
        checked = parcel.readString();
    }

    /**
     * Returns the first non-null item whose cname equals checked; for example, checked "A" over
     * items [B, A] returns the second item. Returns null when the list is null or empty, checked
     * is null, or nothing matches.
     */
    public LiveChannelItem getSelectedChannel() {
        if ((list == null) || (list.size() == 0) || (checked == null)) {
            return null;
        }
        for (LiveChannelItem item : list) {
            if (item != null && checked.equals(item.cname)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
