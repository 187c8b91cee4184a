/*
 * Holds one cover entry, an image and link meant for the span from start to expire, and passes it
 * between components as a Parcelable. parse() builds a list from a JSON array of such objects, and
 * CREATOR rebuilds an entry from a parcel written by writeToParcel().
 */
package com.bralefen.cover;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverMultiItem implements android.os.Parcelable {

    /*
    image:图片地址
    start:开始时间
    expire:到期时间
    md5
     */
    public String image;
    public String url;
    public Date start;
    public Date expire;
    /**
     * Used by CoverMultiManager as the local file name under the cover directory.
     */
    public String md5;
    public String ad_param;

    public CoverMultiItem() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.url);
        // A missing date is written as -1 and read back as null.
        dest.writeLong(start != null ? start.getTime() : -1);
        dest.writeLong(expire != null ? expire.getTime() : -1);
        dest.writeString(this.md5);
        dest.writeString(this.ad_param);
    }

    /**
     * Reads the fields in the exact order writeToParcel() wrote them; a change to one must be made
     * to the other.
     */
    protected CoverMultiItem(Parcel in) {
        this.image = in.readString();
        this.url = in.readString();
        long tmpStart = in.readLong();
        this.start = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpExpire = in.readLong();
        this.expire = tmpExpire == -1 ? null : new Date(tmpExpire);
        this.md5 = in.readString();
        this.ad_param = in.readString();
    }

    @Override
    public String toString() {
        return "CoverMultiItem{" +
                "image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", start=" + start +
                ", expire=" + expire +
                ", md5='" + md5 + '\'' +
                ", ad_param='" + ad_param + '\'' +
                '}';
    }

    /**
     * Returns whatever entries were read before any JSON error: unreadable input gives an empty
     * list, and a bad element part-way keeps the earlier ones. Missing string keys become empty
     * strings through optString.
     */
    public static List<CoverMultiItem> parse(String jsonString) {
        List<CoverMultiItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            // One formatter serves the whole loop and parses in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CoverMultiItem item = new CoverMultiItem();
                item.image = jsonObject.optString("image");
                item.url = jsonObject.optString("url");
                String start = jsonObject.optString("start");
                String expire = jsonObject.optString("expire");
                try {
                    // A date that doesn't match the pattern, a missing one included, leaves the
                    // field null, which getCurrentCover() then skips.
                    item.start = df.parse(start);
                } catch (ParseException e) {
                }
                try {
                    item.expire = df.parse(expire);
                } catch (ParseException e) {
                }
                item.md5 = jsonObject.optString("md5");
                item.ad_param = jsonObject.optString("ad_param");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static final Creator<CoverMultiItem> CREATOR = new Creator<CoverMultiItem>() {
        @Override
        public CoverMultiItem createFromParcel(Parcel source) {
            return new CoverMultiItem(source);
        }

        @Override
        public CoverMultiItem[] newArray(int size) {
            return new CoverMultiItem[size];
        }
    };
}
