/*
 * Carries a type code and a number as an event, parcelled as two ints; the manager posts it with
 * TYPE_NUMBER and the list size.
 */
package com.bralefen.live.areacontroller;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaControllerStateBean implements Parcelable {

    /**
     * 通知和更新用户列表的实体
     * type=1的时候即添加， 2的时候是删除
     * type是0表示初始化更新的入口，number是表示服务器通知过来的总长
     */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_PLUS = 1;
    public static final int TYPE_REDUCE = 2;

    public int type;
    /**
     * For TYPE_NUMBER the manager fills this with the list size, or with 0 after a failure or an
     * empty list.
     */
    public int number;

    @Override
    public String toString() {
        return "AreaControllerStateBean{" +
                "type=" + type +
                ", number=" + number +
                '}';
    }

    public AreaControllerStateBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type and then number; the Parcel constructor reads them back in the same order,
        // so the two must change together.
        dest.writeInt(this.type);
        dest.writeInt(this.number);
    }

    protected AreaControllerStateBean(Parcel in) {
        this.type = in.readInt();
        this.number = in.readInt();
    }

    public static final Parcelable.Creator<AreaControllerStateBean> CREATOR = new Parcelable.Creator<AreaControllerStateBean>() {
        @Override
        public AreaControllerStateBean createFromParcel(Parcel in) {
            return new AreaControllerStateBean(in);
        }

        @Override
        public AreaControllerStateBean[] newArray(int size) {
            return new AreaControllerStateBean[size];
        }
    };

}
