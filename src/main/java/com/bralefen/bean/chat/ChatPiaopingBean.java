/*
 * Parses the 漂屏 message named in the class comment. It reads the room, user, nickname, avatar,
 * content, item type and optional noble info. parseExtends accepts the message even if reading
 * throws. The Parcel methods write the base-class fields first and then this class's seven fields,
 * and read them back in the same order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.NewNobleBean;

import org.json.JSONObject;

/**
 * 漂屏
 */

public class ChatPiaopingBean extends BaseChat {
    public String liveid;
    public String userid;
    public String nickname;
    public String avatar;
    public String content;
    public int item_type;
    public NewNobleBean new_noble;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {

        try {
            liveid = jsonObject.optString("liveid");
            userid = jsonObject.optString("userid");
            nickname = jsonObject.optString("nickname");
            avatar = jsonObject.optString("avatar");
            content = jsonObject.optString("content");
            item_type = jsonObject.optInt("item_type");

            String ugById = jsonObject.optString("new_noble");
            if (!TextUtils.isEmpty(ugById)) {
                Gson gson = new Gson();
                // The noble info is parsed again from its JSON text with Gson; an empty string
                // leaves new_noble null.
                new_noble = gson.fromJson(ugById, new TypeToken<NewNobleBean>() {
                }.getType());
            }

        } catch (Exception e) {
            // Failures are only logged. Fields assigned before the exception keep their values,
            // and the message is still accepted.
            HLog.log("ChatPiaopingBean", "Exception :"+e.getMessage());
        }
        return true;
    }

    public ChatPiaopingBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so the Parcel constructor calls super(in) before reading these
        // seven values in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeInt(this.item_type);
        // A null new_noble is recorded as such by writeParcelable, and readParcelable then returns
        // null.
        dest.writeParcelable(this.new_noble, flags);
    }

    /**
     * Reads only this class's seven fields, in writeToParcel order, so the Parcel must already be
     * positioned past the base-class data.
     */
    public void readFromParcel(Parcel source) {
        this.liveid = source.readString();
        this.userid = source.readString();
        this.nickname = source.readString();
        this.avatar = source.readString();
        this.content = source.readString();
        this.item_type = source.readInt();
        this.new_noble = source.readParcelable(NewNobleBean.class.getClassLoader());
    }

    protected ChatPiaopingBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.item_type = in.readInt();
        this.new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
    }

    public static final Creator<ChatPiaopingBean> CREATOR = new Creator<ChatPiaopingBean>() {
        @Override
        public ChatPiaopingBean createFromParcel(Parcel source) {
            return new ChatPiaopingBean(source);
        }

        @Override
        public ChatPiaopingBean[] newArray(int size) {
            return new ChatPiaopingBean[size];
        }
    };
}
