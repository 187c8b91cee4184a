/*
 * Holds category data plus its UI selection state and can be sent in a Parcel. Only id, title,
 * config_key, selectedPosition and is_head are written, so prop, initPid, initTid and selectedProp
 * come back null after unparceling.
 */
package com.pelmevio.pretend;

import android.os.Parcel;
import android.os.Parcelable;

public class PretendCategoryBean implements Parcelable {

    public String id;
    public String title;
    public String config_key;
    public PropBean prop;
    public String initPid;
    public String initTid;

    // UI相关
    public int selectedPosition = -1; // 当前选中的列表项
    public PropBean selectedProp;
    public int is_head;

    public PretendCategoryBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected PretendCategoryBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        config_key = in.readString();
        selectedPosition = in.readInt();
        is_head = in.readInt();
    }

    public static final Creator<PretendCategoryBean> CREATOR = new Creator<PretendCategoryBean>() {
        @Override
        public PretendCategoryBean createFromParcel(Parcel in) {
            return new PretendCategoryBean(in);
        }

        @Override
        public PretendCategoryBean[] newArray(int size) {
            return new PretendCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(config_key);
        // selectedPosition is written with the other fields, so a restored category keeps its
        // selected item.
        dest.writeInt(selectedPosition);
        dest.writeInt(is_head);
    }

    /**
     * Performs the same reads as the constructor, to fill an existing instance from a parcel.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        config_key = in.readString();
        selectedPosition = in.readInt();
        is_head = in.readInt();
    }
}
