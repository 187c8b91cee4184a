/*
 * Builds the line for link start and end messages, naming whichever participant is not the room's
 * anchor. The anchor uid comes from ChatJsonUtils.getLiveAuchorUid for the message's mRelateId.
 * buildLinkText also points mAuthorBean at the chosen participant. buildNameTagPrefix assembles a
 * name tag prefix and sets the first link colour as a side effect.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.StringUtils;

/**
 * 连麦互动消息
 */
public class TypeLinkHelper {
    protected SpannableStringBuilder buildLinkText(ChatLink chatbase) {
        // Types 55 and 103 use the start string and 57 and 58 the end string; any other type
        // returns null without touching the chat.
        switch (chatbase.type) {
            case 55:
            case 103:
                chatbase.text = StringUtils.getString(R.string.chat_link_start);
                // guest is tried before author, and a side is used only if it is non-null and its
                // uid differs from the anchor uid. If neither qualifies, the method returns null
                // after text has already been overwritten.
                if (chatbase.guest != null
                        && !TextUtils.equals(ChatJsonUtils.getLiveAuchorUid(chatbase.mRelateId),
                        chatbase.guest.getUid())) {
                    // mAuthorBean is reassigned so that later readers of this chat treat the
                    // chosen participant as its author.
                    chatbase.mAuthorBean = chatbase.guest;
                    // Uses linkColors as they currently stand, because buildLinkText itself never
                    // sets them.
                    return ChatSpannableHelper.ChatTextSpannableCompat.build(chatbase.mAuthorBean, ChatSpannableHelper.linkColors,
                            chatbase.guest.getVerifiedName(), " " + chatbase.text);
                }
                else if (chatbase.author != null
                        && !TextUtils.equals(ChatJsonUtils.getLiveAuchorUid(chatbase.mRelateId),
                        chatbase.author.getUid())) {
                    chatbase.mAuthorBean = chatbase.author;
                    return ChatSpannableHelper.ChatTextSpannableCompat.build(chatbase.mAuthorBean, ChatSpannableHelper.linkColors,
                            chatbase.author.getVerifiedName(), " " + chatbase.text);
                }
                break;
            case 57:
            case 58:
                chatbase.text = StringUtils.getString(R.string.chat_link_end);
                if (chatbase.guest != null
                        && !TextUtils.equals(ChatJsonUtils.getLiveAuchorUid(chatbase.mRelateId),
                        chatbase.guest.getUid())) {
                    chatbase.mAuthorBean = chatbase.guest;
                    return ChatSpannableHelper.ChatTextSpannableCompat.build(chatbase.mAuthorBean, ChatSpannableHelper.linkColors,
                            chatbase.guest.getVerifiedName(), " " + chatbase.text);
                }
                else if (chatbase.author != null
                        && !TextUtils.equals(ChatJsonUtils.getLiveAuchorUid(chatbase.mRelateId),
                        chatbase.author.getUid())) {
                    chatbase.mAuthorBean = chatbase.author;
                    return ChatSpannableHelper.ChatTextSpannableCompat.build(chatbase.mAuthorBean, ChatSpannableHelper.linkColors,
                            chatbase.author.getVerifiedName(), " " + chatbase.text);
                }
                break;
        }
        return null;
    }

    /**
     * Starts from NAME_PREFIX, or NOBLE_NAME_PREFIX when the nameplate is open for the noble id,
     * then appends the club, title-card and role tags in that order. For example, a member with a
     * club and a valid role but no title card gets NAME_PREFIX + CLUB_TAG + ROLE_TAG.
     */
    private String buildNameTagPrefix(AuchorBean mAuthorBean) {
        String prefix = ChatSpannableHelper.NAME_PREFIX;
        if (mAuthorBean != null && NobilityManager.getInstance().isNameplateOpen(mAuthorBean.getNobleId())) {
            prefix = ChatSpannableHelper.NOBLE_NAME_PREFIX;
        }
        //添加粉丝团标记
        if (mAuthorBean != null && mAuthorBean.club != null) {
            prefix = prefix + ChatSpannableHelper.CLUB_TAG;
        }
        //头衔卡标记
        if (mAuthorBean != null && mAuthorBean.isTitleCardValid()) {
            prefix = prefix + ChatSpannableHelper.TITLE_CARD_TAG;
        }
        //身份标记
        if (mAuthorBean != null && mAuthorBean.isProomRoleIncoValid()) {
            prefix = prefix + ChatSpannableHelper.ROLE_TAG;
        }
        // Also writes the shared static linkColors[0]: the noble colour for noble id 2 or 3,
        // otherwise a copy of linkColors[1]. An id that is not a number makes parseInt throw.
        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (mAuthorBean != null && mAuthorBean.noble != null
                && (Integer.parseInt(mAuthorBean.noble.id) == 2 || Integer.parseInt(mAuthorBean.noble.id) == 3)) {
            ChatSpannableHelper.linkColors[0] = nobleColor;
        } else {
            ChatSpannableHelper.linkColors[0] = ChatSpannableHelper.linkColors[1];
        }
        return prefix;
    }
}
