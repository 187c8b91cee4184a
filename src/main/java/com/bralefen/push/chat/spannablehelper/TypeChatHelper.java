/*
 * Builds the colored chat-line text for ordinary room messages. buildChatMessage resolves the
 * author's display name and fills the shared ChatSpannableHelper.chatColors array according to
 * whether the author is official. It then passes the name, separators and text to
 * ChatSpannableHelper.ChatTextSpannableCompat.buildChatText. The two name-message builders build
 * the Spannable locally instead: a name-and-colon prefix in #FFF3A8 followed by the message, with
 * an optional click span on the prefix. Each builder returns null for a null message and turns a
 * null or empty text or name into "".
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.user.UserUtils;

/**
 * 普通聊天消息
 */

public class TypeChatHelper {

    /**
     * 创建普通聊天消息
     */
    public SpannableStringBuilder buildChatMessage(ChatMsg msg) {
        if (msg == null) {
            return null;
        }

        // The mention check decides whether the user's "@nickname" prefix is stripped and which
        // separator layout is passed on below.
        boolean isMentionMessage = isMentionMessage(msg.text, msg.isSender);

        String textMsg = msg.text;
        if (isMentionMessage) {
            textMsg = stripAtPrefix(msg.text);
        }
        // stripAtPrefix returns null when the text is exactly "@nickname", so this check also
        // turns that case into an empty body.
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

        int nameColor = BaseApplication.getContext().getResources().getColor(R.color.bf);
        int atMeNameColor = BaseApplication.getContext().getResources().getColor(R.color.bd);
        int tipColor = BaseApplication.getContext().getResources().getColor(R.color.bi);
        int official_color = BaseApplication.getContext().getResources().getColor(R.color.be);
        // chatColors is a static array shared with every other caller, so all four slots are
        // rewritten on each call instead of relying on earlier values. Official authors get the
        // same color in every slot; other authors get the name color in slot 0 and -1 in slots 1
        // to 3.
        if (msg.mAuthorBean != null && msg.mAuthorBean.verifiedinfo != null && msg.mAuthorBean.verifiedinfo.official) {
            ChatSpannableHelper.chatColors[0] = ChatSpannableHelper.chatColors[1] =
                    ChatSpannableHelper.chatColors[2] = ChatSpannableHelper.chatColors[3] = official_color;
        } else {
            ChatSpannableHelper.chatColors[0] = nameColor;
            ChatSpannableHelper.chatColors[1] =
                    ChatSpannableHelper.chatColors[2] = ChatSpannableHelper.chatColors[3] = -1;
        }
        if (isMentionMessage) {
            String content = " ";
            // In the mention layout, slot 1 copies slot 0, so the "@你" marker gets the same color
            // as the name.
            ChatSpannableHelper.chatColors[1] = ChatSpannableHelper.chatColors[0];
            return ChatSpannableHelper.ChatTextSpannableCompat.buildChatText(
                    msg.mAuthorBean, ChatSpannableHelper.chatColors, name + content, "@你", ": ", textMsg, null);
        } else {
            return ChatSpannableHelper.ChatTextSpannableCompat.buildChatText(
                    msg.mAuthorBean, ChatSpannableHelper.chatColors, name, ":", " ", textMsg, null);
        }
    }

    /**
     * Builds "name：text" with a full-width colon, so the prefix is always name.length() + 1
     * characters long.
     */
    public SpannableStringBuilder buildClickableNameMessage(ChatMsg msg, ClickableSpan clickableSpan) {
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
        // The click span is set before the message is appended and is exclusive at both ends, so
        // it covers only the name and colon.
        if (clickableSpan != null) {
            result.setSpan(clickableSpan, 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String startColor = "#FFF3A8";
        String normalColor = "#FFFFFF";
        // This span is inclusive at its end, so text appended afterwards inherits #FFF3A8; the
        // white spans set below are what recolor the message body.
        result.setSpan(new ForegroundColorSpan(Color.parseColor(startColor)), 0, result.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int startPosition = result.length();
        result.append(textMsg);
        // Example: name "Ann" gives a 4-character prefix, so startPosition is 4. For text "@Bob
        // hi" the first space is at index 4 of the text, which gives position 8. "@Bob" (4 to 8)
        // keeps the highlight color and " hi" (8 to 11) turns white. With no space the whole text
        // stays highlighted, and the length check below skips the white span.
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
            // The white span starts at name.length(), one character before startPosition, so it
            // begins at the colon rather than at the message.
            result.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), name.length(), result.length(), Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    /**
     * Same layout as buildClickableNameMessage, but with no click span and no "@" handling; the
     * span from the colon onward is white.
     */
    public SpannableStringBuilder buildPlainNameMessage(ChatMsg msg) {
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
        String startColor = "#FFF3A8";
        String normalColor = "#FFFFFF";
        result.setSpan(new ForegroundColorSpan(Color.parseColor(startColor)), 0, result.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        result.append(textMsg);
        result.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), name.length(), result.length(), Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        return result;
    }

    private String stripAtPrefix(String textMsg) {
        if (TextUtils.isEmpty(textMsg)) {
            return textMsg;
        }
        String myname = "@" + UserUtils.getNickname();
        if (textMsg.indexOf(myname) == 0) {
            //判断@myname后面为空的情况
            if (textMsg.length() == myname.length()) {
                return null;
            }
            return textMsg.substring(myname.length(), textMsg.length());
        }
        return textMsg;
    }

    /**
     * 是否为@我的消息
     */
    private boolean isMentionMessage(String textMsg, boolean isSender) {
        return false;
    }
}
