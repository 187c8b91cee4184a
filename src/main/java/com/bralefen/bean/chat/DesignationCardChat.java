/*
 * Reads a user id, a designation card value and its hash from the message JSON and always accepts
 * the message. parseExtends is final, so subclasses keep this parsing.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 通用聊天约定牌信息 可拓展
 */
public class DesignationCardChat extends BaseChat {
    private static final String TAG = "BaseChatText";

    public String uid;
    public String designation_card;
    public String designation_card_hash;

    @Override
    public final boolean parseExtends(int type, JSONObject json) {
        uid = json.optString("uid");
        designation_card = json.optString("designation_card");
        designation_card_hash = json.optString("designation_card_hash");
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only BaseChat's state is written, so uid and the card fields are not restored by the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
    }

    public DesignationCardChat() {
    }

    protected DesignationCardChat(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
