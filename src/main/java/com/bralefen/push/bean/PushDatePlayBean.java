/*
 * Body of a date-play push that reads stream id, content text, creation time, source, published
 * flag, user type and push type from the message JSON. The user is not a nested object. parse
 * copies "userid" into a "uid" key on the same JSON, saves the whole object as userJson and maps
 * it to an AuchorBean, whose uid then becomes sendUserId. convert repeats that mapping from
 * userJson and also restores fromin. The Parcel carries every field after the base class's.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约玩
 */
public class PushDatePlayBean extends BasePushMessage {

    public String liveid; // 主播推流id
    public String userJson;
    public AuchorBean user; // 推流作者

    public String content_txt; // 内容
    public String creatime; // 订单创建时间
    public String fromin; // 来源
    public boolean is_published;//是否发表
    public String user_type;

    public String push_type;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        liveid = jsonObject.optString("liveid");
        creatime = jsonObject.optString("creatime");
        fromin = jsonObject.optString("from");
        content_txt = jsonObject.optString("content_txt");
        // A missing key gives false.
        is_published = jsonObject.optBoolean("is_published");
        user_type = jsonObject.optString("user_type");

        push_type = jsonObject.optString("push_type");

        // put changes the caller's JSONObject, adding a "uid" key copied from "userid" (an empty
        // string if absent). The AuchorBean built from the whole serialized message can then pick
        // that key up as its uid.
        try {
            // 从user中解析AuchorBean
            jsonObject.put("uid", jsonObject.optString("userid"));
            userJson = jsonObject.toString();
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            // sendUserId changes only when the built user has a non-empty uid.
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getPushFrom(String sourceJsonStr) {
        int result = 0;
        if (TextUtils.isEmpty(sourceJsonStr)) {
            return result;
        }
        if (TextUtils.equals(sourceJsonStr, "live")) {

        } else if (TextUtils.equals(sourceJsonStr, "video")) {

        }
        return result;
    }

    @Override
    public void convert() {
        // 从user中解析AuchorBean
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
            try {
                JSONObject object = new JSONObject(userJson);
                fromin = object.optString("from");
            } catch (Exception e) {
            }
        }
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.content_txt);
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
        dest.writeByte(this.is_published ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_type);
        dest.writeString(this.push_type);
    }

    public PushDatePlayBean() {
    }

    /**
     * True only for an exact, case-sensitive "customer"; a null user_type gives false.
     */
    public boolean userTypeIsCustomer() {
        if (TextUtils.equals(this.user_type, "customer")) {
            return true;
        }
        return false;
    }

    /**
     * True only for an exact, case-sensitive "author"; a null user_type gives false.
     */
    public boolean userTypeIsAuthor() {
        if (TextUtils.equals(this.user_type, "author")) {
            return true;
        }
        return false;
    }

    protected PushDatePlayBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.content_txt = in.readString();
        this.creatime = in.readString();
        this.fromin = in.readString();
        this.is_published = in.readByte() != 0;
        this.user_type = in.readString();
        this.push_type = in.readString();
    }

    public static final Creator<PushDatePlayBean> CREATOR = new Creator<PushDatePlayBean>() {
        @Override
        public PushDatePlayBean createFromParcel(Parcel source) {
            return new PushDatePlayBean(source);
        }

        @Override
        public PushDatePlayBean[] newArray(int size) {
            return new PushDatePlayBean[size];
        }
    };
}
