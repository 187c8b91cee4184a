/*
 * Text message body that also carries a click count, starting at 0. The count is parcelled after
 * the parent's fields, and both the parcel constructor and writeToParcel follow that same order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 爆发消息
 *
 */
public class BurstMessageBody extends TextMessageBody implements Parcelable{

    private int mClickCount = 0;

    public static final Creator<BurstMessageBody> CREATOR = new Creator<BurstMessageBody>() {
        public BurstMessageBody createFromParcel(Parcel source) {
            return new BurstMessageBody(source);
        }

        public BurstMessageBody[] newArray(int size) {
            return new BurstMessageBody[size];
        }
    };


    protected BurstMessageBody(Parcel source) {

        super(source);
        this.mClickCount = source.readInt();
    }

    public BurstMessageBody(String appInfo) {

        super(appInfo);
    }


    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeInt(this.mClickCount);
    }

    public void setClickCount(int clickCount){

        this.mClickCount = clickCount;
    }

    public int getClickCount(){

        return this.mClickCount;
    }
}
