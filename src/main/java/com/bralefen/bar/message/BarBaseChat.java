/*
 * Base for bar chat push messages that render themselves as styled text; subclasses build that
 * text and cache it in mChatText.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.bralefen.push.bean.BasePushMessage;

public abstract class BarBaseChat extends BasePushMessage {
    protected SpannableStringBuilder mChatText;

    public BarBaseChat() {
    }

    protected BarBaseChat(Parcel in) {
        super(in);
    }

    public abstract SpannableStringBuilder getChatText(String ownId);
}
