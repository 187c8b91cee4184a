/*
 * Models a video feed item. fromJSON requires a nested "feed" object and passes it with the
 * wrapper to the inherited parseJSON, and parseSubJSON reads every video field from the feed
 * object, including an optional origin item parsed through parseBaseFocusFeed. createFeedJSON
 * writes these back into the feed object, nesting origin through its own toJSON. Parceling appends
 * the fields after the BaseFocusFeed data, and CREATOR reads a leading type int first.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.MVBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeed extends BaseFocusFeed {
    // 视频
    public static final int MODE_VIDEO = 1;
    // 录播
    public static final int MODE_RECORDE_VIDEO = 2;
    public static final int MODE_MV = 3;
    //抖拍
    public static final int MODE_ID_VIDEO = 4;

    /**
     * Compared against the MODE_ constants. Only MODE_RECORDE_VIDEO is tested inside this class.
     */
    public int mode;
    public String mp4;
    public String watermark;
    public MVBean mv;
    public long duration;
    public BaseFocusFeed origin;
    public int origin_status;
    public String anim;

    /**
     * Returns null when the wrapper is null or lacks a "feed" object.
     */
    public static VideoFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonFeed = json.optJSONObject("feed");
        if (jsonFeed == null) {
            return null;
        }
        VideoFeed feed = new VideoFeed();
        feed.parseJSON(json, jsonFeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject jsonFeed) {
        mode = jsonFeed.optInt("mode");
        mp4 = jsonFeed.optString("mp4");
        watermark = jsonFeed.optString("watermark");
        mv = MVBean.fromJSON(jsonFeed.optJSONObject("mv"));
        duration = jsonFeed.optLong("duration");
        // origin stays null when the key is absent or does not hold an object.
        JSONObject jsonOrigin = jsonFeed.optJSONObject("origin");
        if (jsonOrigin != null) {
            origin = parseBaseFocusFeed(jsonOrigin);
        }
        origin_status = jsonFeed.optInt("origin_status");
        // optString returns the text "null" for an explicit JSON null and "" for a missing key. So
        // {"anim":null} gives a null field, while an absent anim gives "".
        anim = "null".equals(jsonFeed.optString("anim")) ? null:jsonFeed.optString("anim");
    }

    /**
     * mv and origin are written before duration here, unlike their declaration order, and the
     * Parcel constructor must keep this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.mp4);
        dest.writeString(this.watermark);
        dest.writeParcelable(this.mv, flags);
        dest.writeParcelable(this.origin, flags);
        dest.writeLong(this.duration);
        dest.writeInt(this.origin_status);
        dest.writeString(this.anim);
    }

    /**
     * New instances carry feed type 4.
     */
    public VideoFeed() {
        type = 4;
    }

    protected VideoFeed(Parcel in, int type) {
        super(in, type);
        this.mode = in.readInt();
        this.mp4 = in.readString();
        this.watermark = in.readString();
        this.mv = in.readParcelable(MVBean.class.getClassLoader());
        // The concrete class of origin is taken from the name stored in the parcel.
        // BaseFocusFeed's class loader is only used to load it.
        this.origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
        this.duration = in.readLong();
        this.origin_status = in.readInt();
        this.anim = in.readString();
    }

    public static final Parcelable.Creator<VideoFeed> CREATOR = new Parcelable.Creator<VideoFeed>() {
        @Override
        public VideoFeed createFromParcel(Parcel source) {
            // One int is read before the constructor starts, ahead of the base data, and passed on
            // as the type.
            return new VideoFeed(source, source.readInt());
        }

        @Override
        public VideoFeed[] newArray(int size) {
            return new VideoFeed[size];
        }
    };

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject json = super.createFeedJSON();
        try {
            json.put("mode", mode);
            json.put("mp4", mp4);
            json.put("watermark", watermark);
            if (mv != null) {
                json.put("mv", JSONUtils.toJson(mv));
            }
            if (origin != null) {
                json.put("origin", origin.toJSON());
            }
            json.put("duration", duration);
            json.put("origin_status", origin_status);
            // anim is put even when null. JSONObject.put with a null value removes the key, so a
            // null anim is absent from the output.
            json.put("anim", anim);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * True only when mode is 2.
     */
    public boolean isRecordFromLive() {
        return mode == MODE_RECORDE_VIDEO;
    }

    /**
     * An origin_status of ORIGIN_STATUS_DELETE means the origin is deleted.
     */
    public boolean isOriginDeleted() {
        return origin_status == ORIGIN_STATUS_DELETE;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
