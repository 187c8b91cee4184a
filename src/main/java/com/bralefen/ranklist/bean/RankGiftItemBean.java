/*
 * Holds one row of a gift ranking: uid, follow flag, score, reward_amount, level, user profile and
 * is_hide. fromJSON builds it from a JSON object, RankGiftDataBean.fromJSON calls it once per
 * array entry, and the Parcelable methods carry it between components.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class RankGiftItemBean extends BaseBean {
    //用户id
    public String uid;
    //是否关注
    public boolean isFollowed;
    //分数
    public long score;
    /**
     * The reward amount is read from "reward_amount" as an int and defaults to 0 when that key is
     * absent.
     */
    public int reward_amount;
    //级别
    public int level;
    //用户信息
    public AuchorBean user;
    // 是否隐藏
    public int is_hide;

    public RankGiftItemBean(){}

    /**
     * Sets only uid; every other field keeps its default of false, 0 or null.
     */
    public RankGiftItemBean(String uid) {
        this.uid=uid;
    }

    /**
     * Returns null for null JSON, and RankGiftDataBean.fromJSON relies on that to skip the entry.
     * A missing uid becomes the empty string, and missing numbers and flags become 0 or false.
     */
    public static RankGiftItemBean fromJSON(JSONObject json){
        if(json==null){
            return null;
        }
        RankGiftItemBean rankBean = new RankGiftItemBean();
        rankBean.uid=json.optString("uid");
        rankBean.isFollowed=json.optBoolean("isFollowed");
        rankBean.score=json.optLong("score");
        rankBean.reward_amount=json.optInt("reward_amount");
        rankBean.level=json.optInt("level");
        rankBean.is_hide=json.optInt("is_hide");
        // The profile is parsed from the "user" value read as a string.
        rankBean.user= JSONUtils.fromJson(AuchorBean.class,json.optString("user"));
        return rankBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // is_hide is written last, after user; the Parcel constructor must keep that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.score);
        dest.writeInt(this.reward_amount);
        dest.writeInt(this.level);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.is_hide);
    }

    /**
     * Mirrors writeToParcel field for field, reading is_hide only after user.
     */
    protected RankGiftItemBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.score = in.readLong();
        this.reward_amount = in.readInt();
        this.level = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.is_hide = in.readInt();
    }

    public static final Parcelable.Creator<RankGiftItemBean> CREATOR = new Parcelable.Creator<RankGiftItemBean>() {
        @Override
        public RankGiftItemBean createFromParcel(Parcel source) {
            return new RankGiftItemBean(source);
        }

        @Override
        public RankGiftItemBean[] newArray(int size) {
            return new RankGiftItemBean[size];
        }
    };
}
