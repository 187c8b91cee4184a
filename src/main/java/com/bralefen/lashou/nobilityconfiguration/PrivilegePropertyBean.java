/*
 * Holds one PropertyBean for each of nineteen noble privileges and can be written to and rebuilt
 * from an Android Parcel. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in exactly that order. Adding, removing or reordering a field
 * therefore means changing both together, or values shift into the wrong fields. Any field may be
 * null; it is then written and read back as a null parcelable.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 贵族权限配置---特权设置
 */

public class PrivilegePropertyBean implements Parcelable{
    public PropertyBean mounts;
    public PropertyBean medal;
    public PropertyBean border;
    public PropertyBean gift;
    public PropertyBean welcome;
    public PropertyBean experience_speed;
    public PropertyBean m_sequence;
    public PropertyBean gift_broadcast;
    public PropertyBean hide_record;
    public PropertyBean prominenty;
    public PropertyBean chat_skin;
    public PropertyBean font_color;
    public PropertyBean low_access;
    public PropertyBean rank_hide;
    public PropertyBean followings_hide;
    public PropertyBean vip_service;
    public PropertyBean prevent_kick;
    public PropertyBean noble_nameplate;
    public PropertyBean mystery_man;

    /**
     * Leaves every privilege null.
     */
    public PrivilegePropertyBean() {
    }
    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to each nested PropertyBean when it writes itself.
        dest.writeParcelable(this.mounts, flags);
        dest.writeParcelable(this.medal, flags);
        dest.writeParcelable(this.border, flags);
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.welcome, flags);
        dest.writeParcelable(this.experience_speed, flags);
        dest.writeParcelable(this.m_sequence, flags);
        dest.writeParcelable(this.gift_broadcast, flags);
        dest.writeParcelable(this.hide_record, flags);
        dest.writeParcelable(this.prominenty, flags);
        dest.writeParcelable(this.chat_skin, flags);
        dest.writeParcelable(this.font_color, flags);
        dest.writeParcelable(this.low_access, flags);
        dest.writeParcelable(this.rank_hide, flags);
        dest.writeParcelable(this.followings_hide, flags);
        dest.writeParcelable(this.vip_service, flags);
        dest.writeParcelable(this.prevent_kick, flags);
        dest.writeParcelable(this.noble_nameplate, flags);
        dest.writeParcelable(this.mystery_man, flags);
    }

    protected PrivilegePropertyBean(Parcel in) {
        // PropertyBean's class loader is passed so the nested beans' class can be resolved when
        // they are read back.
        this.mounts = in.readParcelable(PropertyBean.class.getClassLoader());
        this.medal = in.readParcelable(PropertyBean.class.getClassLoader());
        this.border = in.readParcelable(PropertyBean.class.getClassLoader());
        this.gift = in.readParcelable(PropertyBean.class.getClassLoader());
        this.welcome = in.readParcelable(PropertyBean.class.getClassLoader());
        this.experience_speed = in.readParcelable(PropertyBean.class.getClassLoader());
        this.m_sequence = in.readParcelable(PropertyBean.class.getClassLoader());
        this.gift_broadcast = in.readParcelable(PropertyBean.class.getClassLoader());
        this.hide_record = in.readParcelable(PropertyBean.class.getClassLoader());
        this.prominenty = in.readParcelable(PropertyBean.class.getClassLoader());
        this.chat_skin = in.readParcelable(PropertyBean.class.getClassLoader());
        this.font_color = in.readParcelable(PropertyBean.class.getClassLoader());
        this.low_access = in.readParcelable(PropertyBean.class.getClassLoader());
        this.rank_hide = in.readParcelable(PropertyBean.class.getClassLoader());
        this.followings_hide = in.readParcelable(PropertyBean.class.getClassLoader());
        this.vip_service = in.readParcelable(PropertyBean.class.getClassLoader());
        this.prevent_kick = in.readParcelable(PropertyBean.class.getClassLoader());
        this.noble_nameplate = in.readParcelable(PropertyBean.class.getClassLoader());
        this.mystery_man = in.readParcelable(PropertyBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<PrivilegePropertyBean> CREATOR = new Creator<PrivilegePropertyBean>() {
        @Override
        public PrivilegePropertyBean createFromParcel(Parcel source) {
            return createPrivilegeBean(source);
        }

        @Override
        public PrivilegePropertyBean[] newArray(int size) {
            return newPrivilegeArray(size);
        }

        public PrivilegePropertyBean createPrivilegeBean(Parcel in) {
            return new PrivilegePropertyBean(in);
        }

        public PrivilegePropertyBean[] newPrivilegeArray(int size) {
            // Returns an array whose slots all start as null.
            return new PrivilegePropertyBean[size];
        }
    };
}
