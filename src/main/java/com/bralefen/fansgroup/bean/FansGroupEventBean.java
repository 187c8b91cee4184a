/*
 * Carries an event code and an optional ClubInfo, and can pass through a Parcel with the code
 * first and the club second.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FansGroupEventBean implements Parcelable {

    /**
     * Codes 1 to 4 for the type field; the constructor stores whatever int it is given without
     * checking it against this list.
     */
    public interface FansGroupEventType {
        int TYPE_LIVE_FOLLOW = 1;//跳转开播关注
        int TYPE_REFRESH_CLUB_INFO = 2;//战队内刷新战队信息
        int TYPE_JOIN_SUCCESS = 3;//入会成功后，通知上个页面刷新
        int TYPE_OPEN_MANAGE = 4;//跳转战队内管理页面，先执行tab跳转，然后在通知战队内刷新列表
    }

    public int type;
    public ClubInfo mClubInfo;

    public FansGroupEventBean(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.mClubInfo, flags);
    }

    protected FansGroupEventBean(Parcel in) {
        this.type = in.readInt();
        // mClubInfo may have been written as null, in which case readParcelable returns null here.
        this.mClubInfo = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    public static final Creator<FansGroupEventBean> CREATOR = new Creator<FansGroupEventBean>() {
        @Override
        public FansGroupEventBean createFromParcel(Parcel source) {
            return new FansGroupEventBean(source);
        }

        @Override
        public FansGroupEventBean[] newArray(int size) {
            return new FansGroupEventBean[size];
        }
    };

    /**
     * Returns this so calls chain, e.g. new
     * FansGroupEventBean(FansGroupEventType.TYPE_REFRESH_CLUB_INFO).setClubInfo(info).
     */
    public FansGroupEventBean setClubInfo(ClubInfo clubInfo) {
        mClubInfo = clubInfo;
        return this;
    }
}
