/*
 * Models one entry of a focus feed: a live, replay, image, video, forward or vote post, with
 * author, counters, cover and display fields. parseBaseFocusFeed picks the subclass from the JSON
 * "type", and that subclass's fromJSON fills the fields. parseJSON reads some keys from the outer
 * object and the rest from the nested "feed" object, then calls the subclass hook. toJSON and
 * createFeedJSON write the same two-level shape back. For Parcel transport, CREATOR reads a type
 * int first and builds the matching subclass, and the Parcel constructor must read fields in the
 * exact order writeToParcel writes them.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Gift;
import com.bralefen.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFocusFeed extends BaseFeed {


    /**
     * parseJSON fills creatime, lat, lng, author and show_type from the outer JSON object, not
     * from the nested "feed" object.
     */
    @Ignore
    public String creatime;

    public MusicBean musicBean;

    @Ignore
    public double lat;
    @Ignore
    public double lng;

    @Ignore
    public AuchorBean author;


    /**
     * parseJSON reads needbind, forced, isopen and isshow from the outer object, and
     * parseBaseFocusFeed sets needbind and forced again after the subclass factory returns.
     */
    public boolean forced;

    public boolean isopen;

    public boolean isshow;

    public boolean needbind;// 强制绑定

    @Ignore
    public int show_type;

    /**
     * These display fields and counters come from the nested "feed" object; a missing key gives ""
     * for strings and 0 for numbers.
     */
    public String title;
    public String image;
    public long praises;
    public long watches;
    public long reposts;
    public long replies;


    public boolean favorited;

    public String publishtime;
    public String location;
    public String edge;// 过审

    public int width;
    public int height;
    public String ss_width;
    public String ss_height;
    /**
     * labels and sign stay null when the JSON array is missing or empty, so readers must check for
     * null as well as for an empty list.
     */
    public List<String> labels;
    public List<String> sign;// 标签
    public String corner_big;// 大角标
    public String corner_small;// 小角标
    public String corner_full;// 正方形封面角标
    public String corner_full_big;// 大图角标
    public boolean extra_tag;// 标签

    public int open_mic_act; // 是否参加了连麦活动，1 参加了活动，0没有参加活动

    public String live_cate;// 直播分类名称
    public String cate_icon;// 直播分类icon
    public double distance;// 距离
    public boolean showDistance;
    public String recommend;// 推荐语
    public String school;
    public boolean collected;// 是否收藏
    /**
     * parseJSON never sets pointType, so it keeps this default unless other code assigns it; it is
     * still carried through the Parcel.
     */
    public int pointType = POINTTYPE_NEWLOCAL;//点类型
    public static final int POINTTYPE_NEWLOCAL = 1;//最新附近人
    public static final int POINTTYPE_QIANRENQIANMIAN = 2;//千人千面
    public static final int POINTTYPE_UNKONW = 3;//不知道
    public static final int POINTTYPE_CITY = 4;//城市



    public boolean is_hide;//是否隐藏

    public String rtop;

    public String pr_bg_img;
    public String owner_avatar;
    public String owner_uid;
    public String pr_cover;
    public String owner_nickname;
    public String pr_name;
    public Gift gift;
    public String gift_effects;// 豪华礼物
    public String custom_message;// 自定义礼物

    public BaseFocusFeed() {
    }

    /**
     * Reads the BaseFeed part first, then every field in the same order writeToParcel writes it. A
     * field added, removed or moved here must change at the same place there, or every later read
     * gets the wrong bytes. Booleans travel as bytes, and any nonzero byte means true.
     */
    protected BaseFocusFeed(Parcel in) {
        super(in);
        creatime = in.readString();
        author = in.readParcelable(AuchorBean.class.getClassLoader());
        lat = in.readDouble();
        lng = in.readDouble();
        show_type = in.readInt();
        distance = in.readDouble();
        title = in.readString();
        image = in.readString();
        praises = in.readLong();
        watches = in.readLong();
        reposts = in.readLong();
        replies = in.readLong();
        favorited = in.readByte() != 0;
        publishtime = in.readString();
        location = in.readString();
        width = in.readInt();
        height = in.readInt();
        ss_width = in.readString();
        ss_height = in.readString();
        // createStringArrayList pairs with writeStringList, so a null list written on one side
        // comes back as null, not as an empty list.
        labels = in.createStringArrayList();
        sign = in.createStringArrayList();
        corner_big = in.readString();
        corner_small = in.readString();
        corner_full = in.readString();
        corner_full_big = in.readString();
        extra_tag = in.readByte() != 0;
        live_cate = in.readString();
        cate_icon = in.readString();
        recommend = in.readString();
        school = in.readString();
        pointType = in.readInt();
        showDistance = in.readByte() != 0;
        is_hide = in.readByte() != 0;
        gift = in.readParcelable(Gift.class.getClassLoader());
        rtop = in.readString();
        collected = in.readByte() != 0;

        pr_bg_img = in.readString();
        owner_avatar = in.readString();
        owner_uid = in.readString();
        pr_cover = in.readString();
        owner_nickname = in.readString();
        pr_name = in.readString();
        open_mic_act = in.readInt();
        gift_effects = in.readString();
        custom_message = in.readString();
    }

    /**
     * Called as the last step of parseJSON, so a subclass sees every base field already filled
     * when it reads its own keys.
     */
    protected abstract void parseSubJSON(JSONObject json, JSONObject feedObj);

    /**
     * json is the outer feed item and feedObj is its nested "feed" object. Each field reads from
     * only one of the two, and the choice must match what toJSON and createFeedJSON write.
     */
    protected void parseJSON(JSONObject json, JSONObject feedObj) {
        creatime = json.optString("creatime");
        musicBean = JSONUtils.fromJson(MusicBean.class, json.optString("music"));
        String auString = json.optString("author");
        // Only the author parse is wrapped. If it throws, author keeps its previous value, which
        // is null on a new object, and parsing goes on.
        try {
            author = JSONUtils.fromJson(AuchorBean.class, auString);
        } catch (Exception ignored) {
        }

        // A missing or non-numeric lat, lng or distance becomes 0.
        lat = json.optDouble("lat", 0d);
        lng = json.optDouble("lng", 0d);
        show_type = json.optInt("show_type");

        distance = json.optDouble("distance", 0d);

        is_hide = json.optBoolean("is_hide");

        needbind = json.optBoolean("needbind");
        forced = json.optBoolean("forced");
        isopen = json.optBoolean("isopen");
        isshow = json.optBoolean("isshow");

        title = feedObj.optString("title");
        image = feedObj.optString("image");
        praises = feedObj.optLong("praises");
        watches = feedObj.optLong("watches");
        reposts = feedObj.optLong("reposts");
        replies = feedObj.optLong("replies");
        collected = feedObj.optBoolean("collected");
        favorited = feedObj.optBoolean("favorited");
        publishtime = feedObj.optString("publishtime");
        location = feedObj.optString("location");
        width = feedObj.optInt("width");
        height = feedObj.optInt("height");
        ss_width = feedObj.optString("ss_width");
        ss_height = feedObj.optString("ss_height");

        owner_uid = feedObj.optString("owner_uid");

        pr_cover = feedObj.optString("pr_cover");
        owner_nickname = feedObj.optString("owner_nickname");
        owner_avatar = feedObj.optString("owner_avatar");
        pr_bg_img = feedObj.optString("pr_bg_img");
        pr_name = feedObj.optString("pr_name");

        open_mic_act = feedObj.optInt("open_mic_act");

        gift_effects = feedObj.optString("gift_effects");
        custom_message = feedObj.optString("custom_message");
        edge = feedObj.optString("edge");// 是否过审了
        // Each element is cast to String, so these arrays are expected to hold only strings.
        JSONArray labelAy = feedObj.optJSONArray("labels");
        JSONArray signAy = feedObj.optJSONArray("sign");
        if (labelAy != null && labelAy.length() > 0) {
            labels = new ArrayList<>();
            int length = labelAy.length();
            for (int i = 0; i < length; i++) {
                String label = (String) labelAy.opt(i);
                if (label != null) {
                    labels.add(label);
                }
            }
        }

        if (signAy != null && signAy.length() > 0) {
            sign = new ArrayList<>();
            int length = signAy.length();
            for (int i = 0; i < length; i++) {
                String tag = (String) signAy.opt(i);
                if (tag != null) {
                    sign.add(tag);
                }
            }
        }

        corner_big = feedObj.optString("corner_big");
        corner_small = feedObj.optString("corner_small");
        corner_full = feedObj.optString("corner_full");
        corner_full_big = feedObj.optString("corner_full_big");
        extra_tag = feedObj.optBoolean("extra_tag");
        live_cate = feedObj.optString("live_cate");  // 直播分类名称
        cate_icon = feedObj.optString("cate_icon"); // 直播分类icon
        recommend = feedObj.optString("recommend");

        // gift is read from the outer object, unlike the other feed fields beside it.
        gift = JSONUtils.fromJson(Gift.class, json.optString("gift"));

        rtop = feedObj.optString("rtop");
        // allow_relateid_duplicate is declared in BaseFeed; it is set here so that every subclass
        // gets it.
        allow_relateid_duplicate = feedObj.optBoolean("allow_relateid_duplicate");

        // school is read only from the nested "extends" object; without that object the field
        // keeps its previous value.
        JSONObject extendsObj = feedObj.optJSONObject("extends");
        if (extendsObj != null) {
            school = extendsObj.optString("school");
        }

        parseSubJSON(json, feedObj);
    }

    /**
     * json数据转换为feed实体类
     *
     * @param json 数据
     * @return feed 实体类，无法识别的类型返回 null
     */
    public static BaseFocusFeed parseBaseFocusFeed(JSONObject json){
        // A null object gives null before any lookup.
        if (json == null) {
            return null;
        }
        BaseFocusFeed feed = null;
        // optInt returns 0 when "type" is missing, so such an item falls to the default branch and
        // the method returns null. For example {"type":3,"feed":{…}} goes to ImageFeed.fromJSON.
        final int type = json.optInt("type");

        switch (type) {
            case 1:
                feed = LiveFeed.fromJSON(json);
                break;
            case 2:
                feed = ReplayFeed.fromJSON(json);
                break;
            case 3:
                feed = ImageFeed.fromJSON(json);
                break;
            case 4:
                feed = VideoFeed.fromJSON(json);
                break;
            case 5:
                feed = ForwardFeed.fromJSON(json);
                break;
            case 16:
                // VoteFeed exposes fromJSON through a Kotlin companion object, hence the Companion
                // reference.
                feed= VoteFeed.Companion.fromJSON(json);
                break;
            default:
                break;
        }

        JSONObject feedJson = json.optJSONObject("feed");
        // The feed null check lets unknown types return null. When a feed was built, relateid
        // comes from the nested object, while needbind and forced come from the outer one.
        if (feedJson != null && feed != null) {
            feed.relateid = feedJson.optString("relateid");
            feed.needbind = json.optBoolean("needbind");
            feed.forced = json.optBoolean("forced");
        }
        return feed;
    }

    public boolean isHis(String uid) {
        // Gives false when author or its uid is null. A null uid argument also gives false,
        // because String.equals(null) is false.
        return author != null && author.uid != null && author.uid.equals(uid);
    }

    /**
     * 判断转发删除
     *
     * @return false 没有被删除，true 被删除
     */
    public boolean isForwardAndOriginDeleted() {
        // Only a ForwardFeed whose original reports deleted can give true; every other type gives
        // false.
        boolean delete = false;
        if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.isOriginDeleted()) {
                delete = true;
            }
        }
        return delete;
    }

    /**
     * 获取真实 feed
     *
     * @return 转发是原始 feed，否则是自身
     */
    public BaseFocusFeed getRealFeed() {
        // A forward whose origin is null returns itself, so callers always get a non-null feed.
        if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.origin != null) {
                return forward.origin;
            }
        }
        return this;
    }

    /**
     * 获取真实类型
     *
     * @return 转发是原始 feed 类型，否则是自身类型
     */
    public int getRealType() {
        // Same unwrapping as getRealFeed: a forward gives the original's type when origin is set,
        // otherwise its own type.
        if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.origin != null) {
                return forward.origin.type;
            }
        }
        return type;
    }

    /**
     * 获取真实观看人数
     *
     * @return 直播是观看人数，转发是原始观看人数
     */
    public long getRealWatch() {
        // A forward with an origin reports the original's watch count; otherwise this feed's own
        // count is used.
        long watches;
        if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.origin != null) {
                watches = forward.origin.watches;
            } else {
                watches = this.watches;
            }
        } else {
            watches = this.watches;
        }
        return watches;
    }

    /**
     * 获取当前feed 真实封面
     *
     * @return 真实封面
     */
    public String getRealImage() {
        // Picks the cover the same way as getRealWatch: the original's image for a forward with an
        // origin, else this feed's image.
        String image;
        if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.origin != null) {
                image = forward.origin.image;
            } else {
                image = this.image;
            }
        } else {
            image = this.image;
        }
        return image;
    }

    /**
     * 是否允许转发多图
     *
     * @return 多图时为 true
     */
    public boolean isForwardMultiImage() {
        // True only when the image list holds at least two entries. For example 2 images gives
        // true and 1 gives false. For a forward, the origin must itself be an ImageFeed; a null
        // origin fails the instanceof check and gives false.
        boolean enable = false;
        if (this instanceof ImageFeed) {
            ImageFeed imageFeed = (ImageFeed) this;
            if (imageFeed.images != null && imageFeed.images.size() >= 2) {
                // 多图列表
                enable = true;
            }
        } else if (this instanceof ForwardFeed) {
            ForwardFeed forward = (ForwardFeed) this;
            if (forward.origin instanceof ImageFeed) {
                ImageFeed imageFeed = (ImageFeed) forward.origin;

                if (imageFeed.images != null && imageFeed.images.size() >= 2) {
                    // 多图列表
                    enable = true;
                }
            }
        }
        return enable;
    }

    /**
     * Feed 是否可以支持为时刻
     *
     * @return true 可以，false 不可以
     */
    public boolean canShowMoment() {
        // The base answer is false; subclasses that support moments override this.
        return false;
    }

    @Override
    public String getAuthorId() {
        // Prefers the uid of the parsed author and falls back to BaseFeed's value when no author
        // was parsed.
        if (author != null) {
            return author.getUid();
        } else {
            return super.getAuthorId();
        }
    }

    /**
     * Builds the outer shape that parseBaseFocusFeed and parseJSON read: "type" and outer fields
     * at the top level, display fields under "feed". A JSONException is only printed, so the
     * caller can get a partly filled object. org.json's put with a null value removes the key, so
     * null strings are left out instead of written as null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("creatime", creatime);
            json.put("lat", lat);
            json.put("lng", lng);
            // The key written here is "is_hide", the same key parseJSON reads.
            json.put("is_hide", is_hide);
            if (author != null) {
                // The author is stored as a value that parseJSON reads back with optString before
                // passing it to JSONUtils.fromJson.
                json.put("author", JSONUtils.toJson(author));
            }
            // Subclasses can override createFeedJSON to add their own keys to the nested object.
            json.put("feed", createFeedJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the nested "feed" object using the keys parseJSON reads from feedObj, plus relateid,
     * which parseBaseFocusFeed copies back from the same object.
     */
    protected JSONObject createFeedJSON() {
        JSONObject baseData = new JSONObject();
        try {
            baseData.put("open_mic_act", open_mic_act);
            baseData.put("relateid", relateid);
            baseData.put("title", title);
            baseData.put("image", image);
            baseData.put("praises", praises);
            baseData.put("watches", watches);

            baseData.put("edge", edge);

            baseData.put("reposts", reposts);
            baseData.put("replies", replies);
            baseData.put("favorited", favorited);
            baseData.put("publishtime", publishtime);
            baseData.put("location", location);
            baseData.put("width", width);
            baseData.put("height", height);
            baseData.put("ss_width", ss_width);
            baseData.put("ss_height", ss_height);

            baseData.put("corner_big", corner_big);
            baseData.put("corner_small", corner_small);
            baseData.put("corner_full", corner_full);
            baseData.put("extra_tag", extra_tag);
            baseData.put("live_cate", live_cate);
            baseData.put("cate_icon", cate_icon);
            baseData.put("recommend", recommend);
            baseData.put("rtop", rtop);
            baseData.put("collected", collected);

            baseData.put("pr_bg_img", pr_bg_img);
            baseData.put("owner_avatar", owner_avatar);
            baseData.put("owner_uid", owner_uid);
            baseData.put("pr_cover", pr_cover);
            baseData.put("owner_nickname", owner_nickname);
            baseData.put("pr_name", pr_name);
            baseData.put("gift_effects", gift_effects);
            baseData.put("custom_message", custom_message);

            // "extends" is written only for a non-empty school, which matches parseJSON reading
            // school only from that object.
            if (!TextUtils.isEmpty(school)) {
                JSONObject extendsObj = new JSONObject();
                extendsObj.put("school", school);
                baseData.put("extends", extendsObj);
            }

            // Null or empty lists are left out, so parsing them back leaves labels and sign null,
            // as the original fields were.
            if (labels != null && labels.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String label : labels) {
                    jsonArray.put(label);
                }
                baseData.put("labels", jsonArray);
            }

            if (sign != null && sign.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String tag : sign) {
                    jsonArray.put(tag);
                }
                baseData.put("sign", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseData;
    }

    public static final int ORIGIN_STATUS_NORMAL = 1;// 正常

    public static final int ORIGIN_STATUS_DELETE = 2;// 删除

    /**
     * Delegates to getBaseFocusFeedClass, so the concrete subclass comes from the type int at the
     * head of the parcel.
     */
    public static final Creator<BaseFocusFeed> CREATOR = new Creator<BaseFocusFeed>() {
        @Override
        public BaseFocusFeed createFromParcel(Parcel in) {
            return BaseFocusFeed.getBaseFocusFeedClass(in);
        }

        @Override
        public BaseFocusFeed[] newArray(int size) {
            return new BaseFocusFeed[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The BaseFeed part is written first, then each field in the order the Parcel constructor
     * reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(creatime);
        // writeParcelable accepts null and readParcelable returns null for it, so a missing author
        // or gift round-trips as null.
        dest.writeParcelable(author, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(show_type);
        dest.writeDouble(distance);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeLong(praises);
        dest.writeLong(watches);
        dest.writeLong(reposts);
        dest.writeLong(replies);
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeString(publishtime);
        dest.writeString(location);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(ss_width);
        dest.writeString(ss_height);
        dest.writeStringList(labels);
        dest.writeStringList(sign);
        dest.writeString(corner_big);
        dest.writeString(corner_small);
        dest.writeString(corner_full);
        dest.writeString(corner_full_big);
        dest.writeByte((byte) (extra_tag ? 1 : 0));
        dest.writeString(live_cate);
        dest.writeString(cate_icon);
        dest.writeString(recommend);
        dest.writeString(school);
        dest.writeInt(pointType);
        dest.writeByte((byte) (showDistance ? 1 : 0));
        dest.writeByte((byte) (is_hide ? 1 : 0));
        dest.writeParcelable(gift, flags);
        dest.writeString(rtop);
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeString(pr_bg_img);
        dest.writeString(owner_avatar);
        dest.writeString(owner_uid);
        dest.writeString(pr_cover);
        dest.writeString(owner_nickname);
        dest.writeString(pr_name);
        dest.writeInt(open_mic_act);
        dest.writeString(gift_effects);
        dest.writeString(custom_message);
    }

    /**
     * Adapts parseBaseFocusFeed to IParser, so code that takes a parser can produce feeds; it
     * returns null for unknown types.
     */
    public static final class FocusFeedParser implements IParser<BaseFocusFeed> {
        @Override
        public BaseFocusFeed parse(JSONObject json) {
            return parseBaseFocusFeed(json);
        }
    }


    public static BaseFocusFeed getBaseFocusFeedClass(Parcel in) {
        // The type int is read before anything else, so the parcel must hold it ahead of the
        // BaseFeed data that the constructors read next.
        final int type = in.readInt();
        BaseFocusFeed mBaseFocusFeed = null;
        // Types 1 to 5 map to their subclasses; any other value gives null. For example 4 builds
        // new VideoFeed(in, 4).
        switch (type) {
            case 1:
                mBaseFocusFeed = new LiveFeed(in, type);
                break;
            case 2:
                mBaseFocusFeed = new ReplayFeed(in, type);
                break;
            case 3:
                mBaseFocusFeed = new ImageFeed(in, type);
                break;
            case 4:
                mBaseFocusFeed = new VideoFeed(in, type);
                break;
            case 5:
                mBaseFocusFeed = new ForwardFeed(in, type);
                break;
            default:
                mBaseFocusFeed = null;
                break;
    }

        return mBaseFocusFeed;

    }

    /**
     * type is assigned after the whole parcel is read, so the value from getBaseFocusFeedClass
     * replaces whatever the BaseFeed part set.
     */
    protected BaseFocusFeed(Parcel in, int type) {
        this(in);
        this.type = type;
    }
}
