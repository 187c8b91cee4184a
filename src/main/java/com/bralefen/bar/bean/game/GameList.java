/*
 * Holds a list of GameBean entries, parceled as base data followed by a typed list that is rebuilt
 * with GameBean.CREATOR. hasData reports whether any entries exist.
 */
package com.bralefen.bar.bean.game;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GameList extends BaseBean{
    public List<GameBean> res;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.res);
    }

    public GameList() {
    }

    protected GameList(Parcel in) {
        super(in);
        this.res = in.createTypedArrayList(GameBean.CREATOR);
    }

    public static final Creator<GameList> CREATOR = new Creator<GameList>() {
        @Override
        public GameList createFromParcel(Parcel source) {
            return new GameList(source);
        }

        @Override
        public GameList[] newArray(int size) {
            return new GameList[size];
        }
    };

    /**
     * False for both a null list and an empty one; a list with one entry gives true.
     */
    public boolean hasData(){
        return res != null && res.size() >0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
