/*
 * Holds the two song-request desk switches, builds them from a JSON object with defaults, and
 * passes them between Android components as a Parcelable.
 */
package com.bralefen.kmusic.bean.control;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 点歌台的配置信息
 */
public class Setting implements Parcelable{

    //点歌功能
    public int switch_allow = 1;
    //排行榜
    public int show_rank_list = 0;

    /**
     * Returns null for a null object; a missing key falls back to the field defaults, so an empty
     * object gives switch_allow 1 and show_rank_list 0.
     */
    public static Setting fromJSON(JSONObject json){
        if(json == null){
            return null;
        }
        Setting setting = new Setting();
        setting.switch_allow = json.optInt("switch_allow",1);
        setting.show_rank_list = json.optInt("show_rank_list",0);
        return setting;
    }


    public Setting(){

    }

    /**
     * Used only by CREATOR; it must read the ints in the order writeToParcel wrote them.
     */
    protected Setting(Parcel in) {
        switch_allow = in.readInt();
        show_rank_list = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // switch_allow and show_rank_list are written here, in the order createFromParcel reads them.
        dest.writeInt(switch_allow);
        dest.writeInt(show_rank_list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Setting> CREATOR = new Creator<Setting>() {

        @Override
        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

}
