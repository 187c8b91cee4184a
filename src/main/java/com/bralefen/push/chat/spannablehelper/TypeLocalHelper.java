/*
 * Builds colored text for chat lines generated on the device. colorLocalText and buildNoticeText
 * paint one color over the whole text, chosen from the message type or notice type.
 * buildNoticeText also recolors the first occurrence of the nickname. buildLocalNameMessage lays
 * out a name-and-colon prefix followed by the message, and buildTipsText picks the tip text by
 * type and leaves styling to ChatSpannableHelper.buildTipsSpannable with the shared tipsColors.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatNotice;
import com.bralefen.utils.StringUtils;

/**
 * 本地消息
 */

public class TypeLocalHelper {

    /**
     * Colors the whole text: #FF96C2 for types 237, 238 and 36, #FF6955 for 246 to 248, and
     * #FFBF5F for every other type.
     */
    public SpannableStringBuilder colorLocalText(BaseChatText message) {
        SpannableStringBuilder builder = new SpannableStringBuilder(message.text);
        if (message.type == 237 || message.type == 238 ||
                message.type == 36) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF96C2")), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (message.type == 246 || message.type == 247
                || message.type == 248) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6955")), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBF5F")), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * For a plain BaseChatText the whole text is #FF96C2 and no name is highlighted; only a
     * ChatNotice supplies separate content and a nickname.
     */
    public SpannableStringBuilder buildNoticeText(BaseChatText message) {

        String content = message.text;
        String name = "";
        String result = message.text;
        String prefix = "#FFFFFF";
        String systemNotice = "#FFF432";
        String enterRoomNotice = "#FF96C2";

        String startColor = enterRoomNotice;
        String nickColor = "";
        if (message instanceof ChatNotice) {
            ChatNotice chatNoticeBean = ((ChatNotice) message);
            content = chatNoticeBean.noticeContent;
            name = chatNoticeBean.nickname;
            // noticeType 2 keeps #FF96C2 and any other positive type uses #FFF432, both with a
            // white nickname. Zero or a negative type leaves nickColor empty, so no name span is
            // added.
            if (chatNoticeBean.noticeType == 2) {
                startColor = enterRoomNotice;
                nickColor = prefix;
            } else if (chatNoticeBean.noticeType > 0) {
                startColor = systemNotice;
                nickColor = prefix;
            } else {
                //FF96C2
                startColor = enterRoomNotice;
            }
        }
        result = content;

        SpannableStringBuilder builder = new SpannableStringBuilder(result);
        builder.setSpan(new
                ForegroundColorSpan(Color
                .parseColor(startColor)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // indexOf finds only the first occurrence. For example, content "abc joined" with name
        // "abc" turns 0 to 3 white while the rest keeps the notice color.
        if (!TextUtils.isEmpty(nickColor) && !TextUtils.isEmpty(name) && result.contains(name)) {
            int start = result.indexOf(name);
            int end = start + name.length();
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(nickColor)), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Builds "name：text" with a full-width colon. The click span covers only the prefix, and the
     * #FFF3A8 prefix span is inclusive at its end, so the appended text inherits it unless
     * recolored below.
     */
    public SpannableStringBuilder buildLocalNameMessage(ChatMsg msg, ClickableSpan clickableSpan) {
        if (msg == null) {
            return null;
        }
        SpannableStringBuilder result = new SpannableStringBuilder();
        String textMsg = msg.text;
        if (TextUtils.isEmpty(textMsg)) {
            textMsg = "";
        }
        String name = "";
        if (msg.mAuthorBean != null) {
            name = msg.mAuthorBean.getVerifiedName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
        }
        result.append(name);
        result.append("：");
        if (clickableSpan != null) {
            result.setSpan(clickableSpan, 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String startColor = "#FFF3A8";
        String normalColor = "#FFFFFF";
        result.setSpan(new ForegroundColorSpan(Color.parseColor(startColor)), 0, result.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        int startPosition = result.length();
        result.append(textMsg);
        // A leading "@" keeps the mention up to the first space in the highlight color and makes
        // the rest white. For example, name "Al" (prefix length 3) with text "@Bo ok" gives
        // highlight over 3 to 6 and white over 6 to 9. Otherwise white runs from name.length(),
        // which is the colon's position.
        if (result.length() > startPosition && result.charAt(startPosition) == '@') {
            int firstValidSpacePosition = -1;
            if (textMsg.contains(" ")) {
                firstValidSpacePosition = startPosition
                        + textMsg.indexOf(" ");
            } else {
                firstValidSpacePosition = startPosition + textMsg.length();
            }
            if (firstValidSpacePosition <= result.length()) {
                result.setSpan(new
                        ForegroundColorSpan(Color.parseColor(startColor)), startPosition, firstValidSpacePosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (result.length() - firstValidSpacePosition > 0) {
                result.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), firstValidSpacePosition, result.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            result.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), name.length(), result.length(), Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    /**
     * 本地系统消息
     */
    public SpannableStringBuilder buildTipsText(ChatLocalTips localTips) {
        SpannableStringBuilder result = null;
        // Every case uses color index 0 and the shared tipsColors; only the text differs.
        switch (localTips.type) {
            // Types 102 and -101 show the text as it is, the same as the default case.
            case 102:
            case -101:
                String text = localTips.text;
                result
                        = ChatSpannableHelper.buildTipsSpannable(0, ChatSpannableHelper.tipsColors, text);
                break;
            case -102:
                // The text is passed as a format argument into R.string.bC.
                text = StringUtils.getFormattedString(R.string.bC, localTips.text);
                result
                        = ChatSpannableHelper.buildTipsSpannable(0, ChatSpannableHelper.tipsColors, text);
                break;
            case 11:
                // Appends a space and the peopleup value to R.string.bD.
                text = StringUtils.getFormattedString(R.string.bD) + " " + localTips.peopleup;
                result
                        = ChatSpannableHelper.buildTipsSpannable(0, ChatSpannableHelper.tipsColors, text);
                break;
            default:
                text = localTips.text;
                result
                        = ChatSpannableHelper.buildTipsSpannable(0, ChatSpannableHelper.tipsColors, text);
                break;
        }
        return result;
    }
}
