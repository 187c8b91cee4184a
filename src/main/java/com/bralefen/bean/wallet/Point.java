package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A live feed's gifted-points info (赠点信息), kept as the server sent it: each key with its value.
 */
public class Point extends HashMap<String, String> implements Parcelable {

    public Point() {
    }

    /** Null for a feed without point info. */
    public static Point fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Point point = new Point();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            point.put(key, json.optString(key));
        }
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            Point point = new Point();
            source.readMap(point, Point.class.getClassLoader());
            return point;
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
