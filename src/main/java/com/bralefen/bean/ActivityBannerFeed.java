/*
 * Holds a feed item with a list of CardInfo cards, parsed from JSON by fromJSON or carried through
 * a Parcel. Each element of the "cards" array is handed to CardInfo.fromJson, and writeToParcel
 * appends the card list after the base fields so the Parcel constructor can rebuild it with
 * CardInfo.CREATOR.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.home.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBannerFeed extends BaseFeed {
    public List<CardInfo> cards;

    public static ActivityBannerFeed fromJSON(JSONObject json) {
        ActivityBannerFeed feed = new ActivityBannerFeed();
        final JSONArray array = json.optJSONArray("cards");

        // Unlike ActionFeed, cards stays null when "cards" is absent, so callers must handle null
        // as well as an empty list.
        if (array != null) {
            int cardsCount = array.length();
            List<CardInfo> cardsList = new ArrayList<>();
            for (int i = 0; i < cardsCount; i++) {
                // An element that fails the cast, or makes CardInfo.fromJson throw, is dropped and
                // parsing moves on to the next.
                try {
                    CardInfo info = CardInfo.fromJson((JSONObject) array.get(i));
                    cardsList.add(info);
                } catch (Exception e) {
                }
            }
            feed.cards = cardsList;
        }
        return feed;
    }

    public static final Parcelable.Creator<ActivityBannerFeed> CREATOR = new Parcelable.Creator<ActivityBannerFeed>() {
        @Override
        public ActivityBannerFeed createFromParcel(Parcel source) {
            return new ActivityBannerFeed(source, source.readInt());
        }

        @Override
        public ActivityBannerFeed[] newArray(int size) {
            return new ActivityBannerFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(cards);
    }

    /**
     * Type 13 marks feeds built here; the Parcel constructor replaces it with the type stored in
     * the parcel.
     */
    public ActivityBannerFeed() {
        this.type = 13;
    }

    // restores from a parcel with an explicitly given feed type
    public ActivityBannerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        cards = in.createTypedArrayList(CardInfo.CREATOR);
    }
}
