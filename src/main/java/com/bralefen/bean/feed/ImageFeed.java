/*
 * Models an image feed entry, type 3, whose images list is filled from the feed's "images" array,
 * written back by createFeedJSON, and carried through a Parcel as a typed list after the base
 * fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFeed extends BaseFocusFeed {

    public static ImageFeed fromJSON(JSONObject json) {
        JSONObject jsonFeed;
        // Null for a null json or for one without a "feed" object.
        if (json == null || ((jsonFeed = json.optJSONObject("feed")) == null)) {
            return null;
        }
        ImageFeed feed = new ImageFeed();
        feed.parseJSON(json, jsonFeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject jsonFeed) {
        JSONArray jsonImages = jsonFeed.optJSONArray("images");
        // A missing or empty array leaves images untouched, which is null on a new instance.
        if (jsonImages != null && jsonImages.length() > 0) {
            List<Image> tmpImages = new ArrayList<>();
            int count = jsonImages.length();
            for (int i = 0; i < count; i++) {
                Image image = Image.fromJSON(jsonImages.optJSONObject(i));
                // Elements for which Image.fromJSON returns null are skipped, so the list can be
                // shorter than the array.
                if (image != null) {
                    tmpImages.add(image);
                }
            }
            images = tmpImages;
        }
    }

    public List<Image> images;
    public ImageFeed() {
        type = 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList and createTypedArrayList carry a null list back as null.
        dest.writeTypedList(images);
    }

    protected ImageFeed(Parcel in, int t) {
        super(in, t);
        images = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Parcelable.Creator<ImageFeed> CREATOR = new Parcelable.Creator<ImageFeed>() {
        @Override
        public ImageFeed createFromParcel(Parcel source) {
            return new ImageFeed(source, source.readInt());
        }

        @Override
        public ImageFeed[] newArray(int size) {
            return new ImageFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject o = super.createFeedJSON();
        // An empty list is not written, so it parses back as null rather than as an empty list.
        if (images != null && images.size() > 0) {
            try {
                o.put("images", JSONUtils.toJson(images));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o;
    }
}
