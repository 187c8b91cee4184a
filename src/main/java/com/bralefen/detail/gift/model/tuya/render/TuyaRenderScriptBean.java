/*
 * Parcelable playback script for a doodle: the point beans to draw, a display time and ratio, four
 * vertical bounds, and the density and pixel size of a screen. Every field is public and parcelled
 * by position without tags. writeToParcel and the reading constructor therefore share one fixed
 * order: doodles, then seven floats, then two ints.
 */
package com.bralefen.detail.gift.model.tuya.render;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TuyaRenderScriptBean implements Parcelable {
    /**
     * Uses the same bean type that TuyaDataManager builds, so its Parcelable CREATOR serves both.
     */
    public List<TuyaRenderPointBean> doodles; // 涂抹的点位

    public float displayTime;  // 显示时长
    public float displayRatio; // 显示比例

    public float displayStartY;
    public float displayEndY;
    public float displayStartLY;
    public float displayEndLY;

    /**
     * These types are tied to the parcel calls. Changing one here means changing both its
     * writeFloat or writeInt call and the matching read.
     */
    public float screen_desity; // 手机密度
    public int screen_width; // 手机宽
    public int screen_height; // 手机高

    @Override
    public String toString() {
        return "TuyaRenderScriptBean{" +
                "doodles=" + doodles +
                ", displayTime=" + displayTime +
                ", displayRatio=" + displayRatio +
                ", displayStartY=" + displayStartY +
                ", displayEndY=" + displayEndY +
                ", displayStartLY=" + displayStartLY +
                ", displayEndLY=" + displayEndLY +
                ", screen_desity=" + screen_desity +
                ", screen_width=" + screen_width +
                ", screen_height=" + screen_height +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inserting or reordering a field here without the same change in the reading constructor
        // shifts every later value. For example, swapping two float writes swaps displayStartY and
        // displayEndY on the reading side with no error.
        dest.writeTypedList(this.doodles);
        dest.writeFloat(this.displayTime);
        dest.writeFloat(this.displayRatio);
        dest.writeFloat(this.displayStartY);
        dest.writeFloat(this.displayEndY);
        dest.writeFloat(this.displayStartLY);
        dest.writeFloat(this.displayEndLY);
        dest.writeFloat(this.screen_desity);
        dest.writeInt(this.screen_width);
        dest.writeInt(this.screen_height);
    }

    public TuyaRenderScriptBean() {
    }

    protected TuyaRenderScriptBean(Parcel in) {
        this.doodles = in.createTypedArrayList(TuyaRenderPointBean.CREATOR);
        this.displayTime = in.readFloat();
        this.displayRatio = in.readFloat();
        this.displayStartY = in.readFloat();
        this.displayEndY = in.readFloat();
        this.displayStartLY = in.readFloat();
        this.displayEndLY = in.readFloat();
        this.screen_desity = in.readFloat();
        this.screen_width = in.readInt();
        this.screen_height = in.readInt();
    }

    public static final Parcelable.Creator<TuyaRenderScriptBean> CREATOR = new Parcelable.Creator<TuyaRenderScriptBean>() {
        @Override
        public TuyaRenderScriptBean createFromParcel(Parcel source) {
            return new TuyaRenderScriptBean(source);
        }

        @Override
        public TuyaRenderScriptBean[] newArray(int size) {
            return new TuyaRenderScriptBean[size];
        }
    };
}
