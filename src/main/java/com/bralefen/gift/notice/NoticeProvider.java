/*
 * Converts incoming objects into Notice instances for the scheduling Provider: create delegates to
 * toNotice, which branches on the runtime type. Chat messages are copied field by field according
 * to their subclass, live announcements get TYPE_LIVE_ANNOUNCE, and an existing Notice passes
 * through unchanged. Any other object, and null, gives null. fromRedPacketItem separately builds a
 * red-packet notice from a wallet item.
 */
package com.bralefen.gift.notice;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatExceedRank;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatTips;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

public class NoticeProvider extends Provider{

    @Override
    protected Object create(Object o) {
        return toNotice(o);
    }

    protected Notice toNotice(Object o) {
        if (o == null) {
            return null;
        }

        // A BaseChat that matches none of the four handled subclasses still yields a blank Notice
        // with default fields, not null.
        if (o instanceof BaseChat) {
            BaseChat baseChat = (BaseChat) o;
            Notice notice = new Notice();
            if (baseChat instanceof ChatGiftWorld) {
                ChatGiftWorld chatGiftWorld = (ChatGiftWorld) baseChat;
                notice.type = chatGiftWorld.type;
                notice.text = chatGiftWorld.text;
                notice.sender = chatGiftWorld.mAuthorBean;
                notice.chatBean = chatGiftWorld.mExtends;
                notice.worldMessage = chatGiftWorld.worldMessage;
                notice.receiver = chatGiftWorld.mReceiver;

                // Gift name, icon and the world display fields stay null when the gift or any link
                // of its property chain is missing.
                if (chatGiftWorld.mGiftBean != null) {
                    notice.giftname = chatGiftWorld.mGiftBean.giftname;
                    notice.icon = chatGiftWorld.mGiftBean.icon;

                    if (chatGiftWorld.mGiftBean.relativeInfo != null
                            && chatGiftWorld.mGiftBean.relativeInfo.property != null
                            && chatGiftWorld.mGiftBean.relativeInfo.property.property_android != null) {
                        GiftPropertyAndroid propertyAndroid = chatGiftWorld.mGiftBean.relativeInfo.property.property_android;

                        notice.worldDesc = propertyAndroid.worldDesc;
                        notice.worldHeadIcon = propertyAndroid.worldHeadIcon;
                        notice.worldBackground = propertyAndroid.worldBackground;
                        notice.worldIcon = propertyAndroid.worldIcon;
                        notice.worldTitle = propertyAndroid.worldTitle;
                        // Passes 0 as the fallback value; a 0 duration leaves HotTipNoticeView on
                        // its default display time.
                        notice.worldDuration = NumberUtils.parseFloatOr(propertyAndroid.worldDuration, 0f);
                    }
                }
                // feedid and giftBean are copied even when mGiftBean is null.
                notice.feedid = chatGiftWorld.feedid;
                notice.giftBean = chatGiftWorld.mGiftBean;
            } else if (baseChat instanceof ChatTips) {
                ChatTips chatTips = (ChatTips) baseChat;
                notice.type = chatTips.type;
                notice.text = chatTips.text;
                notice.rank = chatTips.send_gift_rank;
                notice.position = chatTips.position;
                notice.sender = chatTips.mAuchorBean;
            }
            else if(baseChat instanceof ChatActiveNotice) {
                ChatActiveNotice chatActiveNotice = (ChatActiveNotice) baseChat;
                notice.type = chatActiveNotice.type;
                notice.text = chatActiveNotice.text;
                // show_length goes into worldDuration and unique into worldBackground, so for this
                // chat type those fields hold this data.
                notice.worldDuration = chatActiveNotice.show_length;
                notice.worldBackground = chatActiveNotice.unique;
                notice.fontColor = chatActiveNotice.font_color;
                notice.jumpUrl = chatActiveNotice.jump_url;
            }
            else if (baseChat instanceof ChatExceedRank) {
                ChatExceedRank bannerNotice = (ChatExceedRank) baseChat;
                // Replaces the blank Notice made above with an ExceedRankNotice built from the
                // chat, then overwrites its type, text, duration and color.
                notice = new ExceedRankNotice(bannerNotice);
                notice.type = baseChat.type;
                // The first format argument is the top sender's name, followed by the exceed
                // string and the previous top sender's name when there is one; the second is the
                // rank name. topSender must be non-null.
                notice.text = StringUtils.getString(R.string.notice_congratulation_rank_num_one, bannerNotice.topSender.getVerifiedName() +
                        (bannerNotice.lastTopSender == null ? "" : StringUtils.getString(R.string.notice_exceed) +
                                bannerNotice.lastTopSender.getVerifiedName()), bannerNotice.getRankName());
                // Fixed 3 seconds, above HotTipNoticeView's 0.5 threshold, so it replaces the
                // default display time.
                notice.worldDuration = 3;
                notice.fontColor = bannerNotice.getFontColor();
            }

            return notice;
        }
        else if (o instanceof LiveAnnouncement) {
            LiveAnnouncement liveAnnouncement = (LiveAnnouncement) o;
            Notice liveNotice = new Notice();
            // Only type, feed id, host id and text are set; every other field keeps its default.
            liveNotice.type = Notice.TYPE_LIVE_ANNOUNCE;
            liveNotice.feedid = liveAnnouncement.liveid;
            liveNotice.hostUid = liveAnnouncement.authorid;
            liveNotice.text = liveAnnouncement.notice;
            return liveNotice;
        }
        else if (o instanceof Notice) {
            // Returns the same instance, not a copy.
            return (Notice)o;
        }
        return null;
    }

    /**
     * Returns null for a null item; sender name and icon stay null when senderinfo is missing.
     */
    public static Notice fromRedPacketItem(WorldRedPacketItemBean item) {
        if (item == null) {
            return null;
        }

        Notice notice = new Notice();
        // type stays 0 and text stays null; only the red-packet, feed and host fields are filled.
        notice.isRedPackage = true;
        notice.worldRedPackageContent = item.comment;
        // The count string is formatted from amount divided by 10000, not from the raw amount.
        notice.worldRedPackageCount = StringUtils.getString(R.string.redpackage_get_bean, item.amount / 10000);
        if (item.senderinfo != null) {
            notice.worldRedPackageUserName = item.senderinfo.getVerifiedName();
            notice.worldRedPackageUserIcon = item.senderinfo.avatar;
        }

        notice.feedid = item.feedid;
        notice.hostUid = item.hostuid;

        return notice;
    }
}
