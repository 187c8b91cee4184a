/*
 * Carries one page of topics from the server, together with the paging offset and whether more
 * pages exist. It also provides the parser used for both refresh and load-more topic requests.
 * Parceling chains through ServerData first.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.ServerData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDiscoveryTopicData extends ServerData {

    public List<VideoDiscoveryTopic> topicList;
    public String offset = "";
    public boolean more;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and read first through super(in), so the fields of
        // this class follow in the same order on both sides.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.topicList);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public VideoDiscoveryTopicData() {
    }

    protected VideoDiscoveryTopicData(Parcel in) {
        super(in);
        this.topicList = in.createTypedArrayList(VideoDiscoveryTopic.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VideoDiscoveryTopicData> CREATOR = new Parcelable.Creator<VideoDiscoveryTopicData>() {
        @Override
        public VideoDiscoveryTopicData createFromParcel(Parcel source) {
            return new VideoDiscoveryTopicData(source);
        }

        @Override
        public VideoDiscoveryTopicData[] newArray(int size) {
            return new VideoDiscoveryTopicData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class VideoDiscoveryTopicsParser implements IParser<VideoDiscoveryTopicData> {

        @Override
        public VideoDiscoveryTopicData parse(JSONObject json) {
            return parseTopicData(json);
        }

        public VideoDiscoveryTopicData parseTopicData(JSONObject json) {
            VideoDiscoveryTopicData data = new VideoDiscoveryTopicData();
            // Any exception is swallowed and the partly filled object is still returned, never
            // null. With a null json the first optString throws, giving offset "", more false and
            // topicList null; the loader passes this on and the adapter ignores the null list.
            try {
                data.offset = json.optString("offset","");
                // Absent keys give an empty offset and more set to false, so no further pages are
                // requested.
                data.more = json.optBoolean("more", false);
                JSONArray array = json.optJSONArray("list");
                List<VideoDiscoveryTopic> topics = new ArrayList<>();
                if (array != null) {
                    for (int i = 0, size = array.length(); i < size; i++) {
                        // Null slots and topics that fail to parse are skipped rather than
                        // aborting the whole page.
                        JSONObject obj = (JSONObject) array.opt(i);
                        if (obj == null) {
                            continue;
                        }
                        VideoDiscoveryTopic topic = VideoDiscoveryTopic.parseFromJson(obj);
                        if (topic == null) {
                            continue;
                        }
                        topics.add(topic);
                    }
                }
                data.topicList = topics;
            } catch (Exception e) {
            }

            return data;
        }
    }
}
