/*
 * Models a live-room feed entry, type 1, filled from both the outer JSON object and its "feed"
 * child. Many yes/no attributes arrive as "Y" strings and are packed by parseStr2Bit into the bit
 * set server_st; the is... accessors test those bits through support, and setPause and setAutoLink
 * flip single bits. createFeedJSON and toJSON write part of the state back, with feed-level values
 * in the feed object and relay and setting on the outer object, mirroring where parseSubJSON reads
 * them. writeToParcel and the Parcel constructor move a fixed subset of fields in one shared
 * order, and cloneFeed builds a shallow copy of a listed set of fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.link.LinkBean;
import com.bralefen.bean.wallet.Point;
import com.bralefen.kmusic.bean.control.Setting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFeed extends BaseFocusFeed {

    public String device;//直播设备信息
    public String network;//主播推流网络
    private String sn;//推流流id
    private String sn_ext;//推流流id
    public int pr_layout;//公共房间画面布局
    public int pr_mode;

    public LinkBean link;//连麦信息
    public Point point;//赠点信息
    public boolean isPRoom = false;//是否为公共房间


    public int special_room;//特殊房间标志
    /**
     * The default 2 only holds on a new instance; parseSubJSON overwrites it, with 0 when the key
     * is missing.
     */
    public int feature_level = 2;//支持的特性，1：Tuya，2：3D

    public boolean isRedPacket;//是否有红包可抢

    public RedPacketInfo redpacket_info;//红包信息
    public boolean hasRedPacket;//是否显示红包

    public PrivacyInfo privacy_info;//私密房间信息
    public int positionInList;//在列表中的位置

    public String label_icon;//直播标签icon
    public String sub_title;//直播标签文案


    public boolean today_sent = false;//今天是否赠送过礼物
    public String send_gift_icon = "";//送礼按钮上的文字图片链接


    /**
     * One bit per flag: parseStr2Bit and the is_auto_link step in parseSubJSON set them, and
     * support tests them. A new flag needs an unused bit, and a matching clear mask if it gets a
     * setter.
     */
    private static final int IS_VR = 0x1;//是否vr直播
    private static final int IS_PRIVACY = 0x2;//是否私密直播
    private static final int IS_FACEU = 0x4;//是否使用faceU
    private static final int IS_INTERACTIVE = 0x8;//是否互动直播
    private static final int ALL_LINK = 0x10;//是否全体连麦
    private static final int IS_SONG = 0x20; //是否唱歌
    private static final int IS_GAME = 0x40; //是否游戏
    private static final int IS_OUTDOORS = 0x80; //是否户外
    private static final int SHARE_REDPACKET = 0x100; //是否分享红包
    private static final int PAUSED = 0x200; //是否暂停中
    private static final int IS_AUTO_LINK = 0x400; //是否开启自动连麦
    /**
     * Replaced wholesale by parseStr2Bit during parsing, so bits set before parsing are lost; only
     * IS_AUTO_LINK is added afterwards.
     */
    public int server_st;//服务器返回的状态位
    public boolean isSimpleUI;
    public int stream_source;//推流来源
    public RtcAuthInfo stream_data;//云调度推流地址

    @Ignore
    public Setting setting;//直播间设置

    /*回放相关变量*/
    @Ignore
    public Relay relay;//回放信息
    public int replay_status;//回放状态

    public PRoomBean publicroominfo;//公共房间特定信息
    public String publicroom;//公共房间参数

    public String corner_text;
    public String is_flow_card;
    public int audio_scenario;
    public String out_id;//房间展示ID
    public String live_status;
    public boolean is_dynamic_layout;
    public boolean show_gift_record;//是否显示送礼记录
    public ArrayList<RecommendBean> recommend;//推荐房间列表
    public int audio_profile;

    public boolean is_followed;
    public String anchor_name;
    public int owner_bean_count;
    public int duration;//直播时长
    public String seat_box;
    public int layout_type;//排麦布局
    public String beautiful_number;//花椒Id
    public int link_num;//连麦人数
    public boolean is_show_notice;
    public boolean is_show_rank;
    public boolean is_show_emoticon;
    public int free_count;

    public NewNobleBean new_noble;// 房间开通贵族消息
    //是否贵族
    public int is_noble = 0;

    public LiveFeed() {
        type = 1;
    }

    /**
     * Null for a null json or for one without a "feed" object; otherwise the outer object and the
     * feed child both go to the inherited parseJSON.
     */
    public static LiveFeed fromJSON(JSONObject json) {
        JSONObject jsonFeed;
        if (json == null || ((jsonFeed = json.optJSONObject("feed")) == null)) {
            return null;
        }
        LiveFeed feed = new LiveFeed();
        feed.parseJSON(json, jsonFeed);
        return feed;
    }


    @Override
    protected void parseSubJSON(JSONObject json, JSONObject jsonFeed) {
        // is_followed, relay, setting and everything from isSimpleUI on are read from the outer
        // object; the other values come from the feed child.
        is_followed = json.optBoolean("is_followed");

        anchor_name = jsonFeed.optString("anchor_name");
        owner_bean_count = jsonFeed.optInt("owner_bean_count");
        duration = jsonFeed.optInt("duration");//直播时长
        seat_box = jsonFeed.optString("seat_box");
        layout_type = jsonFeed.optInt("layout_type");//排麦布局
        out_id = jsonFeed.optString("out_id");
        beautiful_number = jsonFeed.optString("beautiful_number");//花椒Id
        link_num = jsonFeed.optInt("link_num");//连麦人数
        sub_title = jsonFeed.optString("sub_title");
        label_icon = jsonFeed.optString("label_icon");

        device = jsonFeed.optString("device");
        network = jsonFeed.optString("network");
        sn = jsonFeed.optString("sn");
        if(jsonFeed.has("pr_layout")){///后台不下发字段就不处理,免得被覆盖成0
            pr_layout=jsonFeed.optInt("pr_layout");
        }
        sn_ext = jsonFeed.optString("sn_ext");
        special_room = jsonFeed.optInt("special_room");
        // Uses optInt without a has check, so a missing key gives 0, and isSupportTuyaGift and
        // isSupport3DGift then both return false.
        feature_level = jsonFeed.optInt("feature_level");
        // Assignment, not OR: this replaces every earlier bit, so the IS_AUTO_LINK step further
        // down must run after it.
        server_st = parseStr2Bit(jsonFeed);

        is_flow_card = jsonFeed.optString("is_flow_card");
        // link, point, redpacket_info and privacy_info are each replaced by whatever their
        // fromJSON returns for the named child, even when that child is missing.
        link = LinkBean.fromJSON(jsonFeed.optJSONObject("link"));
        point = Point.fromJSON(jsonFeed.optJSONObject("point"));
        redpacket_info = RedPacketInfo.fromJSON(jsonFeed.optJSONObject("redpacket_info"));
        privacy_info = PrivacyInfo.fromJSON(jsonFeed.optJSONObject("privacy_info"));
        // Same guard as pr_layout: an absent key keeps the current pr_mode.
        if(jsonFeed.has("pr_mode")) {
            pr_mode = jsonFeed.optInt("pr_mode");
        }
        stream_source = jsonFeed.optInt("stream_source");
        // optString turns the "stream_data" object into its JSON text, which JSONUtils then maps
        // onto RtcAuthInfo.
        stream_data = JSONUtils.fromJson(RtcAuthInfo.class,jsonFeed.optString("stream_data"));
        replay_status = jsonFeed.optInt("replay_status");
        // relay and setting sit on the outer object, not in the feed child; toJSON writes them
        // back there.
        relay = Relay.fromJSON(json.optJSONObject("relay"));
        setting = Setting.fromJSON(json.optJSONObject("setting"));

        corner_text = jsonFeed.optString("corner_text");

        publicroominfo = PRoomBean.fromJSON(jsonFeed.optJSONObject("publicroominfo"));
        publicroom = jsonFeed.optString("publicroom");
        // isPRoom is only ever set to true here, never cleared, so a value that is already true
        // stays true.
        if (publicroominfo != null || !TextUtils.isEmpty(publicroom)) {
            isPRoom = true;
        }
        isSimpleUI = json.optBoolean("isSimpleUI");
        is_show_notice = json.optBoolean("is_show_notice");
        is_show_rank = json.optBoolean("is_show_rank");
        is_show_emoticon = json.optBoolean("is_show_emoticon");
        audio_scenario = json.optInt("audio_scenario");
        audio_profile = json.optInt("audio_profile");
        live_status = json.optString("live_status");
        // today_sent defaults to true when the key is absent, while the two flags after it default
        // to false.
        today_sent = json.optBoolean("today_sent",true);
        is_dynamic_layout = json.optBoolean("is_dynamic_layout",false);
        show_gift_record = json.optBoolean("show_gift_record",false);

        // new_noble is mapped by JSONUtils from the JSON text of the outer "new_noble" value.
        new_noble = JSONUtils.fromJson(json.optString("new_noble"), NewNobleBean.class);
        is_noble = json.optInt("is_noble");
        free_count = json.optInt("free_count");
        send_gift_icon = json.optString("send_gift_icon","");

        // is_auto_link is a JSON boolean on the outer object, unlike the "Y" strings in the feed
        // child, so it is ORed in separately after server_st has been built.
        boolean autoLink = json.optBoolean("is_auto_link"); //是否开启自动连麦
        if (autoLink) server_st |= IS_AUTO_LINK;

        JSONArray jsonImages = json.optJSONArray("recommend");
        // recommend is rebuilt only for a non-empty array; entries for which
        // RecommendBean.fromJSON returns null are skipped, and a missing array leaves the previous
        // list.
        if (jsonImages!=null && jsonImages.length() > 0) {
            recommend = new ArrayList<>();
            int count = jsonImages.length();
            for (int i = 0; i < count; i++) {
                RecommendBean recommendBean = RecommendBean.fromJSON(jsonImages.optJSONObject(i));
                if (recommendBean != null) {
                    recommend.add(recommendBean);
                }
            }
        }
    }

    /**
     * Each flag is set only when its feed field equals "Y" ignoring case; any other value,
     * including a missing key, leaves its bit 0. For example, is_vr "y" and paused "Y" give 0x1 |
     * 0x200 = 0x201.
     */
    private static int parseStr2Bit(JSONObject json) {
        int st = 0;
        if ("Y".equalsIgnoreCase(json.optString("is_vr"))) {
            st |= IS_VR;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_privacy"))) {
            st |= IS_PRIVACY;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_faceu"))) {
            st |= IS_FACEU;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_interactive"))) {
            st |= IS_INTERACTIVE;
        }
        if ("Y".equalsIgnoreCase(json.optString("all_link"))) {
            st |= ALL_LINK;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_song"))) {
            st |= IS_SONG;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_game"))) {
            st |= IS_GAME;
        }
        if ("Y".equalsIgnoreCase(json.optString("is_outdoors"))) {
            st |= IS_OUTDOORS;
        }
        if ("Y".equalsIgnoreCase(json.optString("share_redpacket"))) {
            st |= SHARE_REDPACKET;
        }
        if ("Y".equalsIgnoreCase(json.optString("paused"))) {
            st |= PAUSED;
        }
        return st;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field survives a Parcel round trip only if it is written here and read at the same
        // position in the Parcel constructor; tjdot is a base-class field carried here.
        super.writeToParcel(dest, flags);
        dest.writeString(device);
        dest.writeString(network);
        dest.writeString(sn);
        dest.writeString(sn_ext);
        dest.writeParcelable(link, flags);
        dest.writeParcelable(point, flags);
        dest.writeInt(special_room);
        dest.writeInt(feature_level);
        dest.writeParcelable(redpacket_info, flags);
        dest.writeParcelable(privacy_info, flags);
        dest.writeInt(positionInList);
        dest.writeByte(this.isRedPacket ? (byte) 1 : (byte) 0);
        dest.writeInt(server_st);
        dest.writeParcelable(setting, flags);
        dest.writeParcelable(relay, flags);
        dest.writeParcelable(publicroominfo, flags);
        dest.writeInt(replay_status);
        dest.writeString(corner_text);
        dest.writeString(tjdot);
        dest.writeString(is_flow_card);
        dest.writeByte(this.isSimpleUI ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPRoom ? (byte) 1 : (byte) 0);
        dest.writeString(publicroom);
    }

    /**
     * Reads in exactly the writeToParcel order; each byte field is decoded as true when nonzero.
     */
    protected LiveFeed(Parcel in, int t) {
        super(in, t);
        device = in.readString();
        network = in.readString();
        sn = in.readString();
        sn_ext = in.readString();
        link = in.readParcelable(LinkBean.class.getClassLoader());
        point = in.readParcelable(Point.class.getClassLoader());
        special_room = in.readInt();
        feature_level = in.readInt();
        redpacket_info = in.readParcelable(RedPacketInfo.class.getClassLoader());
        privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
        positionInList = in.readInt();
        this.isRedPacket = in.readByte() != 0;
        server_st = in.readInt();
        setting = in.readParcelable(Setting.class.getClassLoader());
        relay = in.readParcelable(Relay.class.getClassLoader());
        publicroominfo = in.readParcelable(PRoomBean.class.getClassLoader());
        replay_status = in.readInt();
        corner_text = in.readString();
        tjdot = in.readString();
        is_flow_card = in.readString();
        this.isSimpleUI = in.readByte() != 0;
        this.isPRoom = in.readByte() != 0;
        publicroom = in.readString();
    }

    public static final Parcelable.Creator<LiveFeed> CREATOR = new Parcelable.Creator<LiveFeed>() {
        @Override
        public LiveFeed createFromParcel(Parcel source) {
            // The int read first is consumed before the fields and passed to the base constructor
            // as t.
            return new LiveFeed(source, source.readInt());
        }

        @Override
        public LiveFeed[] newArray(int size) {
            return new LiveFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJSON() {
        // relay and setting go on the outer object, where parseSubJSON reads them, not inside the
        // feed object.
        JSONObject o = super.toJSON();
        try {
            if (relay != null) {
                o.put("relay", JSONUtils.toJson(relay));
            }
            if (setting != null) {
                o.put("setting", JSONUtils.toJson(setting));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject o = super.createFeedJSON();
        try {
            // pr_layout is always written, so a feed re-parsed from this JSON keeps it even though
            // parseSubJSON only takes the key when present.
            o.put("device", device);
            o.put("network", network);
            o.put("sn", sn);
            o.put("pr_layout",pr_layout);
            o.put("sn_ext", sn_ext);

            o.put("special_room", special_room);
            o.put("feature_level", feature_level);

            // Only set flags are written, as "Y", matching the keys parseStr2Bit reads; a clear
            // flag leaves its key out, which parses back as a 0 bit.
            if (isPrivacy()) {
                o.put("is_privacy", "Y");
            }
            if (isVR()) {
                o.put("is_vr", "Y");
            }
            if (isFaceU()) {
                o.put("is_faceu", "Y");
            }
            if (isInteractive()) {
                o.put("is_interactive", "Y");
            }
            if (allLink()) {
                o.put("all_link", "Y");
            }
            if (isSong()) {
                o.put("is_song", "Y");
            }
            if (isGame()) {
                o.put("is_game", "Y");
            }
            if (isOutdoors()) {
                o.put("is_outdoors", "Y");
            }
            if (hasShareRedpacket()) {
                o.put("share_redpacket", "Y");
            }
            if (isPaused()) {
                o.put("paused", "Y");
            }

            if (link != null) {
                o.put("link", JSONUtils.toJson(link));
            }
            if (point != null) {
                o.put("point", JSONUtils.toJson(point));
            }
            if (redpacket_info != null) {
                o.put("redpacket_info", JSONUtils.toJson(redpacket_info));
            }
            if (privacy_info != null) {
                o.put("privacy_info", JSONUtils.toJson(privacy_info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public boolean isVR() {
        return support(IS_VR);
    }

    public boolean isPrivacy() {
        return support(IS_PRIVACY);
    }

    public boolean isFaceU() {
        return support(IS_FACEU);
    }

    public boolean isInteractive() {
        return support(IS_INTERACTIVE);
    }

    public boolean allLink() {
        return support(ALL_LINK);
    }

    public boolean isSong() {
        return support(IS_SONG);
    }

    public boolean isGame() {
        return support(IS_GAME);
    }

    public boolean isOutdoors() {
        return support(IS_OUTDOORS);
    }

    public boolean hasShareRedpacket() {
        return support(SHARE_REDPACKET);
    }

    public boolean isPaused() {
        return support(PAUSED);
    }

    public boolean isSpecial() {
        return special_room == 1;
    }

    public boolean isSupportTuyaGift() {
        // feature_level 1 gives Tuya only, 2 or more gives Tuya and 3D, and 0 or less gives
        // neither.
        return feature_level > 0;
    }

    public boolean isSupport3DGift() {
        return feature_level > 1;
    }

    public void setPause(boolean isPaused) {
        if (isPaused) {
            server_st |= PAUSED;
        } else {
            // 0xfdff keeps every low 16-bit flag except PAUSED (0x200), so 0x203 becomes 0x003;
            // bits above 0xffff are cleared too, and none of them are defined here.
            server_st &= 0xfdff;
        }
    }

    private boolean support(int flag) {
        // True only when every bit of flag is set; each constant has a single bit, so this is a
        // plain bit test.
        return (server_st & flag) == flag;
    }

    public boolean isAutoLink(){
        return support(IS_AUTO_LINK);
    }

    public void setAutoLink(boolean isAutoLink){
        if(isAutoLink){
            server_st |= IS_AUTO_LINK;
        }else {
            // 0xfbff clears IS_AUTO_LINK (0x400), so 0x601 becomes 0x201.
            server_st &= 0xfbff;
        }
    }

    public void setSn(String sn) {
        // Writes sn_ext, not sn, so getSn returns the new value as long as it is non-empty.
        this.sn_ext = sn;
    }

    public String getSn() {
        // Falls back to sn when sn_ext is null or empty.
        if (TextUtils.isEmpty(sn_ext)) {
            return sn;
        }
        return sn_ext;
    }

    public boolean isNotLive(){
        // Case-insensitive match on "not"; a null live_status gives false.
        return "not".equalsIgnoreCase(live_status);
    }

    @Override
    public String getListId() {
        return this.relateid;
    }

    public LiveFeed cloneFeed() {
        // Shallow copy: object and list fields such as link, setting and recommend are shared with
        // this feed, so changing them through the clone changes the original. Fields not listed,
        // such as anchor_name or live_status, keep the defaults of a new LiveFeed, and type is
        // copied over the 1 set by the constructor.
        LiveFeed feed = new LiveFeed();
        feed.type = this.type;
        feed.relateid = this.relateid;
        feed.creatime = this.creatime;
        feed.author = this.author;
        feed.lat = this.lat;
        feed.lng = this.lng;
        feed.show_type = this.show_type;
        feed.distance = this.distance;
        feed.title = this.title;
        feed.image = this.image;
        feed.praises = this.praises;
        feed.watches = this.watches;
        feed.reposts = this.reposts;
        feed.replies = this.replies;
        feed.favorited = this.favorited;
        feed.publishtime = this.publishtime;
        feed.location = this.location;
        feed.width = this.width;
        feed.height = this.height;
        feed.ss_width = this.ss_width;
        feed.ss_height = this.ss_height;
        feed.labels = this.labels;
        feed.sign = this.sign;

        feed.corner_big = this.corner_big;
        feed.corner_small = this.corner_small;
        feed.corner_full = this.corner_full;
        feed.corner_full_big = this.corner_full_big;
        feed.extra_tag = this.extra_tag;
        feed.live_cate = this.live_cate;
        feed.cate_icon = this.cate_icon;

        feed.recommend = this.recommend;

        feed.school = this.school;
        feed.pointType = this.pointType;
        feed.showDistance = this.showDistance;
        feed.is_hide = this.is_hide;
        feed.device = this.device;
        feed.network = this.network;
        feed.sn = this.sn;
        feed.sn_ext = this.sn_ext;
        feed.link = this.link;
        feed.point = this.point;
        feed.special_room = this.special_room;
        feed.feature_level = this.feature_level;
        feed.redpacket_info = this.redpacket_info;
        feed.privacy_info = this.privacy_info;
        feed.positionInList = this.positionInList;
        feed.isRedPacket = this.isRedPacket;
        feed.server_st = this.server_st;
        feed.setting = this.setting;
        feed.relay = this.relay;
        feed.publicroominfo = this.publicroominfo;
        feed.replay_status = this.replay_status;
        feed.corner_text = this.corner_text;
        feed.tjdot = this.tjdot;
        feed.is_flow_card = this.is_flow_card;
        feed.isSimpleUI = this.isSimpleUI;
        feed.isPRoom = this.isPRoom;
        feed.publicroom = this.publicroom;
        return feed;
    }


}
