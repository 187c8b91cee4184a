/*
 * Parses the JSON cards array into a list of CardInfo items and carries that list through a Parcel
 * after the BaseBean state. BannerBeanParser exposes fromJSON through IParser. isValid and
 * getCards let callers test or extract the list without doing their own null checks.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.home.bean.CardInfo;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBean extends BaseBean {

    public List<CardInfo> list;

    public BannerBean() {
    }

    public BannerBean(List<CardInfo> list) {
        this.list = list;
    }

    public static BannerBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }

        // A missing cards key, or one whose value is not an array, yields null instead of an empty
        // bean.
        JSONArray data = json.optJSONArray("cards");
        if (data == null) {
            return null;
        }

        BannerBean bannerBean = new BannerBean();
        int count = data.length();
        List<CardInfo> list = new ArrayList<CardInfo>(count);
        for (int i = 0; i < count; i++) {
            JSONObject item = data.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array. For example, a three-entry array holding one number gives two cards.
            if (item != null) {
                list.add(CardInfo.fromJson(item));
            }
        }
        bannerBean.list = list;
        return bannerBean;
    }

    public boolean isValid() {
        boolean result = false;

        // An empty cards array still produces a bean, but that bean fails this check.
        if (list != null && list.size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Read back in the same position with CardInfo.CREATOR; a null list is restored as null.
        dest.writeTypedList(list);
    }

    protected BannerBean(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(CardInfo.CREATOR);
    }

    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    public static List<CardInfo> getCards(BannerBean bean) {
        if (null == bean) {
            return null;
        }

        return bean.list;
    }

    public static class BannerBeanParser implements IParser<BannerBean> {

        @Override
        public BannerBean parse(JSONObject data) {
            return fromJSON(data);
        }
    }
}
