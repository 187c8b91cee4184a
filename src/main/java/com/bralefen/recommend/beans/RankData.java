/*
 * Holds a list of ranking switcher entries as a store-data record, built from JSON through
 * JSONUtils and carried across Parcels. RankDataParser plugs into the IParser interface and
 * forwards to fromJSON. The Parcel constructor must read in the same order writeToParcel writes:
 * the BaseStoreData fields first, then the ranks list.
 */
package com.bralefen.recommend.beans;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.List;

import org.json.JSONObject;

public class RankData extends BaseStoreData {

    public List<RankViewSwitcherItemBean> ranks;

    public static RankData fromJSON(JSONObject json){
        return JSONUtils.fromJson(RankData.class, json.toString());
    }



    public static final class RankDataParser implements IParser {
        @Override
        public Object parse(JSONObject json) {
            return fromJSON2(json);
        }

        public RankData fromJSON2(JSONObject json) {
            return fromJSON(json);
        }
    }

    // ------------------------------ Parcelable接口 ------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // ranks, and the two sides must stay in step.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(ranks);
    }

    public RankData() {}

    protected RankData(Parcel in) {
        super(in);
        // Each element is rebuilt with RankViewSwitcherItemBean.CREATOR, matching the
        // writeTypedList call in writeToParcel.
        ranks = in.createTypedArrayList(RankViewSwitcherItemBean.CREATOR);
    }

    public static final Creator<RankData> CREATOR = new Creator<RankData>() {
        public RankData createRankData(Parcel source) {
            return new RankData(source);
        }

        public RankData[] newRankDataArray(int size) {
            return new RankData[size];
        }

        @Override
        public RankData createFromParcel(Parcel source) {
            return createRankData(source);
        }

        @Override
        public RankData[] newArray(int size) {
            return newRankDataArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
