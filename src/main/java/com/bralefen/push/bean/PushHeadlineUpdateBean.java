/*
 * Body of a headline update push that reads level, headline id, user uid, nickname, avatar,
 * highlighted content, linking flag, jump data, version and a noble bean from the message JSON.
 * Each key is read only when present, so absent keys leave earlier values in place. jump_data goes
 * through Gson and new_noble through JSONUtils. Both beans travel in the Parcel as nested
 * Parcelables.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.main.home.bean.BaseJumpData;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHeadlineUpdateBean extends BasePushMessage {
    public int level;               //等级
    public String headline_id;      //头条id
    public String uid;              //用户id
    public String nickname;                 //用户名
    public String avatar;           //头像
    public String contentDesc;      //高亮描述
    public boolean is_linking;      //是否是连线头条
    public BaseJumpData jump_data;
    public int version;
    public NewNobleBean new_noble;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            try {
                if (jsonObject.has("level")) {
                    level = jsonObject.getInt("level");
                }
                if (jsonObject.has("headline_id")) {
                    headline_id = jsonObject.getString("headline_id");
                }
                if (jsonObject.has("uid")) {
                    uid = jsonObject.getString("uid");
                }
                if (jsonObject.has("nickname")) {
                    nickname = jsonObject.getString("nickname");
                }
                if (jsonObject.has("avatar")) {
                    avatar = jsonObject.getString("avatar");
                }
                if (jsonObject.has("content")) {
                    contentDesc = jsonObject.getString("content");
                    // An empty content is logged together with uid and nickname. Those two are
                    // read earlier in this method, so they already hold this message's values when
                    // present.
                    if (TextUtils.isEmpty(contentDesc)) {
                        HLog.a("DanmakuView", "contentDesc is empty" +uid+", "+nickname);
                    }
                }
                if (jsonObject.has("is_linking")) {
                    is_linking = jsonObject.getBoolean("is_linking");
                }
                if (jsonObject.has("jump_data")) {
                    // A Gson with default settings maps the raw jump_data text onto BaseJumpData.
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    jump_data = gson.fromJson(jsonObject.optString("jump_data"), BaseJumpData.class);
                }
                if (jsonObject.has("version")) {
                    version = jsonObject.getInt("version");
                }
                if (jsonObject.has("new_noble")) {
                    String data = jsonObject.optString("new_noble");
                    this.new_noble = JSONUtils.fromJson(data, NewNobleBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.contentDesc);
        // is_linking is stored as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.is_linking ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.jump_data, flags);
        dest.writeString(this.headline_id);
        dest.writeInt(this.version);
        dest.writeInt(this.level);
        dest.writeParcelable(this.new_noble, flags);
    }

    public PushHeadlineUpdateBean() {
    }

    protected PushHeadlineUpdateBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.contentDesc = in.readString();
        this.is_linking = in.readByte() != 0;
        this.jump_data = in.readParcelable(BaseJumpData.class.getClassLoader());
        this.headline_id = in.readString();
        this.version = in.readInt();
        this.level = in.readInt();
        this.new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
    }

    public static final Creator<PushHeadlineUpdateBean> CREATOR = new Creator<PushHeadlineUpdateBean>() {
        @Override
        public PushHeadlineUpdateBean createFromParcel(Parcel source) {
            return new PushHeadlineUpdateBean(source);
        }

        @Override
        public PushHeadlineUpdateBean[] newArray(int size) {
            return new PushHeadlineUpdateBean[size];
        }
    };
}
