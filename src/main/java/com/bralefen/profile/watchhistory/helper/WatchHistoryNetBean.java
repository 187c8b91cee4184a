/*
 * Bundles a user, that user's live play ids and the matching local history record into one list
 * entry that can travel in a Parcel.
 */
package com.bralefen.profile.watchhistory.helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;

public  class WatchHistoryNetBean implements Parcelable
{
    public AuchorBean user;



    /**
     * A non-empty list marks the user as live; the adapter plays the first id.
     */
    public ArrayList<String> living;

    public WatchHistoryBean watchHistoryBean;

    @Override
    public int describeContents() {
        return 0;
    }

    public WatchHistoryNetBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeStringList(this.living);
        dest.writeParcelable(this.watchHistoryBean, flags);
    }

    protected WatchHistoryNetBean(Parcel in) {
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.living = in.createStringArrayList();
        this.watchHistoryBean = in.readParcelable(WatchHistoryBean.class.getClassLoader());
    }

    public static final Creator<WatchHistoryNetBean> CREATOR = new Creator<WatchHistoryNetBean>() {
        @Override
        public WatchHistoryNetBean createFromParcel(Parcel source) {
            return new WatchHistoryNetBean(source);
        }

        @Override
        public WatchHistoryNetBean[] newArray(int size) {
            return new WatchHistoryNetBean[size];
        }
    };
}
