/*
 * Data for one graffiti stamp: gift id, cached icon path, price, scaled icon size and centre
 * point. TuyaSurfaceView clones it for each stamp. It is parcelled field by field in a fixed
 * order, which the Parcel constructor reads back in the same order.
 */
package com.bralefen.detail.gift.model.tuya.draw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 涂鸦礼物需要的基本数据
 */
public class TuyaGiftModel implements Parcelable {
    /** 涂鸦礼物id */
    public String giftId;
    /** 涂鸦礼物图片地址 */
    public String giftIcon;
    /** 涂鸦礼物价格 */
    public long price;
    /** 图片宽度占手机横向像素的比例 */
    public int percentX;
    /** 图片高度占手机纵向像素的比例*/
    public int percentY;
    /** 图片宽度 */
    public int width;
    /** 图片高度 */
    public int height;
    /** 图片中心点x坐标 */
    public int x;
    /** 图片中心点y坐标 */
    public int y;

    public String gPGiftId;




    public TuyaGiftModel() {
    }

    @Override
    public TuyaGiftModel clone() {
        TuyaGiftModel model = new TuyaGiftModel();
        model.giftIcon = this.giftIcon;
        model.giftId = this.giftId;
        model.width = this.width;
        model.height = this.height;
        model.percentX = this.percentX;
        model.percentY = this.percentY;
        model.price = this.price;
        model.x = this.x;
        model.y = this.y;
        model.gPGiftId = this.gPGiftId;
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is giftId, giftIcon, price, percentX, percentY, width, height, x, y,
        // gPGiftId. TuyaGiftModel(Parcel) reads in exactly this order, so a field added to one
        // must go at the same position in the other.
        dest.writeString(this.giftId);
        dest.writeString(this.giftIcon);
        dest.writeLong(this.price);
        dest.writeInt(this.percentX);
        dest.writeInt(this.percentY);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeString(gPGiftId);
    }

    protected TuyaGiftModel(Parcel in) {
        this.giftId = in.readString();
        this.giftIcon = in.readString();
        this.price = in.readLong();
        this.percentX = in.readInt();
        this.percentY = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.x = in.readInt();
        this.y = in.readInt();
        this.gPGiftId = in.readString();
    }

    /**
     * Parcel readers use CREATOR to rebuild the model through the protected constructor.
     */
    public static final Creator<TuyaGiftModel> CREATOR = new Creator<TuyaGiftModel>() {
        @Override
        public TuyaGiftModel createFromParcel(Parcel source) {
            return new TuyaGiftModel(source);
        }

        @Override
        public TuyaGiftModel[] newArray(int size) {
            return new TuyaGiftModel[size];
        }
    };
}
