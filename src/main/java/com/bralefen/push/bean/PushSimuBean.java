/*
 * Holds a push whose sender profile arrives as flat userid, nickname and avatar keys. parse copies
 * them into the user bean and makes userid the sender id. Only that bean follows the base fields
 * in the parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSimuBean extends BasePushMessage {
    /**
     * 推送人的信息
     */
    public AuchorBean user = new AuchorBean();

    protected PushSimuBean(Parcel in) {
        super(in);
        user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public PushSimuBean() {
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        try {
            String uid = object.optString("userid");

            // The caller's JSONObject gains a "uid" copy of userid; the object is changed in
            // place.
            object.put("uid", uid);

            user.uid = uid;
            user.nickname = object.optString("nickname");
            user.avatar = object.optString("avatar");

            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, 0);
    }

    public static final Parcelable.Creator<PushSimuBean> CREATOR = new Parcelable.Creator<PushSimuBean>() {
        @Override
        public PushSimuBean createFromParcel(Parcel in) {
            return new PushSimuBean(in);
        }

        @Override
        public PushSimuBean[] newArray(int size) {
            return new PushSimuBean[size];
        }
    };
}
