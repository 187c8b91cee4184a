/*
 * Builds display-only ChatGuard entries of type 160 from gift messages: one that announces a guard
 * gift, and one that names one user alongside another with the replace text. Each entry gets two
 * spannables, mChatText and mLargeChatText. In each, the verified name is prefixed by padding
 * strings that grow with each badge the author has: an open nameplate, a club or a valid title
 * card. Colors come from static arrays in ChatSpannableHelper, and each call overwrites some of
 * their slots, so those slots hold the values from the most recent call. parse accepts any JSON
 * without reading it.
 */
package com.bralefen.bean.chat;

import android.text.SpannableStringBuilder;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.push.chat.spannablehelper.ChatSpannableHelper;
import com.bralefen.utils.StringUtils;

import org.json.JSONObject;

public class ChatGuard extends BaseChatText {
    /**
     * Two paddings grow in parallel: comment1 for mChatText and comment2 for mLargeChatText, each
     * with a fixed segment per badge. Only comment1 gets noblePlaceholder; both embed
     * clubPlaceholder when a club is present.
     */
    public static ChatGuard createGuardGiftBean(ChatGift bean, String text) {
        AuchorBean auchorBean = bean.mAuthorBean;
        String comment1 = "   　　  ";
        String comment2 = "   　  ";
        if (auchorBean != null && NobilityManager.getInstance().isNameplateOpen(auchorBean.getNobleId())) {
            comment1 += ChatSpannableHelper.noblePlaceholder;
            comment2 += "　　 ";
        }
        if (auchorBean.club != null) {
            comment1 += "　　      " + ChatSpannableHelper.clubPlaceholder + " ";
            comment2 += "　        " + ChatSpannableHelper.clubPlaceholder;
        }
        if (auchorBean != null && auchorBean.isTitleCardValid()) {
            comment1 += "　　　　   ";
            comment2 += "　　    ";
        }
        // Slot 0 of the shared guardGiftColors becomes chat_msg_noble_color for noble id 2 or 3,
        // and otherwise copies slot 1. A non-numeric noble id makes Integer.parseInt throw.
        int comeInColor = BaseApplication.getContext().getResources().getColor(R.color
                .chat_msg_noble_color);
        if (auchorBean != null && auchorBean.noble != null && (Integer.parseInt(auchorBean.noble.id) == 2 || Integer.parseInt(auchorBean.noble.id) == 3)) {
            ChatSpannableHelper.guardGiftColors[0] = comeInColor;
        } else {
            ChatSpannableHelper.guardGiftColors[0] = ChatSpannableHelper.guardGiftColors[1];
        }

        // Both spannables use the "%s%s" format: the padded verified name, then a space and the
        // given text.
        ChatGuard chatText = new ChatGuard();
        chatText.mLargeChatText = ChatSpannableHelper.createSpannable(true, "%s%s", ChatSpannableHelper
                .guardGiftColors, comment2 + auchorBean.getVerifiedName(), " " + text);
        chatText.mChatText = ChatSpannableHelper.createSpannable(true, "%s%s", ChatSpannableHelper
                .guardGiftColors, comment1 + auchorBean.getVerifiedName(), " " + text);
        chatText.mAuthorBean = bean.mAuthorBean;
        chatText.type = 160;
        return chatText;
    }

    //替换评论
    public static ChatGuard createGuardReplaceComment(ChatGift holdItem, ChatGift item) {
        // item's author fills the first name part and holdItem's author the third part of a
        // four-part spannable. Color slots 0 and 2 become the noble color for noble id 2 or 3, and
        // otherwise copy slots 1 and 3.
        AuchorBean auchorBean = item.mAuthorBean;
        int color = AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (item != null && item.mAuthorBean != null && item.mAuthorBean.noble != null && (Integer.parseInt(item.mAuthorBean.noble.id) == 2 || Integer
                .parseInt(item.mAuthorBean.noble.id) == 3)) {
            ChatSpannableHelper.guardReplaceColors[0] = color;
        } else {
            ChatSpannableHelper.guardReplaceColors[0] = ChatSpannableHelper.guardReplaceColors[1];
        }
        if (holdItem != null && holdItem.mAuthorBean != null && holdItem.mAuthorBean.noble != null && (Integer
                .parseInt(holdItem.mAuthorBean.noble.id) == 2 || Integer.parseInt(holdItem.mAuthorBean.noble.id) == 3)) {
            ChatSpannableHelper.guardReplaceColors[2] = color;
        } else {
            ChatSpannableHelper.guardReplaceColors[2] = ChatSpannableHelper.guardReplaceColors[3];
        }
        // The padding depends only on item's author; holdItem's name gets no padding.
        String comment = "   　　  ";
        if (auchorBean != null && NobilityManager.getInstance().isNameplateOpen(auchorBean.getNobleId())) {
            comment += ChatSpannableHelper.noblePlaceholder;
        }
        if (auchorBean.club != null) {
            comment += "　　      " + ChatSpannableHelper.clubPlaceholder + " ";
        }
        if (auchorBean != null && auchorBean.isTitleCardValid()) {
            comment += "　　　　   ";
        }
        // guard_space goes twice into the middle text and once into the chat_guard_auchor suffix.
        // The same text and suffix serve both spannables.
        String space = StringUtils.getString(R.string.guard_space);
        String name1 = comment + item.mAuthorBean.getVerifiedName();
        String text = StringUtils.getString(R.string.chat_guard_who_replace_who, space, space);
        String name2 = holdItem.mAuthorBean.getVerifiedName();
        String auchor = StringUtils.getString(R.string.chat_guard_auchor, space);

        SpannableStringBuilder builder = ChatSpannableHelper.createSpannable(true, "",
                ChatSpannableHelper.guardReplaceColors,
                name1,
                text,
                name2,
                auchor);

        ChatGuard chatText = new ChatGuard();
        chatText.mChatText = builder;
        // comment2 uses the narrower segments, as in createGuardGiftBean, and adds no noble
        // placeholder.
        String comment2 = "   　  ";
        if (auchorBean != null && NobilityManager.getInstance().isNameplateOpen(auchorBean.getNobleId())) {
            comment2 += "　　 ";
        }
        if (auchorBean.club != null) {
            comment2 += "　        " + ChatSpannableHelper.clubPlaceholder;
        }
        if (auchorBean != null && auchorBean.isTitleCardValid()) {
            comment2 += "　　    ";
        }
        String name3 = comment2 + item.mAuthorBean.getVerifiedName();
        String name4 = holdItem.mAuthorBean.getVerifiedName();
        chatText.mLargeChatText = ChatSpannableHelper.createSpannable(true, "",
                ChatSpannableHelper.guardReplaceColors,
                name3,
                text,
                name4,
                auchor);
        chatText.mAuthorBean = item.mAuthorBean;
        chatText.type = 160;
        return chatText;

    }

    @Override
    protected boolean parse(JSONObject jo) {
        return true;
    }
}
