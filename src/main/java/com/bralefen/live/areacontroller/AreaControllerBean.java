/*
 * Holds one administrator entry as a Parcelable with auchor, admin, type and addtime fields, where
 * type separates honor administrators from normal ones. writeToParcel and the Parcel constructor
 * both handle the superclass fields first and then these four fields in the same order.
 */
package com.bralefen.live.areacontroller;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AreaControllerBean extends BaseBean {

    //1 荣耀管理员，0普通管理员
    public static final int TYPE_HONOR = 1;
    public static final int TYPE_NORMAL = 0;

    public String auchor;
    public String admin;
    public int type;
    public String addtime;


    /**
     * True only for type 0; any type other than 0 or 1 makes both this check and
     * isHonorAreaController false.
     */
    public boolean isCommonAreaController() {
        return type == TYPE_NORMAL;
    }

    public boolean isHonorAreaController() {
        return type == TYPE_HONOR;
    }

    @Override
    public String toString() {
        return "AreaControllerBean{" +
                "auchor='" + auchor + '\'' +
                ", admin='" + admin + '\'' +
                ", type=" + type +
                ", addtime='" + addtime + '\'' +
                '}';
    }

    public AreaControllerBean() {
    }

    public static final Parcelable.Creator<AreaControllerBean> CREATOR = new Parcelable.Creator<AreaControllerBean>() {
        @Override
        public AreaControllerBean createFromParcel(Parcel in) {
            return new AreaControllerBean(in);
        }

        @Override
        public AreaControllerBean[] newArray(int size) {
            return new AreaControllerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor, or values land in the wrong fields
     * on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.auchor);
        dest.writeString(this.admin);
        dest.writeInt(this.type);
        dest.writeString(this.addtime);
    }

    protected AreaControllerBean(Parcel in) {
        super(in);
        this.auchor = in.readString();
        this.admin = in.readString();
        this.type = in.readInt();
        this.addtime = in.readString();
    }
}
