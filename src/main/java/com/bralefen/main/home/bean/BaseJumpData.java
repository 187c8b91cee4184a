package com.bralefen.main.home.bean;

import android.os.Parcel;

import com.bralefen.bean.CommonJumpData;

/**
 * Jump data as the server and pushes send it: a type plus its string parameters.
 */
public class BaseJumpData extends CommonJumpData {

    public BaseJumpData() {
    }

    public BaseJumpData(Parcel in) {
        super(in);
    }

    public static final Creator<BaseJumpData> CREATOR = new Creator<BaseJumpData>() {
        @Override
        public BaseJumpData createFromParcel(Parcel source) {
            return new BaseJumpData(source);
        }

        @Override
        public BaseJumpData[] newArray(int size) {
            return new BaseJumpData[size];
        }
    };
}
