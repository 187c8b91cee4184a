/*
 * Model of one pack in the first-charge response: ids, texts, picture and draw strings, an expiry
 * value, and the gifts the pack contains. writeToParcel and the Parcel constructor go through the
 * fields in one fixed order after the BaseBean part. A change to one must be copied into the
 * other, or every later field is read from the wrong bytes.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class FirstChargePackBean extends BaseBean {
    public int pack_id;
    public String packname;
    public String pack_desc;
    public String pack_pic;
    public long draw_expire;
    public int activity_id;
    public int task_id;
    public String draw_url;
    /**
     * isFirstChargeValid requires Utils.isEmpty to be false for this list before any dialog is
     * built.
     */
    public ArrayList<FirstChargePackGiftBean> gift_list;

    @Override
    public String toString() {
        return "FirstChargePackBean{" +
                "pack_id=" + pack_id +
                ", packname='" + packname + '\'' +
                ", pack_desc='" + pack_desc + '\'' +
                ", pack_pic='" + pack_pic + '\'' +
                ", draw_expire=" + draw_expire +
                ", activity_id=" + activity_id +
                ", task_id=" + task_id +
                ", draw_url='" + draw_url + '\'' +
                ", gift_list=" + gift_list +
                '}';
    }

    public static final Parcelable.Creator<FirstChargePackBean> CREATOR = new Parcelable.Creator<FirstChargePackBean>() {
        @Override
        public FirstChargePackBean createFromParcel(Parcel source) {
            return new FirstChargePackBean(source);
        }

        @Override
        public FirstChargePackBean[] newArray(int size) {
            return new FirstChargePackBean[size];
        }
    };

    public FirstChargePackBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pack_id);
        dest.writeString(this.packname);
        dest.writeString(this.pack_desc);
        dest.writeString(this.pack_pic);
        dest.writeLong(this.draw_expire);
        dest.writeInt(this.activity_id);
        dest.writeInt(this.task_id);
        dest.writeString(this.draw_url);
        // writeTypedList stores the size and then each gift. A null list is written as -1, and
        // createTypedArrayList turns that back into null, not into an empty list.
        dest.writeTypedList(this.gift_list);
    }

    protected FirstChargePackBean(Parcel in) {
        super(in);
        this.pack_id = in.readInt();
        this.packname = in.readString();
        this.pack_desc = in.readString();
        this.pack_pic = in.readString();
        this.draw_expire = in.readLong();
        this.activity_id = in.readInt();
        this.task_id = in.readInt();
        this.draw_url = in.readString();
        // Each element is rebuilt through the gift class's CREATOR, so the gift's own read order
        // must match its write order.
        this.gift_list = in.createTypedArrayList(FirstChargePackGiftBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
