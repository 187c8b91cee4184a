/*
 * Describes one game entry, filled either from a JSON object by parseJSON or from a Parcel, and
 * written to a Parcel field by field. parseJSON maps the snake_case keys receive_content and
 * receive_footer to camelCase fields and reads every other key under the field's own name.
 * GameList parcels lists of these entries through CREATOR.
 */
package com.bralefen.bar.bean.game;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class GameBean extends BaseBean{
    public String gameid;
    public String icon;
    public String title;
    public int lock;
    public String locktext;
    public String content;
    public int status;
    public String footer;
    public String receiveContent;
    public String receiveFooter;

    /**
     * optString and optInt do not throw on a missing key: an absent key yields an empty string or
     * 0. So JSON lacking lock sets lock to 0 rather than keeping its previous value.
     */
    public void parseJSON(JSONObject json) {
        gameid = json.optString("gameid");
        icon = json.optString("icon");
        title = json.optString("title");
        lock = json.optInt("lock");
        locktext = json.optString("locktext");
        content = json.optString("content");
        status = json.optInt("status");
        footer = json.optString("footer");
        receiveContent = json.optString("receive_content");
        receiveFooter = json.optString("receive_footer");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes this class's own fields in the same order the Parcel constructor reads them.
        dest.writeString(this.gameid);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeInt(this.lock);
        dest.writeString(this.locktext);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeString(this.footer);
        dest.writeString(this.receiveContent);
        dest.writeString(this.receiveFooter);
    }

    public GameBean() {
    }

    protected GameBean(Parcel in) {
        this.gameid = in.readString();
        this.icon = in.readString();
        this.title = in.readString();
        this.lock = in.readInt();
        this.locktext = in.readString();
        this.content = in.readString();
        this.status = in.readInt();
        this.footer = in.readString();
        this.receiveContent = in.readString();
        this.receiveFooter = in.readString();
    }

    public static final Creator<GameBean> CREATOR = new Creator<GameBean>() {
        @Override
        public GameBean createFromParcel(Parcel source) {
            return new GameBean(source);
        }

        @Override
        public GameBean[] newArray(int size) {
            return new GameBean[size];
        }
    };
}
