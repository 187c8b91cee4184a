/*
 * Reads a user id, a dynamic seat box value and its hash from the message JSON and always accepts
 * the message. parseExtends is final, so subclasses keep this parsing.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 通用聊天动态座位框信息 可拓展
 */
public class DynamicSeatChat extends BaseChat {
    private static final String TAG = "BaseChatText";

    public String uid;
    public String dynamic_seat_box;
    public String dynamic_seat_box_hash;

    @Override
    public final boolean parseExtends(int type, JSONObject json) {
        uid = json.optString("uid");
        dynamic_seat_box = json.optString("dynamic_seat_box");
        dynamic_seat_box_hash = json.optString("dynamic_seat_box_hash");
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only BaseChat's state is written, so uid and the seat box fields are not restored by the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
    }

    public DynamicSeatChat() {
    }

    protected DynamicSeatChat(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
