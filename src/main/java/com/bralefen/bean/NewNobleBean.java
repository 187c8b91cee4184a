/*
 * Holds a user's noble status (ids, status, title) and a map of PrivilegeBean entries keyed by
 * string. The four strings go into the Parcel directly, but the whole map goes through
 * writeSerializable, so its entries are Java-serialized rather than parceled. readFromParcel
 * refills an existing object and the Parcel constructor builds a new one; both read the same
 * sequence that writeToParcel writes.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class NewNobleBean implements Parcelable, Serializable {

    public String uid;
    public String nobleman_id;
    public String status;
    public String title;
    public HashMap<String, PrivilegeBean> my_privilege;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nobleman_id);
        dest.writeString(this.status);
        dest.writeString(this.title);
        // Java serialization of the map works because HashMap, String and PrivilegeBean are all
        // Serializable; a null map is written as null and read back as null.
        dest.writeSerializable(this.my_privilege);
    }

    /**
     * Overwrites every field of this object in the writeToParcel order, so it must be called at
     * the position where a NewNobleBean was written.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.nobleman_id = source.readString();
        this.status = source.readString();
        this.title = source.readString();
        // The cast to HashMap is checked at runtime, but its type arguments are not: a map holding
        // other value types only fails when an entry is used as a PrivilegeBean.
        this.my_privilege = (HashMap<String, PrivilegeBean>) source.readSerializable();
    }

    public NewNobleBean() {
    }

    protected NewNobleBean(Parcel in) {
        this.uid = in.readString();
        this.nobleman_id = in.readString();
        this.status = in.readString();
        this.title = in.readString();
        this.my_privilege = (HashMap<String, PrivilegeBean>) in.readSerializable();
    }

    public static final Parcelable.Creator<NewNobleBean> CREATOR = new Parcelable.Creator<NewNobleBean>() {
        @Override
        public NewNobleBean createFromParcel(Parcel source) {
            return new NewNobleBean(source);
        }

        @Override
        public NewNobleBean[] newArray(int size) {
            return new NewNobleBean[size];
        }
    };


    /**
     * One privilege entry: type, relation id, title, icon and a free_count. The Parcel order is
     * four strings then free_count, shared by writeToParcel, readFromParcel and the Parcel
     * constructor. Inside NewNobleBean's map it travels by Java serialization, so these Parcelable
     * methods matter when a PrivilegeBean is parceled by itself.
     */
    public static class PrivilegeBean implements Parcelable,Serializable {

        public String type;
        public String relation_id;
        public String title;
        public String icon;
        public int free_count;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.relation_id);
            dest.writeString(this.title);
            dest.writeString(this.icon);
            dest.writeInt(this.free_count);
        }

        public void readFromParcel(Parcel source) {
            this.type = source.readString();
            this.relation_id = source.readString();
            this.title = source.readString();
            this.icon = source.readString();
            this.free_count = source.readInt();
        }

        public PrivilegeBean() {
        }

        protected PrivilegeBean(Parcel in) {
            this.type = in.readString();
            this.relation_id = in.readString();
            this.title = in.readString();
            this.icon = in.readString();
            this.free_count = in.readInt();
        }

        public static final Parcelable.Creator<PrivilegeBean> CREATOR = new Parcelable.Creator<PrivilegeBean>() {
            @Override
            public PrivilegeBean createFromParcel(Parcel source) {
                return new PrivilegeBean(source);
            }

            @Override
            public PrivilegeBean[] newArray(int size) {
                return new PrivilegeBean[size];
            }
        };
    }
}
