/*
 * Models one chat line from a user and picks the message class for incoming chat JSON. parse fills
 * the invite id, sender and text. getChatText turns sender and text into a colored "name: text"
 * span that is built once and kept in mChatText. The Parcel constructor reads the three strings
 * back in the order writeToParcel writes them, after the base fields.
 */
package com.bralefen.bar.message;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

public class BarChatMessage extends BarBaseChat {

    private String invitedid;
    private String from; // 发送者
    private String msg;

    /**
     * Parsed once when the class loads and used for lines from anyone but the viewer.
     */
    private static final int OTHER_COLOR = Color.parseColor("#FFD16E");

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        invitedid = json.optString("invitedid");
        from = json.optString("from");
        msg = json.optString("msg");
    }

    public BarChatMessage()
    {}

    public boolean isMe(String ownid)
    {
        return TextUtils.equals(ownid, from);
    }

    /**
     * The text is built on the first call only, so a later call with another ownId returns the
     * first result. Example: from "u1", msg "hi" and ownId "u1" give "我: hi" in white, while ownId
     * "u2" gives "Ta: hi" in OTHER_COLOR.
     */
    @Override
    public SpannableStringBuilder getChatText(String ownId) {
        if (mChatText == null) {
            boolean isMe = TextUtils.equals(from, ownId);
            int color = isMe ? Color.WHITE : OTHER_COLOR;
            String name = isMe ? "我":  "Ta";
            String nameColon = name + ": ";
            String text = nameColon + msg;
            mChatText = new SpannableStringBuilder(text);
            // The span covers the whole text, and its inclusive end lets text appended later take
            // the same color.
            mChatText.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return mChatText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        dest.writeString(this.from);
        dest.writeString(this.msg);
    }

    protected BarChatMessage(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.from = in.readString();
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<BarChatMessage> CREATOR =
            new Parcelable.Creator<BarChatMessage>() {
        @Override
        public BarChatMessage createFromParcel(Parcel source) {
            return new BarChatMessage(source);
        }

        @Override
        public BarChatMessage[] newArray(int size) {
            return new BarChatMessage[size];
        }
    };

    /*** 构建本地消息 */
    public static BarChatMessage createLocal(String msg, String uid) {
        // Sets only msg and from; invitedid and the base fields stay unset because parse is never
        // called.
        BarChatMessage message = new BarChatMessage();
        message.msg = msg;
        message.from = uid;
        return message;
    }

    /**
     * Returns an empty instance, so the caller still has to call parse on it. Type "system" yields
     * BarOfficeChat, while null JSON, a missing type or any other value yields BarChatMessage.
     */
    public static BarBaseChat buildBarChat(JSONObject jsonObject) {
        BarBaseChat ret = null;
        String type = jsonObject != null ? jsonObject.optString("type") : null;
        if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "system")) {
            BarOfficeChat officeChat = new BarOfficeChat();
            ret = officeChat;
        } else {
            BarChatMessage chatMessage = new BarChatMessage();
            ret = chatMessage;
        }
        return ret;
    }
}
