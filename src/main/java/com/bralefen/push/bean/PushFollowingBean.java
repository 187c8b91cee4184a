/*
 * Body of a following push. user and following arrive as nested JSON objects under "user" and
 * "following"; each is kept as a raw string and parsed into an AuchorBean. The user's uid, when
 * non-empty, becomes sendUserId. convert rebuilds both beans from the strings, and the Parcel
 * carries the strings and the beans alike.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
* 	关注推送
*/
public class PushFollowingBean extends BasePushMessage {
    
    public String liveid; // 主播推流id
    public String userJson;
    public AuchorBean user; // 推流作者

    public String followingJson;
    public AuchorBean following;
    
    public String creatime; // 创建时间

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        creatime = jsonObject.optString("creatime");

        userJson = jsonObject.optString("user");
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        // Only the "user" object decides the sender; "following" never changes sendUserId.
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
        
        followingJson = jsonObject.optString("following");
        if (!TextUtils.isEmpty(followingJson)) {
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
        }

    }
    
    
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
        
        if (!TextUtils.isEmpty(followingJson)) {
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.followingJson);
        dest.writeParcelable(this.following, 0);
        dest.writeString(this.creatime);
    }

    public PushFollowingBean() {
    }

    protected PushFollowingBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.followingJson = in.readString();
        this.following = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    public static final Creator<PushFollowingBean> CREATOR = new Creator<PushFollowingBean>() {
        @Override
        public PushFollowingBean createFromParcel(Parcel source) {
            return new PushFollowingBean(source);
        }

        @Override
        public PushFollowingBean[] newArray(int size) {
            return new PushFollowingBean[size];
        }
    };
}
