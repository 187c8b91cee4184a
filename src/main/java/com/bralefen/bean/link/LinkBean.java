/*
 * Holds two lists of link entries, master and slave, built either from a JSON object or from a
 * Parcel. fromJSON guards against a null object, and the JSON constructor fills each list only
 * when its key is present, passing that key's text to JSONUtils.fromJsonArray with the element
 * array type. The Parcel path writes and reads master before slave as typed lists, so both sides
 * must keep that order.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBean implements Parcelable {

    public List<MasterLink> master;
    public List<SlaveLink> slave;

    @Override
    public String toString() {
        return "LinkBean{" +
                "master=" + master +
                ", slave=" + slave +
                '}';
    }

    /**
     * Returns null for a null object instead of letting the constructor dereference it.
     */
    public static LinkBean fromJSON(final JSONObject pk) {
        if (pk == null) {
            return null;
        }
        return new LinkBean(pk);
    }

    public LinkBean() {
    }

    /**
     * A missing key leaves that list null; a JSONException is printed, and any list already set
     * before it is kept.
     */
    public LinkBean(JSONObject jsonObject) {
        try {
            if (jsonObject.has("master")) {
                master = JSONUtils.fromJsonArray(MasterLink[].class, jsonObject.getString("master"));
            }
            if (jsonObject.has("slave")) {
                slave = JSONUtils.fromJsonArray(SlaveLink[].class, jsonObject.getString("slave"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.master);
        dest.writeTypedList(this.slave);
    }

    protected LinkBean(Parcel in) {
        this.master = in.createTypedArrayList(MasterLink.CREATOR);
        this.slave = in.createTypedArrayList(SlaveLink.CREATOR);
    }

    public static final Parcelable.Creator<LinkBean> CREATOR = new Parcelable.Creator<LinkBean>() {
        @Override
        public LinkBean createFromParcel(Parcel source) {
            return new LinkBean(source);
        }

        @Override
        public LinkBean[] newArray(int size) {
            return new LinkBean[size];
        }
    };
}
