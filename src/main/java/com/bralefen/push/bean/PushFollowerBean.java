/*
 * Body of a follower push that reads stream id, creation time and source from the message JSON. It
 * then builds the user from the whole message after copying "userid" into "uid", and uses that
 * user's uid as sendUserId. userJson keeps the serialized message so that convert can rebuild the
 * user and fromin later. isRead reports the inherited read flag.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 	关注推送
*/
public class PushFollowerBean extends BasePushMessage {

    public String liveid; // 主播推流id
    public String userJson;
    public AuchorBean user; // 推流作者
    
    public String creatime; // 创建时间
    public String fromin; // 来源

    /**
     * Only a value of exactly 1 counts as read; 0 or any other number is unread.
     */
    public boolean isRead() {
        return read == 1;
    }
    
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        liveid = jsonObject.optString("liveid");
        creatime = jsonObject.optString("creatime");
        fromin = jsonObject.optString("from");

        // put adds a "uid" key to the caller's JSONObject, copied from "userid", before the whole
        // object is serialized and mapped onto AuchorBean.
        try {
            // 从user中解析AuchorBean
            jsonObject.put("uid", jsonObject.optString("userid"));
            userJson = jsonObject.toString();
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            // sendUserId is replaced only when the user has a non-empty uid.
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getPushFrom(String sourceJsonStr){
        int result=0;
        if(TextUtils.isEmpty(sourceJsonStr)) {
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
            } catch (Exception e) {}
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
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
    }

    public PushFollowerBean() {
    }

    protected PushFollowerBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
        this.fromin = in.readString();
    }

    public static final Creator<PushFollowerBean> CREATOR = new Creator<PushFollowerBean>() {
        @Override
        public PushFollowerBean createFromParcel(Parcel source) {
            return new PushFollowerBean(source);
        }

        @Override
        public PushFollowerBean[] newArray(int size) {
            return new PushFollowerBean[size];
        }
    };
}
