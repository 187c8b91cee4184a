/*
 * Holds one backpack card's display data (an id, image strings, name, description and expiry
 * lines) and carries it across Android Parcels. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, and CREATOR connects that constructor to the Parcelable
 * machinery. The getters and setters expose the fields to the rest of the code.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BackPackCardInfo extends BaseBean {

    private String item_id;
    private String icon;
    private String pic;
    private String name;
    private String desc_text;
    private List<String> expire_info;

    /**
     * Rebuilds an instance from a Parcel. Each read must sit at the same position as its write in
     * writeToParcel, so a new field has to be added at the same spot in both methods.
     */
    protected BackPackCardInfo(Parcel in) {
        item_id = in.readString();
        icon = in.readString();
        pic = in.readString();
        name = in.readString();
        desc_text = in.readString();
        // createStringArrayList pairs with writeStringList below, and a list written as null comes
        // back as null.
        expire_info = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(icon);
        dest.writeString(pic);
        dest.writeString(name);
        dest.writeString(desc_text);
        dest.writeStringList(expire_info);
    }

    public static final Creator<BackPackCardInfo> CREATOR = new Creator<BackPackCardInfo>() {
        @Override
        public BackPackCardInfo createFromParcel(Parcel in) {
            return new BackPackCardInfo(in);
        }

        @Override
        public BackPackCardInfo[] newArray(int size) {
            return new BackPackCardInfo[size];
        }
    };

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc_text() {
        return desc_text;
    }

    public void setDesc_text(String desc_text) {
        this.desc_text = desc_text;
    }

    public List<String> getExpire_info() {
        return expire_info;
    }

    public void setExpire_info(List<String> expire_info) {
        this.expire_info = expire_info;
    }
}
