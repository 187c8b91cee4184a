/*
 * Keeps one process-wide table of nearby icon entries keyed by their order value, so any caller
 * can look up the entry for a position. setIcons replaces the whole table with a new map built
 * from the list. getIcon returns null for an order with no entry. The entries are Parcelable so
 * they can be passed in intents and bundles.
 */
package com.bralefen.main.exploretag.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearByIconManager {
    private static final NearByIconManager INSTANCE = new NearByIconManager();

    public static NearByIconManager getInstance() {
        return INSTANCE;
    }

    private Map<Integer, NearbyIconBean> iconMap = new HashMap<>();

    public void setIcons(List<NearbyIconBean> list) {
        // The new map is filled fully and then swapped in, so lookups see either the old table or
        // the new one, never a half-built map.
        Map<Integer, NearbyIconBean> map = new HashMap<>();
        for (NearbyIconBean item : list) {
            // When two entries share an order, the later one in the list replaces the earlier one.
            map.put(item.order, item);
        }
        iconMap = map;
    }

    public NearbyIconBean getIcon(int order) {
        return iconMap.get(order);
    }

    public static class NearbyIconBean implements Parcelable {
        public int order;
        public String icon;
        public String info;

        @Override
        public String toString() {
            return "NearbyIconBean{" +
                    "order=" + order +
                    ", icon='" + icon + '\'' +
                    ", info='" + info + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written as order, icon, info; the Parcel constructor must read them
            // in this same order.
            dest.writeInt(this.order);
            dest.writeString(this.icon);
            dest.writeString(this.info);
        }

        public NearbyIconBean() {
        }

        protected NearbyIconBean(Parcel in) {
            this.order = in.readInt();
            this.icon = in.readString();
            this.info = in.readString();
        }

        public static final Parcelable.Creator<NearbyIconBean> CREATOR = new Parcelable.Creator<NearbyIconBean>() {
            @Override
            public NearbyIconBean createFromParcel(Parcel source) {
                return new NearbyIconBean(source);
            }

            @Override
            public NearbyIconBean[] newArray(int size) {
                return new NearbyIconBean[size];
            }
        };
    }
}
