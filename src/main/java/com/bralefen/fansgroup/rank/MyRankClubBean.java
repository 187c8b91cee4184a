/*
 * Holds the current user's own entry in a club ranking, adding club and member info to MyRankBean.
 * fromJSON fills only the inherited pos, score, joined and user fields, so club and mine stay null
 * for JSON-built beans. The parcel form writes the base fields, then club, then mine. The Parcel
 * constructor reads them back in that same order, and the two must change together.
 */
package com.bralefen.fansgroup.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.beanv2.MineMemberInfo;
import com.bralefen.ranklist.bean.MyRankBean;

import org.json.JSONObject;

public class MyRankClubBean extends MyRankBean {

    public ClubInfo club;
    public MineMemberInfo mine;

    public static MyRankClubBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        MyRankClubBean bean = new MyRankClubBean();
        // optInt and optLong give 0 when a key is missing, so a missing pos or score looks like 0.
        bean.pos = json.optInt("pos");
        bean.score = json.optLong("score");
        bean.joined = json.optInt("joined");
        // The user object is read as the string form of the "user" value and then converted by
        // JSONUtils.
        bean.user = JSONUtils.fromJson(AuchorBean.class, json.optString("user"));

        return bean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.mine, flags);
    }

    public MyRankClubBean() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: base fields first, then club, then mine.
     */
    protected MyRankClubBean(Parcel in) {
        super(in);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyRankClubBean> CREATOR = new Parcelable.Creator<MyRankClubBean>() {
        @Override
        public MyRankClubBean createFromParcel(Parcel source) {
            return new MyRankClubBean(source);
        }

        @Override
        public MyRankClubBean[] newArray(int size) {
            return new MyRankClubBean[size];
        }
    };
}
