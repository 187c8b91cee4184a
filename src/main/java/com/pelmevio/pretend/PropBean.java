/*
 * Holds one prop item as parsed from the server, with its ids, price and discount texts, expiry
 * fields, icon URLs and status. It can be sent in a Parcel and can serve as a row in a multi-type
 * list through getItemType. Writing and reading in a Parcel depend on one fixed field order, which
 * writeToParcel, readFromParcel and the Parcel constructor each repeat.
 */
package com.pelmevio.pretend;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PropBean implements Parcelable, MultiItemEntity {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_EMPTY = 3;

    /**
     * Defaults to a normal list row. TYPE_TITLE and TYPE_EMPTY mark header and placeholder rows
     * for the multi-type list adapter.
     */
    public int itemType = TYPE_LIST;
    public String tab_title;
    public String id;
    public String tid;
    public String did;
    public String pid;
    public String desc;
    public int is_sell;
    public long price;

    public String expire_day;
    public String expiry_date;

    public String discount;

    public String price_desc;
    public String discount_desc;

    public String list_icon;
    public String preview_icon;
    public String preview_icon_big_range;
    public int status;
    public String title;

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is not the declaration order. For example, title goes after discount and
        // desc after status. Both readers must repeat this exact sequence, or every later field
        // would be read into the wrong slot.
        dest.writeInt(this.itemType);
        dest.writeString(this.tab_title);
        dest.writeString(this.id);
        dest.writeString(this.tid);
        dest.writeString(this.did);
        dest.writeString(this.pid);
        dest.writeInt(this.is_sell);
        dest.writeLong(this.price);
        dest.writeString(this.expire_day);
        dest.writeString(this.expiry_date);
        dest.writeString(this.discount);
        dest.writeString(this.title);
        dest.writeString(this.list_icon);
        dest.writeString(this.preview_icon);
        dest.writeString(this.preview_icon_big_range);
        dest.writeInt(this.status);
        dest.writeString(this.desc);
        dest.writeString(this.price_desc);
        dest.writeString(this.discount_desc);
    }

    /**
     * Fills an existing instance from a Parcel in the same order that writeToParcel uses. It
     * mirrors the Parcel constructor, so a field added to one must also be added to the other and
     * to writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.itemType = source.readInt();
        this.tab_title = source.readString();
        this.id = source.readString();
        this.tid = source.readString();
        this.did = source.readString();
        this.pid = source.readString();
        this.is_sell = source.readInt();
        this.price = source.readLong();
        this.expire_day = source.readString();
        this.expiry_date = source.readString();
        this.discount = source.readString();
        this.title = source.readString();
        this.list_icon = source.readString();
        this.preview_icon = source.readString();
        this.preview_icon_big_range = source.readString();
        this.status = source.readInt();
        this.desc = source.readString();
        this.price_desc = source.readString();
        this.discount_desc = source.readString();
    }

    public PropBean() {
    }

    protected PropBean(Parcel in) {
        this.itemType = in.readInt();
        this.tab_title = in.readString();
        this.id = in.readString();
        this.tid = in.readString();
        this.did = in.readString();
        this.pid = in.readString();
        this.is_sell = in.readInt();
        this.price = in.readLong();
        this.expire_day = in.readString();
        this.expiry_date = in.readString();
        this.discount = in.readString();
        this.title = in.readString();
        this.list_icon = in.readString();
        this.preview_icon = in.readString();
        this.preview_icon_big_range = in.readString();
        this.status = in.readInt();
        this.desc = in.readString();
        this.price_desc = in.readString();
        this.discount_desc = in.readString();
    }

    /**
     * The Parcelable contract needs this field to rebuild PropBean instances and typed arrays from
     * a Parcel. It delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PropBean> CREATOR = new Parcelable.Creator<PropBean>() {
        @Override
        public PropBean createFromParcel(Parcel source) {
            return new PropBean(source);
        }

        @Override
        public PropBean[] newArray(int size) {
            return new PropBean[size];
        }
    };
}
