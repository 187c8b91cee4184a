/*
 * Builds the text shown for gift messages and creates gift message objects. buildGiftNameText
 * produces a one-color "sender, bH, receiver, gift, xN" line. applyLeadingMargin indents a builder
 * by the pixel width of the badges drawn before the sender's name. buildGiftDescription fills the
 * shared giftColors array and then composes the type-60 description through
 * ChatSpannableHelper.buildGiftSpannable. createGift and createSampleGift build type-60 ChatGift
 * objects with fixed gift fields; createSampleGift cycles through three presets using the static
 * giftIndex counter.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.gradual.CommentTextView;
import com.bralefen.yuewan.level.UserLevelManager;

import java.util.Map;

/**
 * 礼物
 */

public class TypeGiftHelper {

    /**
     * Counter shared by all calls to createSampleGift; it stays within 1 to 3 and picks the next
     * preset.
     */
    private static int giftIndex = 1;
    /**
     * Shown in place of a user's name when that user is the current user.
     */
    private static final String selfLabel = "我";

    /**
     * Order of parts: sender (or selfLabel), space, resource string bH, space, then either "全麦"
     * (when isFirstProomQuanmaiQiftMessage is set) or the receiver (selfLabel if current user),
     * then two spaces, the gift name, and an optional repeat count.
     */
    public SpannableStringBuilder buildGiftNameText(CommentTextView textView, ChatGift chatMsg) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // uid is compared before any null check, so mAuthorBean and its uid must be non-null; the
        // same applies to mReceiver when the all-mic flag is off.
        if (chatMsg.mAuthorBean.uid.equals(UserUtils.getUserId())) {
            builder.append(selfLabel);
        } else {
            //判断个人贵族
            if (chatMsg.mAuthorBean != null && chatMsg.mAuthorBean.new_noble != null && chatMsg.mAuthorBean.new_noble.my_privilege != null) {
                Map<String, NewNobleBean.PrivilegeBean> my_privilege = chatMsg.mAuthorBean.new_noble.my_privilege;
                NewNobleBean.PrivilegeBean privilegeBean = my_privilege.get("12");
                builder.append(chatMsg.mAuthorBean.getVerifiedName());
            } else {
                builder.append(chatMsg.mAuthorBean.getVerifiedName());
            }
        }
        builder.append(" ");
        builder.append(BaseApplication.getInstance().getResources().getString(R.string.bH));
        builder.append(" ");
        if (chatMsg.isFirstProomQuanmaiQiftMessage) {
            builder.append("全麦");
        } else {
            if (chatMsg.mReceiver.uid.equals(UserUtils.getUserId())) {
                builder.append(selfLabel);
            } else {
                //判断个人贵族
                if (chatMsg.mReceiver != null && chatMsg.mReceiver.new_noble != null && chatMsg.mReceiver.new_noble.my_privilege != null) {
                    Map<String, NewNobleBean.PrivilegeBean> my_privilege = chatMsg.mReceiver.new_noble.my_privilege;
                    NewNobleBean.PrivilegeBean privilegeBean = my_privilege.get("12");
                    builder.append(chatMsg.mReceiver.getVerifiedName());
                } else {
                    builder.append(chatMsg.mReceiver.getVerifiedName());
                }
            }
        }
        builder.append(" ");

        builder.append(" ");
        if (chatMsg.mGiftBean != null) {
            builder.append(chatMsg.mGiftBean.giftname);
        }
        // mGiftBean is dereferenced here outside the null check above, so callers must supply a
        // gift bean.
        if (chatMsg.mGiftBean.relativeInfo != null &&
                chatMsg.mGiftBean.relativeInfo.customRepeat != null && chatMsg.mGiftBean.relativeInfo.customRepeat.number > 0) {
            // Example: customRepeat.number 5 appends "x5"; zero or a negative number adds nothing.
            builder.append("x" + chatMsg.mGiftBean.relativeInfo.customRepeat.number);
        }
        String giftNameColor = "#FFF3A8";
        // One span covers the whole text and is inclusive at its end, so anything a caller appends
        // later takes the same #FFF3A8 color.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(giftNameColor)), 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Sizes a ChatLeadingMargin over the whole builder from the badges drawn before the sender:
     * 42dp for a valid level, 68dp for a valid designation card, and 25dp when noble privilege "1"
     * has a non-empty icon, each converted by DensityUtil.dpToPx. Example: a valid level and card
     * with no noble icon gives dpToPx(42) + dpToPx(68). With no author or an empty builder the
     * margin stays 0, but the span is still set.
     */
    public SpannableStringBuilder applyLeadingMargin(ChatGift gift, SpannableStringBuilder builder) {
        int level = DensityUtil.dpToPx(42);
        int card = DensityUtil.dpToPx(68);
        int nobleIcon = DensityUtil.dpToPx(25);
        int margin = 0;
        if (gift.mAuthorBean != null) {
            if (builder.length() > 0) {
                int offset = 0;
                if (UserLevelManager.getInstance().isLevelValid(gift.mAuthorBean.level)) {
                    offset += level;
                }
                if (gift.mAuthorBean.isDesignationCardValid()) {
                    offset += card;
                }

                //判断个人贵族
                boolean isPersonNoble = gift.mAuthorBean != null && gift.mAuthorBean.new_noble != null
                        && gift.mAuthorBean.new_noble.my_privilege != null && gift.mAuthorBean.new_noble.my_privilege.get("1") != null &&
                        !TextUtils.isEmpty(gift.mAuthorBean.new_noble.my_privilege.get("1").icon);
                if (isPersonNoble) {
                    offset += nobleIcon;
                }
                margin = offset;
            }
        }

        builder.setSpan(new ChatSpannableHelper.ChatLeadingMargin(1, margin), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Composes the description for type-60 messages. Any other type returns null, and so does a
     * missing host uid, sender, receiver or gift bean.
     */
    public SpannableStringBuilder buildGiftDescription(ChatGift chatMsg) {
        SpannableStringBuilder result = null;
        // The prefix is taken before mAuthorBean is checked; it is later joined to the sender's
        // verified name to form the name part.
        String prefix = ChatSpannableHelper.getNamePrefix(chatMsg.mAuthorBean);
        int defaultColor = BaseApplication.getContext().getResources().getColor(R.color.bf);
        // giftColors is a shared static array, so slots 0 and 1 are reset on every call before
        // slot 0 may switch to the noble color.
        ChatSpannableHelper.giftColors[0] = defaultColor;
        ChatSpannableHelper.giftColors[1] = defaultColor;
        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.bd);


        // noble.id is parsed as an integer, so a non-numeric id throws NumberFormatException; ids
        // 2 and 3 select the R.color.bd name color.
        if (chatMsg.mAuthorBean != null && chatMsg.mAuthorBean.noble != null &&
                (Integer.parseInt(chatMsg.mAuthorBean.noble.id) == 2 || Integer.parseInt(chatMsg.mAuthorBean.noble.id) == 3)) {
            ChatSpannableHelper.giftColors[0] = nobleColor;
        } else {
            ChatSpannableHelper.giftColors[0] = defaultColor;
        }
        StringBuffer contentBuffer = new StringBuffer();
        contentBuffer.delete(0, contentBuffer.length());
        // The description always starts with one space, ahead of any resource strings.
        contentBuffer.append(" ");
        // 60: 礼物消息
        if (chatMsg.type == 60) {
            // The host uid comes from mRelateId. The receiver is compared with it below to choose
            // between R.string.bI alone and R.string.bH followed by the receiver's name and a
            // space.
            String hostId = ChatJsonUtils.getLiveAuchorUid(chatMsg.mRelateId);
            if (TextUtils.isEmpty(hostId)) {
                return null;
            }
            if (chatMsg.mAuthorBean == null || chatMsg.mReceiver == null || chatMsg.mGiftBean == null) {
                return null;
            } else {
                if (chatMsg.mGiftBean.relativeInfo != null && chatMsg.mGiftBean.relativeInfo.isKTV()) {
                    contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bA));
                }
                if (TextUtils.equals(hostId, chatMsg.mReceiver.getUid())) {
                    contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bI));
                } else {
                    contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bH));
                    contentBuffer.append(chatMsg.mReceiver.getVerifiedName());
                    contentBuffer.append(" ");
                }
                // Without relativeInfo or property, no gift part is appended and the text ends
                // after the receiver part.
                if (chatMsg.mGiftBean.relativeInfo != null
                        && chatMsg.mGiftBean.relativeInfo.property != null) {
                    if (chatMsg.mGiftBean.relativeInfo.property.property_android != null
                            && chatMsg.mGiftBean.relativeInfo.property.property_android.isPrivilegeGift()) {
                        //特权礼物
                        contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bF));
                        contentBuffer.append(chatMsg.mGiftBean.giftname);
                    } else {
                        // Combo gifts (non-empty repeatId and positive repeatNum) show number + bL
                        // + giftname when customRepeat exists, e.g. number 10 gives "10", the bL
                        // string, then the name; otherwise they show only the name. Non-combo
                        // gifts get R.string.bE before the name.
                        if (!TextUtils.isEmpty(chatMsg.mGiftBean.relativeInfo.repeatId) && chatMsg.mGiftBean.relativeInfo.repeatNum > 0) {
                            //连击数字礼物合并显示
                            if (chatMsg.mGiftBean.relativeInfo.customRepeat != null) {
                                contentBuffer.append(chatMsg.mGiftBean.relativeInfo.customRepeat.number);
                                contentBuffer.append(StringUtils.getFormattedString(R.string.bL));
                                contentBuffer.append(chatMsg.mGiftBean.giftname);
                            } else {
                                contentBuffer.append(chatMsg.mGiftBean.giftname);
                            }
                        } else {
                            contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bE));
                            contentBuffer.append(chatMsg.mGiftBean.giftname);
                        }
                        // isSunGift adds R.string.bK after the gift part; privilege gifts never
                        // reach this check.
                        if (chatMsg.mGiftBean.isSunGift()) {
                            contentBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.bK));
                        }
                    }
                }
            }
            // Reached only for type 60 with sender, receiver and gift all present, because each
            // missing case returned earlier.
            result = ChatSpannableHelper.buildGiftSpannable(false, "", ChatSpannableHelper.giftColors, prefix +
                    chatMsg.mAuthorBean.getVerifiedName(), contentBuffer.toString());
        }
        return result;
    }

    /**
     * Builds a type-60 gift from sender to receiver with subtype 2, gift id "-10", a name from
     * R.string.bJ and a fixed icon address.
     */
    public static ChatGift createGift(AuchorBean mAuthorBean,AuchorBean mReceiver) {
        ChatGift gift = new ChatGift();
        gift.type = 60;
        gift.mAuthorBean = mAuthorBean;
        gift.mReceiver = mReceiver;
        gift.mGiftBean = new GiftBean();
        gift.mGiftBean.subtype = 2;
        gift.mGiftBean.giftname = StringUtilsLite.getAppString(R.string.bJ);
        gift.mGiftBean.giftid = "-10";
        gift.mGiftBean.icon = "http://image.cdn.example/0dc7cbfa595b6c865a4ea39398d21411.jpg";
        // When the new bean's property is non-null, a relativeInfo with repeatGift 1 and both
        // effect flags 0 is attached; otherwise relativeInfo is null.
        if(gift.mGiftBean.property != null)
        {
            GiftRelativeInfo relativeInfo = new GiftRelativeInfo();
            GiftPropertyBean mGiftPropertyBean = new GiftPropertyBean();
            mGiftPropertyBean.repeatGift = 1;
            mGiftPropertyBean.effectGift = 0;
            mGiftPropertyBean.effectPngGift = 0;
            relativeInfo.property = mGiftPropertyBean;
            // For gifts that support repeat sending, the current time in milliseconds becomes the
            // repeatId with a count of 1, so each created gift starts its own combo.
            if (gift.mGiftBean.isSupportRepeatSendGift()) {
                relativeInfo.repeatId = "" + System.currentTimeMillis();
                relativeInfo.repeatNum = 1;
            }
            gift.mGiftBean.relativeInfo = relativeInfo;
        }
        else
        {
            gift.mGiftBean.relativeInfo = null;
        }
        return gift;
    }

    /**
     * Builds a type-60 gift with a fixed sender and 3D effect properties; the receiver comes from
     * CreateAuthorBeanHelper.createFromUser(false), and the gift name and effect version come from
     * giftIndex.
     */
    public static ChatGift createSampleGift() {
        AuchorBean author = new AuchorBean();
        author.avatar = "http://image.cdn.example/78aaa4bdebd26b2c811bd9453e024585-100_100.jpg";
        author.uid = "19542369";
        author.nickname = "本地测试";
        author.level = 10;
        ChatGift gift = new ChatGift();
        gift.mAuthorBean = author;
        gift.mReceiver = CreateAuthorBeanHelper.createFromUser(false);
        gift.type = 60;
        gift.mGiftBean = new GiftBean();
        gift.mGiftBean.subtype = 2;
        gift.mGiftBean.giftid = "1811264640";
        gift.mGiftBean.icon = "http://static.cdn.example/gift/10379_258.png";
        gift.mGiftBean.pic = "http://static.cdn.example/gift/10379_512.png";
        GiftRelativeInfo rinfo = new GiftRelativeInfo();
        rinfo.property = new GiftPropertyBean();
        rinfo.property.property_android = new GiftPropertyAndroid();
        rinfo.property.property_android.effect3DGift = 1;
        rinfo.property.property_android.pic = "http://static.cdn.example/gift/10379_512.png";
        rinfo.property.property_android.effect = new GiftPropertyEffect();
        rinfo.property.property_android.effect.setVer("bearx");
        rinfo.property.property_android.effect.setExt("zip");
        rinfo.property.property_android.effect.setUrl("http://gift.s3.cdn.example/pay/MTAzNzlfMy56aXA=");
        // Index 1 also sets skin_index to 1; indexes 2 and 3 change only the name and the effect
        // version.
        if (giftIndex == 1) {
            gift.mGiftBean.giftname = "小熊";
            rinfo.property.skin_index = 1;
            rinfo.property.property_android.effect.setVer("bearx");
        } else if (giftIndex == 2) {
            gift.mGiftBean.giftname = "蛋糕";
            rinfo.property.property_android.effect.setVer("dangao");
        } else {
            gift.mGiftBean.giftname = "结婚证";
            rinfo.property.property_android.effect.setVer("jiehunzheng");
        }
        gift.mGiftBean.relativeInfo = rinfo;
        // Advance, then wrap: 1 to 2, 2 to 3, 3 back to 1, so successive calls rotate through the
        // three presets.
        giftIndex++;
        if (giftIndex > 3) {
            giftIndex = 1;
        }
        return gift;
    }

}
