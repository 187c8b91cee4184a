/*
 * Wraps a share notice's text in the standard notice coloring through
 * ChatSpannableHelper.buildSpannable, with no other processing.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.BaseChatText;

public class TypeShareNoticeHelper {

    public SpannableStringBuilder buildShareNotice(BaseChatText shareNotice) {
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, shareNotice.text);
    }
}
