/*
 * Carries one bar entry as public fields (an id, a status, descriptive texts, a theme and a
 * poster) and parcels them after BaseBean's own part. writeToParcel and the Parcel constructor
 * handle the seven fields in the same order, and nothing but that shared order ties the two
 * together.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class BarList extends BaseBean {
    public String barid;
    public int status;
    public String open_desc;
    public String title;
    public String sub_title;
    public String theme;
    public String poster;

    public BarList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.barid);
        dest.writeInt(this.status);
        dest.writeString(this.open_desc);
        dest.writeString(this.title);
        dest.writeString(this.sub_title);
        dest.writeString(this.theme);
        dest.writeString(this.poster);
    }

    /**
     * super(in) must come first because writeToParcel writes BaseBean's part before barid; status
     * is the one int among the six strings.
     */
    protected BarList(Parcel in) {
        super(in);
        this.barid = in.readString();
        this.status = in.readInt();
        this.open_desc = in.readString();
        this.title = in.readString();
        this.sub_title = in.readString();
        this.theme = in.readString();
        this.poster = in.readString();
    }

    public static final Creator<BarList> CREATOR = new Creator<BarList>() {
        @Override
        public BarList createFromParcel(Parcel source) {
            return new BarList(source);
        }

        @Override
        public BarList[] newArray(int size) {
            return new BarList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
