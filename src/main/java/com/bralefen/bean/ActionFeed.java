/*
 * Holds a feed item carrying a list of action icons, built from JSON by fromJSON or rebuilt from a
 * Parcel through CREATOR. writeToParcel appends the icon list after the base fields, and the
 * Parcel constructor reads them back in that same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionFeed extends BaseFeed {
    public List<ActionIcon> icons;

    /**
     * Always returns a non-null icons list: a missing "icons" array gives an empty list, and an
     * element that is not a JSON object fails the cast and is skipped, so an array of three with a
     * string in the middle yields two icons.
     */
    public static ActionFeed fromJSON(JSONObject json) {
        JSONArray array = json.optJSONArray("icons");
        ActionFeed feed = new ActionFeed();
        List<ActionIcon> list = new ArrayList<>();
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject actionJson = (JSONObject) array.get(i);
                    ActionIcon action = new ActionIcon();
                    action.name = actionJson.optString("name", "");
                    action.icon = actionJson.optString("icon", "");
                    action.url = actionJson.optString("url", "");
                    list.add(action);
                } catch (Exception e) {
                }
            }
        }
        feed.icons = list;
        return feed;
    }

    public static final Parcelable.Creator<ActionFeed> CREATOR = new Parcelable.Creator<ActionFeed>() {
        @Override
        public ActionFeed createFromParcel(Parcel source) {
            // The argument is evaluated first, so the feed type must sit in the parcel ahead of
            // the fields super(in) reads.
            return new ActionFeed(source, source.readInt());
        }

        @Override
        public ActionFeed[] newArray(int size) {
            return new ActionFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.icons);
    }

    public ActionFeed() {
        type = 12;
    }

    // restores from a parcel with an explicitly given feed type
    public ActionFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.icons = in.createTypedArrayList(ActionIcon.CREATOR);
    }
}
