/*
 * Describes a replay collection: owner uid, item count, publish time and author. It is parsed from
 * JSON and parceled on top of the BaseFeed data, and new instances get type 8.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class ReplayCollectionInfo extends BaseFeed {
    public String uid;
    public int count;
    public String publishtime;
    public AuchorBean author;

    /**
     * Null input gives null. Missing uid or publishtime become "" and a missing count becomes 0.
     */
    public static ReplayCollectionInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        ReplayCollectionInfo collectionInfo = new ReplayCollectionInfo();
        collectionInfo.uid = json.optString("uid");
        collectionInfo.count = json.optInt("count");
        collectionInfo.publishtime = json.optString("publishtime");
        // Any exception from turning the author text into an AuchorBean is swallowed and leaves
        // author null, so the rest of the item is still returned.
        try {
            String authorStr = json.optString("author");
            collectionInfo.author = JSONUtils.fromJson(AuchorBean.class, authorStr);
        } catch (Exception e) {
        }
        return collectionInfo;
    }

    public ReplayCollectionInfo() {
        type = 8;
    }

    /**
     * type is assigned after super(in), so the value passed in wins over anything the base
     * constructor set.
     */
    public ReplayCollectionInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.uid = in.readString();
        this.count = in.readInt();
        this.publishtime = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeInt(this.count);
        dest.writeString(this.publishtime);
        dest.writeParcelable(this.author, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplayCollectionInfo> CREATOR = new Creator<ReplayCollectionInfo>() {
        @Override
        public ReplayCollectionInfo createFromParcel(Parcel source) {
            // Java evaluates source.readInt() before the constructor runs. One int is therefore
            // taken from the stream ahead of the BaseFeed data and becomes the type.
            return new ReplayCollectionInfo(source, source.readInt());
        }

        @Override
        public ReplayCollectionInfo[] newArray(int size) {
            return new ReplayCollectionInfo[size];
        }
    };
}
