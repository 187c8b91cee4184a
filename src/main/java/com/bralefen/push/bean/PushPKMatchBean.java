/*
 * Carries a match push that pairs one host's author, live id and sn with a matched user's id, live
 * id and sn, plus an invite id. parse reads them from JSON after the base fields, and the Parcel
 * methods move them between components.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushPKMatchBean extends BasePushMessage {
    public String author;
    public String liveid;
    public String sn;
    public String match_user;
    public String match_liveid;
    public String match_sn;
    public String inviteid;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Every key is read with optString, so a missing one becomes an empty string rather than
        // null.
        author = json.optString("author");
        liveid = json.optString("liveid");
        sn = json.optString("sn");
        match_liveid = json.optString("match_liveid");
        match_user = json.optString("match_user");
        match_sn = json.optString("match_sn");
        inviteid = json.optString("inviteid");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        // The parcel order puts match_user before match_liveid, unlike parse; only the write and
        // read orders have to agree.
        dest.writeString(this.match_user);
        dest.writeString(this.match_liveid);
        dest.writeString(this.match_sn);
        dest.writeString(this.inviteid);
    }

    public PushPKMatchBean() {
    }

    protected PushPKMatchBean(Parcel in) {
        super(in);
        this.author = in.readString();
        this.liveid = in.readString();
        this.sn = in.readString();
        // Reads the seven strings in writeToParcel's order right after the base fields restored by
        // super(in).
        this.match_user = in.readString();
        this.match_liveid = in.readString();
        this.match_sn = in.readString();
        this.inviteid = in.readString();
    }

    public static final Parcelable.Creator<PushPKMatchBean> CREATOR = new Parcelable.Creator<PushPKMatchBean>() {
        @Override
        public PushPKMatchBean createFromParcel(Parcel source) {
            return new PushPKMatchBean(source);
        }

        @Override
        public PushPKMatchBean[] newArray(int size) {
            return new PushPKMatchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
