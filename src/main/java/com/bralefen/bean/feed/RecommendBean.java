/*
 * Carries a recommended room's prid, liveid, prname and cover. fromJSON builds it from JSON, and
 * it crosses Parcels in the fixed order that both writeToParcel and the Parcel constructor use.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class RecommendBean implements Parcelable {
    public String prid;
    public String liveid;
    public String prname;
    public String cover;

    public RecommendBean() {
    }

    /**
     * Returns null for a null object, or when liveid is missing or empty, since optString gives ""
     * for absent keys. prid may still be empty in a returned item.
     */
    public static RecommendBean fromJSON(JSONObject obj) {
        if (obj != null) {
            RecommendBean item = new RecommendBean();
            item.prid = obj.optString("prid");
            item.liveid = obj.optString("liveid");
            item.prname = obj.optString("prname");
            item.cover = obj.optString("cover");
            if (TextUtils.isEmpty(item.liveid)) {
                return null;
            }
            return item;
        }
        return null;
    }

    /**
     * Must read the four strings in exactly the order writeToParcel writes them.
     */
    protected RecommendBean(Parcel in) {
        this.prid = in.readString();
        this.liveid = in.readString();
        this.prname = in.readString();
        this.cover = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prid);
        dest.writeString(this.liveid);
        dest.writeString(this.prname);
        dest.writeString(this.cover);
    }

    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel source) {
            return new RecommendBean(source);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            return new RecommendBean[size];
        }
    };
}
