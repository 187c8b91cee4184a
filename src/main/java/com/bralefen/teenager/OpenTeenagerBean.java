/*
 * Carries a time length and a start/end time pair as a Parcelable; TeenagerMainAct receives it
 * from an intent extra, an EventBus event or a Gson-parsed server reply.
 */
package com.bralefen.teenager;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class OpenTeenagerBean extends BaseBean implements Parcelable{
    int avl_time_len;
    String fbd_start_time;
    String fbd_end_time;

    public int getAvl_time_len() {
        return avl_time_len;
    }

    public void setAvl_time_len(int avl_time_len) {
        this.avl_time_len = avl_time_len;
    }

    public String getFbd_start_time() {
        return fbd_start_time;
    }

    public void setFbd_start_time(String fbd_start_time) {
        this.fbd_start_time = fbd_start_time;
    }

    public String getFbd_end_time() {
        return fbd_end_time;
    }

    public void setFbd_end_time(String fbd_end_time) {
        this.fbd_end_time = fbd_end_time;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: an int, then two strings.
     * Changing one order without the other assigns values to the wrong fields.
     */
    protected OpenTeenagerBean(android.os.Parcel in) {
        avl_time_len = in.readInt();
        fbd_start_time = in.readString();
        fbd_end_time = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(avl_time_len);
        dest.writeString(fbd_start_time);
        dest.writeString(fbd_end_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray delegate to the two helper methods, which build the object
     * from a parcel and allocate an array of the requested size.
     */
    public static final Creator<OpenTeenagerBean> CREATOR = new Creator<OpenTeenagerBean>() {
        @Override
        public OpenTeenagerBean[] newArray(int size) {
            return newTypedArray(size);
        }

        @Override
        public OpenTeenagerBean createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public OpenTeenagerBean readFromParcel(Parcel in) {
            return new OpenTeenagerBean(in);
        }

        public OpenTeenagerBean[] newTypedArray(int size) {
            return new OpenTeenagerBean[size];
        }
    };
}
