/*
 * Holds the caller's own entry in a rank list: position, score, joined flag and user profile.
 * fromJSON builds it from a response object, and the Parcelable methods carry it between
 * components.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class MyRankBean extends BaseBean {
    public int pos;
    public long score;
    public int joined;
    public AuchorBean user;

    public MyRankBean(){}

    /**
     * Returns null for null JSON; missing numeric keys become 0. The profile is parsed from the
     * "user" value read as a string.
     */
    public static MyRankBean fromJSON(JSONObject json){
        if(json==null){
            return null;
        }
        MyRankBean myRankBean = new MyRankBean();
        myRankBean.pos=json.optInt("pos");
        myRankBean.score=json.optLong("score");
        myRankBean.joined=json.optInt("joined");
        myRankBean.user= JSONUtils.fromJson(AuchorBean.class,json.optString("user"));
        return myRankBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields are written first, and the field order must match the Parcel
        // constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pos);
        dest.writeLong(this.score);
        dest.writeInt(this.joined);
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them; any mismatch shifts every
     * later value.
     */
    protected MyRankBean(Parcel in) {
        super(in);
        this.pos = in.readInt();
        this.score = in.readLong();
        this.joined = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<MyRankBean> CREATOR = new Parcelable.Creator<MyRankBean>() {
        @Override
        public MyRankBean createFromParcel(Parcel source) {
            return new MyRankBean(source);
        }

        @Override
        public MyRankBean[] newArray(int size) {
            return new MyRankBean[size];
        }
    };
}
