/*
 * Carries sn, ts_id, an interactiveType code, a list of prize integers and hit. The values go out
 * either through a Parcel, where writeToParcel and the Parcel constructor share one field order,
 * or into a JSONObject through toJSON.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftInteractiveInfo implements Parcelable {
    public String sn;
    public String ts_id;
    public int interactiveType;
    /**
     * May be null on a bean built with the no-argument constructor. The Parcel constructor always
     * assigns a new ArrayList before filling it, so a bean read from a Parcel has a non-null list.
     */
    public List<Integer> prizes;
    public int hit;

    @Override
    public String toString() {
        return "GiftInteractiveInfo{" +
                "sn='" + sn + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", interactiveType=" + interactiveType +
                ", prizes=" + prizes +
                ", hit=" + hit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.ts_id);
        dest.writeInt(this.interactiveType);
        // Pairs with readList in the constructor. The field must stay between interactiveType and
        // hit on both sides.
        dest.writeList(this.prizes);
        dest.writeInt(this.hit);
    }

    public GiftInteractiveInfo() {
    }

    protected GiftInteractiveInfo(Parcel in) {
        this.sn = in.readString();
        this.ts_id = in.readString();
        this.interactiveType = in.readInt();
        this.prizes = new ArrayList<Integer>();
        in.readList(this.prizes, Integer.class.getClassLoader());
        this.hit = in.readInt();
    }

    public static final Parcelable.Creator<GiftInteractiveInfo> CREATOR = new Parcelable.Creator<GiftInteractiveInfo>() {
        @Override
        public GiftInteractiveInfo createFromParcel(Parcel source) {
            return new GiftInteractiveInfo(source);
        }

        @Override
        public GiftInteractiveInfo[] newArray(int size) {
            return new GiftInteractiveInfo[size];
        }
    };

    /**
     * Scalar fields are always put. A null sn or ts_id leaves that key out, because JSONObject.put
     * with a null value removes the mapping.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sn", sn);
        json.put("ts_id", ts_id);
        json.put("interactiveType", interactiveType);
        json.put("hit", hit);
        // The prizes key is written only for a non-empty list, so the receiver sees no key at all
        // for both null and empty lists.
        if (prizes != null && prizes.size() > 0){
            JSONArray prizesJSON = new JSONArray();
            for (Integer p : prizes){
                prizesJSON.put(p);
            }
            json.put("prizes", prizesJSON);
        }
        return json;
    }
}
