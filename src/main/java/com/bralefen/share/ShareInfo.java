/*
 * Holds everything one share action needs (link, texts, image, target channel, mini-program data
 * and statistics tags) and carries it between components as a Parcelable. Callers fill the public
 * fields, ShareOperation rewrites url, desc, imageUrl and serverContent in place while sharing,
 * and the whole object is handed to the share screen as a parcel extra. The Parcel constructor and
 * writeToParcel must keep the same field order. from2Str and channel2Towhere turn the numeric
 * source and the channel into the short strings used in links and reports.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallavel.lib.asocial.share.ShareManager;

public class ShareInfo implements Parcelable {
    public static final String PK = "pk";

    public static final int HJ_CAMERA = 1;//相机
    public static final int SYS_ALBUM = 2;//系统相册。

    /**
     * The string constants down to H5_SHARE_PAGE are values for the page and resourceType fields,
     * which travel with the share into the success statistics. Some constants hold identical text,
     * such as SHARE_LIVE_SCREENSHOT and RECORD_SHARE_CAPTURE_ANCHOR, so they are interchangeable
     * as values.
     */
    public static final String RESOURCE_LIVE = "live";//直播
    /**
     * live_play_user : 观看端对主播的分享
     * personal_page : 对个人主页的分享
     */
    public static final String LIVING_SHARE_PAGE = "live_play_user";
    public static final String PROFILE_SHARE_PAGE = "personal_page";
    public static final String PERSONAL_HOME = "personal_home";

    public static final String RESOURCE_REPLAY = "replay";//回看
    public static final String REPLAY_SHARE_PAGE = "replay";//回看

    public static final String RESOURCE_VIDEO = "video";//video
    public static final String VIDEO_DETAILS = "video_details";
    public static final String VIDEO_PLAY = "video";
    public static final String RESOURCE_VIDEO_LIST = "resource_video_list";//视频列表
    public static final String VIDEO_LIST = "video_list";
    public static final String VIDEO_DOWNLOAD = "video_download";//视频下载
    public static final String VIDEO_PUBLISH = "video_publish";//视频发布
    public static final String VIDEO_PREVIEW = "video_preview";//视频预览

    public static final String RESOURCE_PROFILE = "profile";
    public static final String RESOURCE_IMAGE = "pic";
    public static final String IMAGE_PREVIEW = "gift_screenshot";
    public static final String IMAGE_DETAIL_SHARE = "image_detail_share";

    public static final String RESOURCE_PREPARE = "Live_start_page";
    public static final String PREPARE_SHARE_PAGE = "live_start_page";
    public static final String SENDPIC="sendpic";

    public static final String RESOURCE_MV = "mv";
    public static final String MV_PUBLISH = "mv_publish";
    /**
     * 直播中的截屏分享
     */
    public static final String SHARE_LIVE_SCREENSHOT = "share_screen_capture_anchor";
    public static final String SHARE_PLAY_SCREENSHOT = "share_screen_capture_play";
    /**
     * 主播成就分享
     */
    public static final String LIVE_ARCHIVE_SHARE = "anchors_achievement";
    /**
     * 直播通用截屏分享
     */
    public static final String LIVE_PLAY_SCREENSHOT = "live_play_screenshot";//观看端
    public static final String LIVE_ANCHOR_SCREENSHOT = "live_anchor_screenshot";//主播端
    /**
     * 直播结束
     */
    public static final String WATCH_FINISH = "watch_finish";//观看端
    public static final String LIVE_FINISH = "live_finish";//主播端

    public static final String LIVE_ANCHOR = "live_play_anchor";
    /**
     * 视频通用截屏分享
     */
    public static final String RECORD_SHARE_CAPTURE_ANCHOR = "share_screen_capture_anchor";
    public static final String RECORD_SHARE_CAPTURE_PLAY = "share_screen_capture_play";
    public static final String CAPTURE_GIF = "share_gifscreen";
    public static final String LIVE_VIP_ANCHOR = "live_vip_anchor";

    public static final String HOT_TRENDS = "hot_trends";
    public static final String NEARBY_DYNAMICS = "nearby_dynamics";
    public static final String YEARBAG_SHARE = "yearbag_share";
    public static final String PUBLICK_HOUSE = "public_house";
    public static final String ATTENTION_PAGE = "attention_page";
    public static final String PENGPENG_SHARE_PAGE = "pengpeng";
    public static final String H5_SHARE_PAGE = "h5";

    /**
     * Short codes for in-app channels such as contacts, private chat and the clipboard; they are
     * plain strings and take no part in the ShareManager.ShareChannel mapping done by
     * channel2Towhere.
     */
    public static final String CHANNEL_SMS = "sms";//通讯录
    public static final String CHANNEL_SIXIN = "sx";//私聊
    public static final String CHANNEL_COMMAND = "jkl";//命令行
    public static final String CHANNEL_QRCODE = "ewm";//二维码
    public static final String CHANNEL_COPY = "fuzhilianjie";//复制链接

    /**
     * 所属模块
     * 0 LIVE 直播间
     * 1 replay 回放
     * 2 video 短视频
     * 3 user 用户信息
     * 4 Image 图片
     * 5 invite 邀请
     * 6 h5
     * 7 观看前分享主播
     * 8 每日一拍
     * 9 mv
     * 10 视频-星势力
     * 11, 视频-节日
     * 12  party
     * 13 投票
     * 14 动态
     */
    public static final int FROM_LIVE = 0;
    public static final int FROM_REPLAY = 1;
    public static final int FROM_VIDEO = 2;
    public static final int FROM_USER = 3;
    public static final int FROM_IMAGE = 4;
    public static final int FROM_INVITE = 5;
    public static final int FROM_H5 = 6;
    public static final int FROM_BEFORE_LIVE = 7;
    public static final int FROM_DAKA = 8;
    public static final int FROM_MV = 9;
    public static final int FROM_DAKA_NEW = 10;
    public static final int FROM_FESTIVAL = 11;
    public static final int FROM_PARTY = 12;
    public static final int FROM_VOTE = 13;
    public static final int FROM_DYNAMIC = 14;

    /**
     * Optional video data, parceled as a nested Parcelable and read back with VideoParam's class
     * loader; copyShareInfo assigns the same instance to the copy instead of duplicating it.
     */
    public VideoParam mVideoParam;
    public boolean onlyImage;
    public String waterText;
    public String urlsuffix;
    /**
     * Id of the shared item. ShareOperation sends it as relateid when fetching content, as uid in
     * the link tail and as liveid on success, and it skips the failure and cancel reports when it
     * is empty.
     */
    public String releateId;
    /**
     * Link to share; ShareOperation.share appends tracking parameters and a copy hash to it in
     * place, so the field differs after a share.
     */
    public String url;
    public String title;
    public String desc;
    /**
     * Text the share carries from the server; when it is not empty, its MD5 is appended to the url
     * as copy and sent with the success report.
     */
    public String serverContent;
    /**
     * Image to share: a remote address, or the local screenshot path set by afterCapture when that
     * file exists.
     */
    public String imageUrl;
    /**
     * Target platform. Null survives the parcel (written as -1), but doSocialShare rejects it with
     * error 1000.
     */
    public ShareManager.ShareChannel channel;
    public String song;
    public String wxUname;
    public String wxPath;
    public int wxType;
    public boolean isMe;
    public String content;
    public String page;
    public String nickName;
    public String resourceType;
    /**
     * Source module, one of the FROM_ constants. It goes into the link as from=, and for live,
     * replay, video, MV and pre-live sources it makes share() add the mobile parameter to
     * imageUrl.
     */
    public int from;
    public int pluginType;
    public String author;
    public String origin_author;
    public String roomId;
    /**
     * When it is not empty and world_ts is false, a successful share shows an extra success tip.
     */
    public String ts_id;
    public String proomId;
    /**
     * A successful share with this flag set records the time in WorldRedPacketPreference and
     * suppresses the ts_id tip.
     */
    public boolean world_ts; //是否分享到世界
    public String origin_nickname;

    /**
     * pluginType and from start at 0, so an instance whose source was never set counts as
     * FROM_LIVE.
     */
    public ShareInfo() {
        this.pluginType = 0;
        this.from = 0;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later value. proomId is not in the parcel, so it arrives
     * as null after a round trip.
     */
    protected ShareInfo(Parcel in) {
        this.pluginType = 0;
        this.from = 0;
        releateId = in.readString();
        url = in.readString();
        title = in.readString();
        desc = in.readString();
        imageUrl = in.readString();
        wxUname = in.readString();
        wxPath = in.readString();
        wxType = in.readInt();
        int tmpChannel = in.readInt();
        // -1 marks a null channel; any other value is an enum ordinal, so writer and reader need
        // the same ShareChannel constant order, and an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        channel = tmpChannel == -1 ? null : ShareManager.ShareChannel.values()[tmpChannel];
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        onlyImage = in.readByte() != 0;
        mVideoParam = in.readParcelable(VideoParam.class.getClassLoader());
        waterText = in.readString();
        author = in.readString();
        origin_author = in.readString();
        page = in.readString();
        roomId = in.readString();
        song = in.readString();
        ts_id = in.readString();
        world_ts = in.readByte() != 0;
        resourceType = in.readString();
        pluginType = in.readInt();
        from = in.readInt();
        nickName = in.readString();
        content = in.readString();
        isMe = in.readByte() != 0;
        origin_nickname = in.readString();
        urlsuffix = in.readString();
        serverContent = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        // Debug text that covers only some fields; origin_author, roomId, song, resourceType and
        // the mini-program fields are left out.
        return "ShareInfo{" +
                "releateId='" + releateId + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", channel=" + channel +
                ",mVideoParam" + mVideoParam +
                ", waterText='" + waterText + '\'' +
                ", author='" + author + '\'' +
                ", page='" + page + '\'' +
                ", from=" + from +
                ", nickName='" + nickName + '\'' +
                ", content='" + content + '\'' +
                ", isMe=" + isMe +
                ", urlsuffix='" + urlsuffix + '\'' +
                ", serverContent='" + serverContent + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", world_ts='" + world_ts + '\'' +
                '}';
    }

    /**
     * Turns from into a short source name. For example, from = 11 gives "festival_video". Codes
     * with no case, namely FROM_INVITE (5), FROM_H5 (6), FROM_DAKA (8), FROM_VOTE (13),
     * FROM_DYNAMIC (14) or any unknown number, give the empty string.
     */
    public String from2Str() {
        String fromStr = "";
        switch (from) {
            case FROM_LIVE:
                fromStr = "live";
                break;
            case FROM_REPLAY:
                fromStr = "replay";
                break;
            case FROM_VIDEO:
                fromStr = "video";
                break;
            case FROM_USER:
                fromStr = "user";
                break;
            case FROM_IMAGE:
                fromStr = "image";
                break;
            case FROM_BEFORE_LIVE:
                fromStr = "before_live";
                break;
            case FROM_MV:
                fromStr = "mv";
                break;
            case FROM_DAKA_NEW:
                fromStr = "star_video";
                break;
            case FROM_FESTIVAL:
                fromStr = "festival_video";
                break;
            case FROM_PARTY:
                fromStr = "party";
                break;
        }
        return fromStr;
    }

    /**
     * Maps the channel to the code used as reference and qd in share links; for example,
     * WEIXIN_CIRCLE gives "circle". A null channel or one not listed gives the empty string.
     */
    public String channel2Towhere() {
        String towhere = "";
        if (ShareManager.ShareChannel.WEIXIN == channel) {
            towhere = "wx";
        } else if (ShareManager.ShareChannel.WEIXIN_CIRCLE == channel) {
            towhere = "circle";
        } else if (ShareManager.ShareChannel.WEIBO == channel) {
            towhere = "weibo";
        } else if (ShareManager.ShareChannel.QQ == channel) {
            towhere = "qq";
        } else if (ShareManager.ShareChannel.QZONE == channel) {
            towhere = "qzone";
        } else if (ShareManager.ShareChannel.WEIBO_STORY == channel) {
            towhere = "weibo_story";
        }

        return towhere;
    }


    /**
     * Builds a new instance from a chosen subset of fields, and references such as mVideoParam are
     * shared. Fields not assigned here (onlyImage, waterText, origin_author, roomId,
     * serverContent, proomId, pluginType and others) keep the defaults of a new ShareInfo. A null
     * argument throws NullPointerException.
     */
    public static ShareInfo copyShareInfo(ShareInfo oldShareInfo) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = oldShareInfo.releateId;
        shareInfo.url = oldShareInfo.url;
        shareInfo.title = oldShareInfo.title;
        shareInfo.desc = oldShareInfo.desc;
        shareInfo.channel = oldShareInfo.channel;
        shareInfo.imageUrl = oldShareInfo.imageUrl;
        shareInfo.wxUname = oldShareInfo.wxUname;
        shareInfo.wxPath = oldShareInfo.wxPath;
        shareInfo.wxType = oldShareInfo.wxType;
        shareInfo.mVideoParam = oldShareInfo.mVideoParam;
        shareInfo.author = oldShareInfo.author;
        shareInfo.from = oldShareInfo.from;
        shareInfo.song = oldShareInfo.song;
        shareInfo.content = oldShareInfo.content;
        shareInfo.isMe = oldShareInfo.isMe;
        shareInfo.nickName = oldShareInfo.nickName;
        shareInfo.page = oldShareInfo.page;
        shareInfo.resourceType = oldShareInfo.resourceType;
        shareInfo.urlsuffix = oldShareInfo.urlsuffix;
        shareInfo.ts_id = oldShareInfo.ts_id;
        shareInfo.world_ts = oldShareInfo.world_ts;
        return shareInfo;
    }

    /**
     * Sets the three statistics tags in one call; page and resourceType are later passed to the
     * success report in ShareOperation.onSuccess.
     */
    public void setOptionalShareData(String author, String page, String resourceType) {
        this.author = author;
        this.page = page;
        this.resourceType = resourceType;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; onlyImage, world_ts and isMe
     * become single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(releateId);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(imageUrl);
        dest.writeString(wxUname);
        dest.writeString(wxPath);
        dest.writeInt(wxType);
        dest.writeInt(channel == null ? -1 : channel.ordinal());
        dest.writeByte(onlyImage ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mVideoParam, flags);
        dest.writeString(waterText);
        dest.writeString(author);
        dest.writeString(origin_author);
        dest.writeString(page);
        dest.writeString(roomId);
        dest.writeString(song);
        dest.writeString(ts_id);
        dest.writeByte(world_ts ? (byte) 1 : (byte) 0);
        dest.writeString(resourceType);
        dest.writeInt(pluginType);
        dest.writeInt(from);
        dest.writeString(nickName);
        dest.writeString(content);
        dest.writeByte(isMe ? (byte) 1 : (byte) 0);
        dest.writeString(origin_nickname);
        dest.writeString(urlsuffix);
        dest.writeString(serverContent);
    }


    /**
     * Lets Android rebuild instances and arrays from a parcel; createFromParcel and newArray just
     * forward to the two helper methods.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        public ShareInfo createShareInfo(Parcel in) {
            return new ShareInfo(in);
        }

        public ShareInfo[] newShareInfoArray(int size) {
            return new ShareInfo[size];
        }

        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return createShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return newShareInfoArray(size);
        }
    };

}
