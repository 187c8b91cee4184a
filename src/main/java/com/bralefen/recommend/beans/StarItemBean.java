/*
 * Pairs one user with that user's feed entries, built from a JSON object and carried across
 * Parcels. fromJSON maps the user field's string form through JSONUtils and turns each feeds
 * element into a feed with BaseFocusFeed.parseBaseFocusFeed. The Parcel constructor reads the user
 * and then the feeds, in the order writeToParcel writes them.
 */
package com.bralefen.recommend.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarItemBean implements Parcelable {

    public AuchorBean user;
    public List<BaseFocusFeed> feeds;

    public static StarItemBean fromJSON(JSONObject json){
        if(json == null){
            return null;
        }
        StarItemBean bean = new StarItemBean();
        bean.user = JSONUtils.fromJson(AuchorBean.class,json.optString("user"));
        // feeds stays null when the array is absent or empty. Elements for which the feed parser
        // returns null are skipped, so the list can be shorter than the JSON array.
        JSONArray feedsArray = json.optJSONArray("feeds");
        if (feedsArray != null && feedsArray.length() > 0) {
            int length = feedsArray.length();
            List<BaseFocusFeed> feedList = new ArrayList<BaseFocusFeed>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonStr = (JSONObject) feedsArray.opt(i);
                BaseFocusFeed feed = BaseFocusFeed.parseBaseFocusFeed(jsonStr);
                if (feed != null) {
                    feedList.add(feed);
                }
            }
            bean.feeds = feedList;
        }
        return bean;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the user's class name along with its data. Reading it back needs
        // a class loader that can find AuchorBean, which is why the constructor passes
        // AuchorBean's loader.
        dest.writeParcelable(this.user, 0);
        dest.writeTypedList(feeds);
    }

    public StarItemBean() {
    }

    protected StarItemBean(Parcel in) {
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.feeds = in.createTypedArrayList(BaseFocusFeed.CREATOR);
    }

    public static final Creator<StarItemBean> CREATOR = new Creator<StarItemBean>() {
        public StarItemBean createStarItem(Parcel source) {
            return new StarItemBean(source);
        }

        public StarItemBean[] newStarItemArray(int size) {
            return new StarItemBean[size];
        }

        @Override
        public StarItemBean createFromParcel(Parcel source) {
            return createStarItem(source);
        }

        @Override
        public StarItemBean[] newArray(int size) {
            return newStarItemArray(size);
        }
    };


}
