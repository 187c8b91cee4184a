/*
 * Wraps one FocusData and exposes its feed list as an indexed list that ExploreHotGridAdapter
 * reads, edits in place and extends page by page. size and getFeeds handle a missing FocusData or
 * feed list, while getItem, removeAt and addAt assume both exist. Parceling writes and reads only
 * the FocusData.
 */
package com.bralefen.main.exploretag.hot;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.FeedBeanHelper;

import java.util.List;

public class HotHeadBeanNew implements Parcelable {

    public FocusData focusData;

    public HotHeadBeanNew(FocusData hideData) {
        this.focusData = hideData;
    }

    public int size() {
        return getFeedSize();
    }

    private int getFeedSize() {
        if (focusData != null && focusData.feeds != null) {
            return focusData.feeds.size();
        }

        return 0;
    }

    public BaseFeed getItem(int position) {
        return focusData.feeds.get(position);
    }

    public List<BaseFeed> getFeeds() {
        if (focusData != null) {
            return focusData.feeds;
        }

        return null;
    }

    /**
     * An empty page is ignored. When nothing is held yet, the incoming object or list is adopted
     * rather than copied. Otherwise both lists go through FeedBeanHelper.removeDuplicates before
     * toAdd is appended to the end.
     */
    public void append(FocusData data) {
        if (data == null
                || data.feeds == null
                ||
                data.feeds.size() == 0) {
            return;
        }

        if (focusData == null) {
            focusData = data;
            return;
        }

        if (focusData.feeds == null) {
            focusData.feeds = data.feeds;
            return;
        }

        List<BaseFeed> toAdd = data.feeds;
        List<BaseFeed> target = focusData.feeds;
        FeedBeanHelper.removeDuplicates(target, toAdd);
        target.addAll(toAdd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.focusData, flags);
    }

    protected HotHeadBeanNew(Parcel in) {
        this.focusData = in.readParcelable(FocusData.class.getClassLoader());
    }

    public static final Creator<HotHeadBeanNew> CREATOR = new Creator<HotHeadBeanNew>() {
        @Override
        public HotHeadBeanNew createFromParcel(Parcel source) {
            return new HotHeadBeanNew(source);
        }

        @Override
        public HotHeadBeanNew[] newArray(int size) {
            return new HotHeadBeanNew[size];
        }
    };

    public BaseFeed removeAt(int index) {
        return focusData.feeds.remove(index);
    }

    public void addAt(int index, BaseFeed feed) {
        focusData.feeds.add(index, feed);
    }

    /**
     * Compares by reference (==), so only the exact instance held in the list matches. It returns
     * -1 when the list is absent or empty.
     */
    public int findDataPosition(Object data) {
        if (focusData != null && focusData.feeds != null && focusData.feeds.size() > 0) {
            List<BaseFeed> feeds = focusData.feeds;
            int count = feeds.size();

            for (int i = 0; i < count; i++) {
                if (feeds.get(i) == data) {
                    return i;
                }
            }
        }

        return -1;
    }
}
