/*
 * Holds the server response envelope for a parsed result and passes it through a Parcel. The
 * accessors return 0 or "" when no envelope has been stored. Subclasses call super first, so the
 * envelope comes before their own fields in a parcel.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bundle空间存储
 */
public abstract class BaseStoreData implements Parcelable, IStoreData {

    public ServerData mServerData;

    public BaseStoreData() {
    }

    @Override
    public void storeData(ServerData data) {
        mServerData = data;
    }

    protected BaseStoreData(Parcel in) {
        mServerData = in.readParcelable(ServerData.class.getClassLoader());
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mServerData, flags);
    }


    /**
     * Each accessor falls back to a default (0 or "") when storeData has not been called, so
     * callers need no null check.
     */
    public int errno() {
        if (mServerData != null) {
            return mServerData.errno;
        }
        return 0;
    }

    public String errmsg() {
        if (mServerData != null) {
            return mServerData.errmsg;
        }
        return "";
    }

    public long time() {
        if (mServerData != null) {
            return mServerData.time;
        }
        return 0;
    }

    public String data() {
       if (mServerData != null) {
           return mServerData.data;
       }
       return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
