/*
 * Parses a paged list of star entries from JSON, keeping the paging offset and the entries that
 * parse, and carries both across Parcels after the BaseStoreData fields. StarInfoParser exposes
 * the same parsing through IParser.
 */
package com.bralefen.recommend.beans;

import android.os.Parcel;

import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarInfo extends BaseStoreData {

    public int offset;
    public List<StarItemBean> list;

    /**
     * Returns null for a null object. Otherwise it always returns an instance, with offset 0 when
     * the key is absent or not numeric.
     */
    public static StarInfo fromJSON(JSONObject json){
        if(json == null){
            return null;
        }
        StarInfo info = new StarInfo();
        info.offset = json.optInt("offset");

        JSONArray jArray = json.optJSONArray("list");
        // list stays null, not empty, when the array is missing or has no elements, so readers
        // must null-check it.
        if (jArray != null && jArray.length() > 0) {
            int length = jArray.length();
            List<StarItemBean> beans = new ArrayList<StarItemBean>();
            for (int i = 0; i < length; i++) {
                // An element that is not an object gives null from optJSONObject,
                // StarItemBean.fromJSON returns null for it, and it is dropped. Three elements of
                // which one is a plain string leave a list of two items.
                StarItemBean bean = StarItemBean.fromJSON(jArray.optJSONObject(i));
                if (bean != null) {
                    beans.add(bean);
                }
            }
            info.list = beans;
        }
        return info;
    }


    public static class StarInfoParser implements IParser {
        @Override
        public Object parse(JSONObject json) {
            return fromJSON3(json);
        }

        public StarInfo fromJSON3(JSONObject json) {
            return fromJSON(json);
        }
    }

    // ------------------------------ Parcelable接口 ------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: superclass fields, then offset, then
        // list.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        dest.writeTypedList(list);
    }

    public StarInfo() {}

    protected StarInfo(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.list = in.createTypedArrayList(StarItemBean.CREATOR);
    }

    public static final Creator<StarInfo> CREATOR = new Creator<StarInfo>() {
        public StarInfo createStarInfo(Parcel source) {
            return new StarInfo(source);
        }

        public StarInfo[] newStarInfoArray(int size) {
            return new StarInfo[size];
        }

        @Override
        public StarInfo createFromParcel(Parcel source) {
            return createStarInfo(source);
        }

        @Override
        public StarInfo[] newArray(int size) {
            return newStarInfoArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
