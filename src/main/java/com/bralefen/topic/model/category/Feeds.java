package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.sequences.Sequence;

/**
 * One section of a category page: its title, name, display setting, feeds and banners.
 */
public class Feeds implements Parcelable {

    public String title;
    public String name;
    public FeedsSetting setting;
    public List<BaseFeed> feeds = new ArrayList<>();
    public List<BannersBean> bannersBean;

    public Feeds() {
    }

    /**
     * Returns null only for null input. Feeds that do not parse are dropped.
     */
    public static Feeds fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Feeds section = new Feeds();
        section.title = json.optString("title");
        section.name = json.optString("name");
        section.setting = FeedsSetting.parse(json.optJSONObject("setting"));
        JSONArray feedsArray = json.optJSONArray("feeds");
        if (feedsArray != null) {
            for (int i = 0; i < feedsArray.length(); i++) {
                BaseFeed feed = BaseFeed.fromJSON(feedsArray.optJSONObject(i));
                if (feed != null) {
                    section.feeds.add(feed);
                }
            }
        }
        JSONArray bannersArray = json.optJSONArray("banners");
        if (bannersArray != null) {
            section.bannersBean = new ArrayList<>();
            for (int i = 0; i < bannersArray.length(); i++) {
                BannersBean banners = BannersBean.fromJSON(bannersArray.optJSONObject(i));
                if (banners != null) {
                    section.bannersBean.add(banners);
                }
            }
        }
        return section;
    }

    public void washData() {
        washData(new HashSet<String>());
    }

    /**
     * Also drops the feeds of the authors already shown, given as authorIds.
     */
    public void washData(Sequence<String> authorIds) {
        Set<String> shownAuthors = new HashSet<>();
        for (Iterator<String> it = authorIds.iterator(); it.hasNext(); ) {
            shownAuthors.add(it.next());
        }
        washData(shownAuthors);
    }

    /**
     * Drops a feed whose relateid came before in this section, unless the feed allows it, and,
     * when the setting does not allow an author twice, a feed whose author came before.
     */
    void washData(Set<String> shownAuthors) {
        boolean allowAuthorDuplicate = setting == null || setting.allow_author_duplicate;
        Set<String> relateIds = new HashSet<>();
        Iterator<BaseFeed> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            BaseFeed feed = iterator.next();
            if (!TextUtils.isEmpty(feed.relateid) && !relateIds.add(feed.relateid) && !feed.allow_relateid_duplicate) {
                iterator.remove();
                continue;
            }
            String authorId = feed.getAuthorId();
            if (!allowAuthorDuplicate && !TextUtils.isEmpty(authorId) && !shownAuthors.add(authorId)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeParcelable(setting, flags);
        dest.writeTypedList(feeds);
        dest.writeTypedList(bannersBean);
    }

    protected Feeds(Parcel in) {
        title = in.readString();
        name = in.readString();
        setting = in.readParcelable(FeedsSetting.class.getClassLoader());
        feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        bannersBean = in.createTypedArrayList(BannersBean.CREATOR);
    }

    public static final Creator<Feeds> CREATOR = new Creator<Feeds>() {
        @Override
        public Feeds createFromParcel(Parcel in) {
            return new Feeds(in);
        }

        @Override
        public Feeds[] newArray(int size) {
            return new Feeds[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
