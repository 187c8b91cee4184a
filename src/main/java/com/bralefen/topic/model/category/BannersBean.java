package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.home.bean.CardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner cards that a section puts among its feeds, at the given item position.
 */
public class BannersBean implements Parcelable {

    public int position;
    public List<CardInfo> data;

    public BannersBean() {
    }

    /**
     * Returns null only for null input. Entries that are not objects are dropped.
     */
    public static BannersBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannersBean bean = new BannersBean();
        bean.position = json.optInt("position");
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            bean.data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.optJSONObject(i);
                if (card != null) {
                    bean.data.add(CardInfo.fromJson(card));
                }
            }
        }
        return bean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(data);
    }

    protected BannersBean(Parcel in) {
        position = in.readInt();
        data = in.createTypedArrayList(CardInfo.CREATOR);
    }

    public static final Creator<BannersBean> CREATOR = new Creator<BannersBean>() {
        @Override
        public BannersBean createFromParcel(Parcel in) {
            return new BannersBean(in);
        }

        @Override
        public BannersBean[] newArray(int size) {
            return new BannersBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
