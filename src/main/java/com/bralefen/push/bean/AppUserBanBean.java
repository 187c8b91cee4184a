package com.bralefen.push.bean;

import android.os.Parcel;

/**
 * 用户被封禁的推送（type 262），派对房收到后退出
 */
public class AppUserBanBean extends BasePushMessage {

    public AppUserBanBean() {
    }

    protected AppUserBanBean(Parcel in) {
        super(in);
    }

    public static final Creator<AppUserBanBean> CREATOR = new Creator<AppUserBanBean>() {
        @Override
        public AppUserBanBean createFromParcel(Parcel source) {
            return new AppUserBanBean(source);
        }

        @Override
        public AppUserBanBean[] newArray(int size) {
            return new AppUserBanBean[size];
        }
    };
}
