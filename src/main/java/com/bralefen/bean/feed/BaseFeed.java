/*
 * Defines the common base of feed items and two factories that map a type code to a concrete
 * subclass, one reading JSON and one reading a Parcel. Each parcelled feed begins with the type
 * int and the relateid and tjdot strings that writeToParcel emits. getConcreteClass reads that int
 * to choose a constructor, which then reads the rest. Type codes without a case fall to
 * UnKnwonFeed, which receives the code it was given.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.DividerFeed;
import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.RecommendFollowFeed;

import org.json.JSONObject;

public abstract class BaseFeed implements Parcelable {

    /**
     * Type codes match both the JSON type value and the first int of a parcelled feed. Codes 9 and
     * 10 have no case and go to the default branch.
     */
    public static final int TYPE_UNKNWON = -1;

    public static final int TYPE_LIVE = 1;

    public static final int TYPE_REPLAY = 2;

    public static final int TYPE_IMAGE = 3;

    public static final int TYPE_VIDEO = 4;

    public static final int TYPE_FORWARD = 5;

    public static final int TYPE_ACTIVITY = 6;

    public static final int TYPE_HOT_ACTIVITY = 7;

    public static final int TYPE_REPLAY_COLLECTION = 8;

    public static final int TYPE_ID_VIDEO = 11;

    public static final int TYPE_ACTION_ICONS = 12;

    public static final int TYPE_ACTIVITY_BANNER = 13;

    public static final int TYPE_DIVIDER = 14;
    public static final int TYPE_RECOMMEND_FOLLOW = 15;
    public static final int TYPE_VOTE = 16;

    /**
     * Values for styleClass, which is read from the JSON class key.
     */
    public static final int STYLE_CLASS_NORMAL = 0;

    public static final int STYLE_CLASS_BIG = 1;

    public static final int STYLE_CLASS_SMALL = 2;

    public int type;

    /**
     * Read from the nested feed object in JSON and returned by getListId.
     */
    public String relateid;

    public String tjdot;

    public int styleClass;

    public boolean is_encryption;

    public boolean allow_relateid_duplicate;

    public String fromWhere;

    public BaseFeed() {
    }

    /**
     * The base implementation has no author and returns null.
     */
    public String getAuthorId() {
        return null;
    }

    public String getListId() {
        return relateid;
    }

    public static BaseFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BaseFeed result = null;
        // A missing or non-numeric type gives 0, which reaches the default case. For example, type
        // 9 yields UnKnwonFeed.fromJSON(jsonObject, 9).
        int oType = jsonObject.optInt("type");
        switch (oType) {
            case TYPE_LIVE:
                result = LiveFeed.fromJSON(jsonObject);
                break;
            case TYPE_REPLAY:
                result = ReplayFeed.fromJSON(jsonObject);
                break;
            case TYPE_IMAGE:
                result = ImageFeed.fromJSON(jsonObject);
                break;
            case TYPE_VIDEO:
                result = VideoFeed.fromJSON(jsonObject);
                break;
            case TYPE_FORWARD:
                result = ForwardFeed.fromJSON(jsonObject);
                break;
            case TYPE_ACTIVITY:
                result = ActivityInfo.fromJSON(jsonObject);
                break;
            case TYPE_HOT_ACTIVITY:
                result = BannerInfo.fromJSON(jsonObject);
                break;
            case TYPE_REPLAY_COLLECTION:
                result = ReplayCollectionInfo.fromJSON(jsonObject);
                break;
            case TYPE_ID_VIDEO:
                result = IDVideoFeed.fromJSON(jsonObject);
                break;
            case TYPE_ACTION_ICONS:
                result = ActionFeed.fromJSON(jsonObject);
                break;
            case TYPE_ACTIVITY_BANNER:
                result = ActivityBannerFeed.fromJSON(jsonObject);
                break;
            case TYPE_DIVIDER:
                result = DividerFeed.fromJSON(jsonObject);
                break;
            case TYPE_RECOMMEND_FOLLOW:
                result = RecommendFollowFeed.Companion.fromJSON(jsonObject);
                break;
            case TYPE_VOTE:
                result = VoteFeed.Companion.fromJSON(jsonObject);
                break;
            default:
                result = UnKnwonFeed.fromJSON(jsonObject, oType);
                break;
        }
        // Assigned only when the key exists, so an absent key leaves whatever value the subclass
        // parser set.
        if (jsonObject.has("is_encryption")) {
            result.is_encryption = jsonObject.optBoolean("is_encryption");
        }
        // relateid and tjdot come from the nested feed object, not from the top level. Without
        // that object they keep the subclass parser's values.
        JSONObject feed = jsonObject.optJSONObject("feed");
        if (feed != null && result != null) {
            result.relateid = feed.optString("relateid");
            result.tjdot = feed.optString("tjdot");
        }
        // class defaults to STYLE_CLASS_NORMAL when absent.
        result.styleClass = jsonObject.optInt("class", STYLE_CLASS_NORMAL);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes first so getConcreteClass can choose the subclass before anything else is
        // read. styleClass, is_encryption, allow_relateid_duplicate and fromWhere are not written
        // here, so after a round trip they hold their defaults.
        dest.writeInt(type);
        dest.writeString(relateid);
        dest.writeString(tjdot);
    }

    /**
     * Does not read type. The caller must consume that int first, and subclass constructors set
     * type from their own argument.
     */
    protected BaseFeed(Parcel in) {
        this.relateid = in.readString();
        this.tjdot = in.readString();
    }

    /**
     * Reads the type int and passes it with the parcel to the matching subclass constructor,
     * mirroring the switch in fromJSON. A parcel holding an ActivityInfo starts with 6, so new
     * ActivityInfo(in, 6) then reads relateid, tjdot, title, background and url.
     */
    public static BaseFeed getConcreteClass(Parcel in) {
        int type = in.readInt();
        switch (type) {
            case TYPE_LIVE:
                return new LiveFeed(in, type);
            case TYPE_REPLAY:
                return new ReplayFeed(in, type);
            case TYPE_IMAGE:
                return new ImageFeed(in, type);
            case TYPE_VIDEO:
                return new VideoFeed(in, type);
            case TYPE_FORWARD:
                return new ForwardFeed(in, type);
            case TYPE_ACTIVITY:
                return new ActivityInfo(in, type);
            case TYPE_HOT_ACTIVITY:
                return new BannerInfo(in, type);
            case TYPE_REPLAY_COLLECTION:
                return new ReplayCollectionInfo(in, type);
            case TYPE_ID_VIDEO:
                return new IDVideoFeed(in, type);
            case TYPE_ACTION_ICONS:
                return new ActionFeed(in, type);
            case TYPE_ACTIVITY_BANNER:
                return new ActivityBannerFeed(in, type);
            case TYPE_DIVIDER:
                return new DividerFeed(in, type);
            case TYPE_RECOMMEND_FOLLOW:
                return new RecommendFollowFeed(in, type);
            case TYPE_VOTE:
                return new VoteFeed(in, type);
            default:
                return new UnKnwonFeed(in, type);
        }
    }

    /**
     * Lets a parcel holding mixed feed subclasses be read through the base type, because each
     * item's leading int selects its class.
     */
    public static final Parcelable.Creator<BaseFeed> CREATOR = new Parcelable.Creator<BaseFeed>() {
        @Override
        public BaseFeed createFromParcel(Parcel source) {
            return getConcreteClass(source);
        }

        @Override
        public BaseFeed[] newArray(int size) {
            return new BaseFeed[size];
        }
    };
}
