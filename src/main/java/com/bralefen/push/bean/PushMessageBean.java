/*
 * Holds a private-message push whose sender profile arrives as a JSON string under "extends".
 * parse keeps that raw string and turns it into an AuchorBean. From that bean it fills the sender
 * id, the title, and a notification tag and id. convert rebuilds the bean from the kept string.
 * Only the raw string and the bean are parceled after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushMessageBean extends BasePushMessage {

    public String userJson;
    public AuchorBean user;
    
    protected PushMessageBean(Parcel in) {
        super(in);
        userJson = in.readString();
        user = in.readParcelable(AuchorBean.class.getClassLoader());
    }
    

    public PushMessageBean() {
        
    }

    public int sxType = 0;

    @Override
    public void parse(JSONObject object) {
        // parse does not call super.parse; only the "extends" string is read here.
        userJson = object.optString("extends");

        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        LivingLog.logWarn("zs","PushMessageBean----解析私信的消息---userJson==="+userJson);
        if (user != null) {
            if (!TextUtils.isEmpty(user.userid)) {
                sendUserId = user.userid;
            }
            if (!TextUtils.isEmpty(user.nickname)) {
                mTitle = user.nickname;
            }
            // The tag ties the notification to one sender: userid 42 gives hj_im_ntf_42. mnID is
            // that tag's hash, so pushes from the same sender get the same id.
            if (!TextUtils.isEmpty(user.userid)) {
                this.tag = "hj_im_ntf_" + user.userid;
                this.mnID = tag.hashCode();
                LivingLog.e("fzh_chat", "PushMessageBean parse tag:" + tag + ",mnID:" + mnID);
            }
        }
    }

    @Override
    public void convert() {
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        // convert takes the sender from uid, while parse uses userid.
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    	dest.writeString(userJson);
        dest.writeParcelable(user, 0);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<PushMessageBean> CREATOR = new Parcelable.Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel in) {
            return new PushMessageBean(in);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };
}
