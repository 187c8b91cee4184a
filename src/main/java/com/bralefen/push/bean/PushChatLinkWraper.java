/*
 * Wraps a multi-party link push message. parse builds a ChatLink from the JSON, the Parcel methods
 * carry it across components, and isQuickPk reads its pk flag.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.chat.ChatLink;

import org.json.JSONObject;

/**
 * 多人连麦的Push消息，Type=103
 */
public final class PushChatLinkWraper extends BasePushMessage {
    /**
     * 解析得到的多人连麦信息
     */
    public ChatLink mChatLink;

    public PushChatLinkWraper() {

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        ChatLink link = new ChatLink();
        // The link is kept only when parseExtends reports success for type 103; otherwise
        // mChatLink keeps its value, which is null on a new instance.
        if (link.parseExtends(103, json)) {
            mChatLink = link;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mChatLink, flags);
    }

    protected PushChatLinkWraper(Parcel in) {
        super(in);
        // Reads with ChatLink's class loader; a null written by writeParcelable reads back as
        // null.
        this.mChatLink = in.readParcelable(ChatLink.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushChatLinkWraper> CREATOR = new Parcelable.Creator<PushChatLinkWraper>() {
        @Override
        public PushChatLinkWraper createFromParcel(Parcel source) {
            return new PushChatLinkWraper(source);
        }

        @Override
        public PushChatLinkWraper[] newArray(int size) {
            return new PushChatLinkWraper[size];
        }
    };

    /**
     * Returns false when no link was parsed.
     */
    public boolean isQuickPk() {
        if (mChatLink != null) {
            return mChatLink.pk;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
