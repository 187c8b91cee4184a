/*
 * Carries a ladder PK badge level parsed from a JSON string at construction and moved between
 * components as a Parcel after the BaseChat part.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatH5PKUpdate extends BaseChat {

    public PKCompetitionLevel mPkCompetitionLevel;

    @Override
    public boolean parseExtends(int type, JSONObject msgObject) {
        return (mPkCompetitionLevel == null);
    }

    /**
     * Expects {"ladderPK":{"userBadge":{...}}}. Null or empty input leaves the level null. A
     * missing ladderPK or userBadge also leaves the level null.
     */
    public ChatH5PKUpdate(String msgObject) {
        try {
            // Malformed JSON makes the JSONObject constructor throw JSONException, which is caught
            // and printed, leaving the level null.
            if (msgObject != null && !TextUtils.isEmpty(msgObject)) {
                JSONObject obg = new JSONObject(msgObject);
                JSONObject object = obg.optJSONObject("ladderPK");
                // Chains the two lookups so a missing object at either step yields null without
                // throwing.
                object = object == null ? null : object.optJSONObject("userBadge");
                mPkCompetitionLevel = object == null ? null : JSONUtils.fromJson(PKCompetitionLevel.class, object.toString());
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
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mPkCompetitionLevel, flags);
    }

    /**
     * Reads the BaseChat part, then the level, matching writeToParcel's order.
     */
    protected ChatH5PKUpdate(Parcel in) {
        super(in);
        this.mPkCompetitionLevel = in.readParcelable(PKCompetitionLevel.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatH5PKUpdate> CREATOR = new Parcelable.Creator<ChatH5PKUpdate>() {
        @Override
        public ChatH5PKUpdate createFromParcel(Parcel source) {
            return new ChatH5PKUpdate(source);
        }

        @Override
        public ChatH5PKUpdate[] newArray(int size) {
            return new ChatH5PKUpdate[size];
        }
    };
}
