/*
 * Describes a fan club event: a type code from FansGroupEventType and, optionally, the club it
 * concerns. setClubInfo returns this, so a caller can chain new
 * FansGroupEventBean(type).setClubInfo(club).
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class FansGroupEventBean implements Parcelable {

    //粉丝团事件类型
    public interface FansGroupEventType {
        /**
         * Codes 1 to 4 for join, renew, upgrade and quit; the constructor stores any int without
         * checking it against them.
         */
        int TYPE_JOIN = 1, TYPE_RENEW = 2, TYPE_UPGRADE = 3, TYPE_QUIT = 4;
    }

    public int type;
    public ClubInfo mClubInfo;
    public FansGroupEventBean(int type){
        this.type = type;
    }

    /**
     * Returns the same instance so the call can follow the constructor in one expression.
     */
    public FansGroupEventBean setClubInfo(ClubInfo clubInfo){
        mClubInfo = clubInfo;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written first and read first; mClubInfo may be null.
        dest.writeInt(this.type);
        dest.writeParcelable(this.mClubInfo, flags);
    }

    protected FansGroupEventBean(Parcel in) {
        this.type = in.readInt();
        this.mClubInfo = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<FansGroupEventBean> CREATOR = new Parcelable.Creator<FansGroupEventBean>() {
        @Override
        public FansGroupEventBean createFromParcel(Parcel source) {
            return new FansGroupEventBean(source);
        }

        @Override
        public FansGroupEventBean[] newArray(int size) {
            return new FansGroupEventBean[size];
        }
    };
}
