/*
 * Holds one club entry in a ranking list, adding club info and member info to the gift ranking
 * item. fromJSON fills only inherited fields (uid, isFollowed, score, reward_amount, level and
 * user), so club and mine stay null for JSON-built items. The parcel form writes the base fields,
 * then club, then mine, and the Parcel constructor reads them back in that order. CREATOR is the
 * hook RankClubDataBean uses to rebuild its typed list.
 */
package com.bralefen.fansgroup.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.beanv2.MineMemberInfo;
import com.bralefen.ranklist.bean.RankGiftItemBean;

import org.json.JSONObject;

public class RankClubItemBean extends RankGiftItemBean {

    public ClubInfo club;
    public MineMemberInfo mine;

    /**
     * Passes the uid to the base item.
     */
    public RankClubItemBean(String uid) {
        super(uid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.mine, flags);
    }

    public RankClubItemBean() {
    }

    /**
     * Must read in the same order as writeToParcel: base fields, club, then mine.
     */
    protected RankClubItemBean(Parcel in) {
        super(in);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankClubItemBean> CREATOR = new Parcelable.Creator<RankClubItemBean>() {
        @Override
        public RankClubItemBean createFromParcel(Parcel source) {
            return new RankClubItemBean(source);
        }

        @Override
        public RankClubItemBean[] newArray(int size) {
            return new RankClubItemBean[size];
        }
    };

    /**
     * A null object gives null, which RankClubDataBean uses to skip the entry; missing numeric
     * keys become 0 and a missing isFollowed becomes false.
     */
    public static RankClubItemBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        RankClubItemBean bean = new RankClubItemBean();
        bean.uid = json.optString("uid");
        bean.isFollowed = json.optBoolean("isFollowed");
        bean.score = json.optLong("score");
        bean.reward_amount = json.optInt("reward_amount");
        bean.level = json.optInt("level");
        bean.user = JSONUtils.fromJson(AuchorBean.class, json.optString("user"));

        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
