/*
 * Carries a one-to-one video invite push. parse fills it from the push JSON, isAliveTime decides
 * whether the invite is still valid, and writeToParcel with the Parcel constructor move it between
 * components. The parcel read order must match the write order field by field.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PVideoInviteBean extends BasePushMessage {
    public String inviteid;
    public long expire_time;
    public int version;
    public P2PVideoInviteBean.Authorinfo userinfo = new P2PVideoInviteBean.Authorinfo();
    public long recv_time;
    public String price;
    public class Authorinfo {
        public String uid;
        public String avatar;
        public String nickname;
    }

    /**
     * Compares expire_time against mTime plus the time elapsed since recv_time, scaling both
     * stored times by 1000 to match the millisecond clock. For example, expire_time 100, mTime 40
     * and 30000 ms elapsed give 100000 >= 70000, so the invite is alive.
     */
    public static boolean isAliveTime(P2PVideoInviteBean bean) {
        boolean isAlive = bean.expire_time * 1000 >= bean.mTime * 1000 + (System.currentTimeMillis() - bean.recv_time);
        if(!isAlive){
            LivingLog.e("p2pvideo","isAliveTime:false");
        }else{
            LivingLog.e("p2pvideo","isAliveTime:true");
        }
        return isAlive;
    }

    @Override
    public void parse(JSONObject json) {
        inviteid = json.optString("invitedid");
        expire_time = json.optLong("expire_time");
        version = json.optInt("version");
        price = json.optString("price");
        // A fresh Authorinfo replaces the old one, so a message without a userinfo object ends
        // with all three fields null.
        userinfo = new Authorinfo();
        try {
            JSONObject info = json.optJSONObject("userinfo");
            if (info != null) {
                // getString throws when a key is missing, so a missing nickname leaves uid set and
                // nickname and avatar null; the exception is only logged.
                userinfo.uid = info.getString("uid");
                userinfo.nickname = info.getString("nickname");
                userinfo.avatar = info.getString("avatar");
            }
        } catch (JSONException e) {
            Log.e("P2PVideoInviteBean", e.getLocalizedMessage(), e);
        }
    }

    public P2PVideoInviteBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeLong(this.expire_time);
        dest.writeLong(this.recv_time);
        dest.writeInt(version);
        dest.writeString(userinfo.uid);
        dest.writeString(userinfo.nickname);
        dest.writeString(userinfo.avatar);
        dest.writeString(this.price);
    }

    protected P2PVideoInviteBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.expire_time = in.readLong();
        this.recv_time = in.readLong();
        this.version = in.readInt();
        // userinfo is non-null here because field initializers run right after super(in).
        userinfo.uid = in.readString();
        userinfo.nickname = in.readString();
        userinfo.avatar = in.readString();
        this.price = in.readString();
    }

    public static final Parcelable.Creator<P2PVideoInviteBean> CREATOR = new Parcelable.Creator<P2PVideoInviteBean>() {
        @Override
        public P2PVideoInviteBean createFromParcel(Parcel source) {
            return new P2PVideoInviteBean(source);
        }

        @Override
        public P2PVideoInviteBean[] newArray(int size) {
            return new P2PVideoInviteBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
