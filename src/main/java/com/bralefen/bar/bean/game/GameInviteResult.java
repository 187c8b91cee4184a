/*
 * Parcelable bean carrying one invite_game_id string, written and read after the base-class data.
 * Both writeToParcel and the Parcel constructor must call super before touching the id.
 */
package com.bralefen.bar.bean.game;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class GameInviteResult extends BaseBean{
    public String invite_game_id;

    public GameInviteResult() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null id is written as a null string and reads back as null.
        dest.writeString(this.invite_game_id);
    }

    protected GameInviteResult(Parcel in) {
        super(in);
        this.invite_game_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameInviteResult> CREATOR = new Creator<GameInviteResult>() {
        @Override
        public GameInviteResult createFromParcel(Parcel source) {
            return new GameInviteResult(source);
        }

        @Override
        public GameInviteResult[] newArray(int size) {
            return new GameInviteResult[size];
        }
    };
}
