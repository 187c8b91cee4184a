package com.bralefen.push.bean;

import android.os.Parcel;

/**
 * 奖励到账推送，按默认标题显示为通知
 */
public class RewardPushMessageBean extends BasePushMessage {

    public RewardPushMessageBean() {
    }

    protected RewardPushMessageBean(Parcel in) {
        super(in);
    }

    public static final Creator<RewardPushMessageBean> CREATOR = new Creator<RewardPushMessageBean>() {
        @Override
        public RewardPushMessageBean createFromParcel(Parcel source) {
            return new RewardPushMessageBean(source);
        }

        @Override
        public RewardPushMessageBean[] newArray(int size) {
            return new RewardPushMessageBean[size];
        }
    };
}
