package com.bralefen.bar.message;

import android.text.SpannableStringBuilder;

import com.bralefen.push.bean.BasePushMessage;

/**
 * Chat line shown in the bar; subclasses build the rendered text once and cache it in mChatText.
 */
public abstract class BarBaseChat extends BasePushMessage {
    protected SpannableStringBuilder mChatText;

    public abstract SpannableStringBuilder getChatText(String ownId);
}
