package com.bralefen.main.message.kefu;

import android.os.Parcel;
import android.os.Parcelable;

public class KefuBean implements Parcelable {

    public String chatid;
    public String title;
    public Integer imageResouce;
    public int position = 0;

    public KefuBean() {

    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected KefuBean(Parcel in) {
        chatid = in.readString();
        title = in.readString();
        imageResouce = (Integer) in.readValue(Integer.class.getClassLoader());
        position = in.readInt();
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(chatid);
        out.writeString(title);
        // writeValue keeps a null imageResouce as null after unparceling.
        out.writeValue(imageResouce);
        out.writeInt(position);
    }

    public static final android.os.Parcelable.Creator<KefuBean> CREATOR = new android.os.Parcelable.Creator<KefuBean>() {

        @Override
        public KefuBean createFromParcel(Parcel in) {
            return new KefuBean(in);
        }

        @Override
        public KefuBean[] newArray(int size) {
            return new KefuBean[size];
        }

    };
}
