/*
 * Builds the follow-the-anchor line: the author's verified name (empty when there is no author)
 * followed by the localized follow text, coloured through ChatSpannableHelper.focusColors.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.BaseChatText;

/**
 * 关注主播提示
 *
 */

public class TypeFocusHelper {
    /**
     * 关注主播提示
     */
    protected SpannableStringBuilder buildFocusText(BaseChatText chatbase) {
        // Overwrites chatbase.text with the localized string, so any text the chat arrived with is
        // lost.
        chatbase.text = BaseApplication.getInstance().getResources().getString(R.string.chat_focus_auchor);

        String temp = "";
        if (chatbase.mAuthorBean != null) {
            temp = chatbase.mAuthorBean.getVerifiedName();
        }
        // focusColors is a shared static array. Both slots are reset to yellow on every call, and
        // slot 0 then becomes the noble colour for noble id 2 or 3. parseInt throws
        // NumberFormatException on an id that is not a number.
        ChatSpannableHelper.focusColors[0] = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_yellow);
        ChatSpannableHelper.focusColors[1] = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_yellow);

        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (chatbase.mAuthorBean != null && chatbase.mAuthorBean.noble != null) {
            if (Integer.parseInt(chatbase.mAuthorBean.noble.id) == 2 || Integer.parseInt(chatbase.mAuthorBean.noble.id) == 3) {
                ChatSpannableHelper.focusColors[0] = nobleColor;
            }
        }
        return ChatSpannableHelper.ChatTextSpannableCompat.build(chatbase.mAuthorBean, ChatSpannableHelper.focusColors,
                temp, " " + chatbase.text);
    }
}
