/*
 * Models a live replay item. fromJSON takes a wrapper object, requires its nested "feed" object,
 * and hands both to the inherited parseJSON; parseSubJSON is the override that fills the replay
 * fields from that pair. Most fields come from the feed object, while videos and relay come from
 * the wrapper, and createFeedJSON and toJSON write them back at the same two levels. Parceling
 * appends the replay fields after the BaseFocusFeed data, and CREATOR reads a leading type int
 * first.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播回看实体类
 */
public class ReplayFeed extends BaseFocusFeed {
    /**
     * Values for replay_status. Of these, only REPLAY_STATUS_PREPARING is tested inside this
     * class.
     */
    public static final int REPLAY_STATUS_LIVE = 0;//正在直播
    public static final int REPLAY_STATUS_NORMAL = 1;//生成vod
    public static final int REPLAY_STATUS_PREPARING = 2;//准备中
    public static final int REPLAY_STATUS_FAILED = 3;//生成失败
    public static final int REPLAY_STATUS_LIVE_CUT = 4;//直播截断
    public static final int REPLAY_STATUS_DELETE = 5;//已删除

    public String device;//录屏/自拍
    public String m3u8;
    public String subtitle;
    public String subtitle_index;
    public long duration;
    public String is_privacy;
    public PrivacyInfo privacy_info;
    public int small_videos;
    public List<VideoBean> videos;
    /**
     * Read with optInt, so a missing key gives 0, which equals REPLAY_STATUS_LIVE.
     */
    public int replay_status;//0正在直播  1生成vod 2准备中
    @Ignore
    public Relay relay;
    public String is_vr;
    private String is_game;

    /**
     * Returns null when the wrapper is null or has no "feed" object.
     */
    public static ReplayFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonFeed = json.optJSONObject("feed");
        if (jsonFeed == null) {
            return null;
        }
        ReplayFeed feed = new ReplayFeed();
        feed.parseJSON(json, jsonFeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject jsonFeed) {
        device = jsonFeed.optString("device");
        m3u8 = jsonFeed.optString("m3u8");
        subtitle = jsonFeed.optString("subtitle");
        subtitle_index = jsonFeed.optString("subtitle_index");
        // Read as an int and widened to long. A missing key gives 0.
        duration = jsonFeed.optInt("duration");
        is_privacy = jsonFeed.optString("is_privacy");
        JSONObject json_privacy = jsonFeed.optJSONObject("privacy_info");
        privacy_info = PrivacyInfo.fromJSON(json_privacy);
        is_vr = jsonFeed.optString("is_vr");
        is_game = jsonFeed.optString("is_game");
        small_videos = jsonFeed.optInt("small_videos");
        // Videos come from the wrapper, not the feed object. The list is replaced only when the
        // array is non-empty, so an empty or absent array leaves videos as it was. Entries for
        // which VideoBean.fromJSON returns null are dropped: three entries with one null result
        // give a list of two.
        JSONArray videoArray = json.optJSONArray("videos");
        if (videoArray != null && videoArray.length() > 0) {
            List<VideoBean> tempVideos = new ArrayList<>();
            for (int i = 0, len = videoArray.length(); i < len; i++) {
                VideoBean videoBean = VideoBean.fromJSON(videoArray.optJSONObject(i));
                if (videoBean != null) {
                    tempVideos.add(videoBean);
                }
            }
            videos = tempVideos;
        }
        replay_status = jsonFeed.optInt("replay_status");
        // relay is also read from the wrapper level, matching toJSON, which writes it there.
        relay = Relay.fromJSON(json.optJSONObject("relay"));
    }

    /**
     * Write order must mirror the Parcel constructor field for field. videos travel as a typed
     * list that is rebuilt with VideoBean.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.device);
        dest.writeString(this.m3u8);
        dest.writeString(this.subtitle);
        dest.writeString(this.subtitle_index);
        dest.writeLong(this.duration);
        dest.writeString(this.is_privacy);
        dest.writeParcelable(this.privacy_info, flags);
        dest.writeInt(this.small_videos);
        dest.writeTypedList(this.videos);
        dest.writeInt(this.replay_status);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.is_vr);
        dest.writeString(this.is_game);
    }

    /**
     * Adds relay at the top level, next to what the base produces, only when relay is set. A
     * conversion failure is printed and the JSON is returned without relay.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (relay != null) {
            try {
                json.put("relay", JSONUtils.toJson(relay));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * is_privacy and is_vr are written as "Y" only when set and omitted otherwise. A re-parse then
     * reads them as "", which the helpers treat as false.
     */
    @Override
    protected JSONObject createFeedJSON() {
        JSONObject json = super.createFeedJSON();
        try {
            json.put("device", device);
            json.put("m3u8", m3u8);
            json.put("subtitle", subtitle);
            json.put("duration", duration);
            if (isPrivacy()) {
                json.put("is_privacy", "Y");
            }
            if (isVR()) {
                json.put("is_vr", "Y");
            }
            json.put("small_videos", small_videos);
            if (privacy_info != null) {
                json.put("privacy_info", JSONUtils.toJson(privacy_info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * New instances carry feed type 2.
     */
    public ReplayFeed() {
        type = 2;
    }

    /**
     * The comparison ignores case, so "y" and "Y" both count; isGame below compares
     * case-sensitively.
     */
    public boolean isPrivacy() {
        return "Y".equalsIgnoreCase(is_privacy);
    }

    protected ReplayFeed(Parcel in, int type) {
        super(in, type);
        this.device = in.readString();
        this.m3u8 = in.readString();
        this.subtitle = in.readString();
        this.subtitle_index = in.readString();
        this.duration = in.readLong();
        this.is_privacy = in.readString();
        this.privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
        this.small_videos = in.readInt();
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.replay_status = in.readInt();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.is_vr = in.readString();
        this.is_game = in.readString();
    }

    public boolean isVR() {
        return "Y".equalsIgnoreCase(is_vr);
    }


    public boolean isReplayPreparing() {
        return replay_status == REPLAY_STATUS_PREPARING;
    }

    /**
     * Needs at least two videos, so one video or a null list gives false.
     */
    public boolean hasMoment() {
        return videos != null && videos.size() >= 2;
    }

    public boolean isGame() {
        return "Y".equals(is_game);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReplayFeed> CREATOR = new Parcelable.Creator<ReplayFeed>() {
        @Override
        public ReplayFeed createFromParcel(Parcel source) {
            // One int is read before the constructor starts, ahead of the base data, and passed on
            // as the type.
            return new ReplayFeed(source, source.readInt());
        }

        @Override
        public ReplayFeed[] newArray(int size) {
            return new ReplayFeed[size];
        }
    };
}
