/*
 * One page of search results: a total as text, a page count, the Result list and the search key.
 * Parcelling adds total, pages and the results after BaseBean's fields. The key is not written, so
 * it is null after unparcelling.
 */
package com.bralefen.music.bean.search;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicSearchBean extends BaseBean implements Serializable {

    public String total;
    public int pages;
    public List<Result> result = new ArrayList<Result>();
    public String key;

    public MusicSearchBean() {
    }

    protected MusicSearchBean(Parcel in) {
        super(in);
        total = in.readString();
        pages = in.readInt();
        // Replaces the preset empty list with one rebuilt through Result.CREATOR; writeTypedList
        // in writeToParcel must stay in step with this.
        result = in.createTypedArrayList(Result.CREATOR);
    }

    public static final Creator<MusicSearchBean> CREATOR = new Creator<MusicSearchBean>() {
        @Override
        public MusicSearchBean createFromParcel(Parcel in) {
            return new MusicSearchBean(in);
        }

        @Override
        public MusicSearchBean[] newArray(int size) {
            return new MusicSearchBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(total);
        parcel.writeInt(pages);
        parcel.writeTypedList(result);
    }
}
