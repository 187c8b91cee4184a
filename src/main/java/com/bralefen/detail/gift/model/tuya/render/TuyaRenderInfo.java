/*
 * Parcelable pair of a parsed point list and a render script, each written as a nested Parcelable.
 */
package com.bralefen.detail.gift.model.tuya.render;

import android.os.Parcel;
import android.os.Parcelable;

public class TuyaRenderInfo implements Parcelable {


    public TuyaRenderPointList renderPointList;//点位

    public  TuyaRenderScriptBean renderScript;// 脚本

    @Override
    public String toString() {
        return "TuyaRenderInfo{" +
                "renderPointList=" + renderPointList +
                ", renderScript=" + renderScript +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading constructor: point list first, then script. Either
        // may be null and reads back as null.
        dest.writeParcelable(this.renderPointList, flags);
        dest.writeParcelable(this.renderScript, flags);
    }

    public TuyaRenderInfo() {
    }

    protected TuyaRenderInfo(Parcel in) {
        // Each read passes its own class's loader so the nested CREATOR can be found when
        // unparcelling.
        this.renderPointList = in.readParcelable(TuyaRenderPointList.class.getClassLoader());
        this.renderScript = in.readParcelable(TuyaRenderScriptBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<TuyaRenderInfo> CREATOR = new Parcelable.Creator<TuyaRenderInfo>() {
        @Override
        public TuyaRenderInfo createFromParcel(Parcel source) {
            return new TuyaRenderInfo(source);
        }

        @Override
        public TuyaRenderInfo[] newArray(int size) {
            return new TuyaRenderInfo[size];
        }
    };
}
