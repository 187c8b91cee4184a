/*
 * Carries a game invite push. parse reads the invite id, an optional nested game, a page URL and a
 * toast text. The Parcel constructor restores them in the order writeToParcel writes them, after
 * the base class fields.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class BarGameMessage extends BasePushMessage {

    public String invite_game_id;
    public GameBean game;
    public String h5url;
    public String toast;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        invite_game_id = json.optString("invite_game_id");
        JSONObject gameObj = json.optJSONObject("game");
        // Without a "game" object the field is left as it was, which is null on a fresh message,
        // and the Parcel round trip keeps that null.
        if (gameObj != null) {
            game = new GameBean();
            game.parseJSON(gameObj);
        }
        h5url = json.optString("h5url");
        toast = json.optString("toast");
    }

    public BarGameMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invite_game_id);
        // GameBean goes in as a nested Parcelable and comes back through its own class loader.
        dest.writeParcelable(this.game, flags);
        dest.writeString(this.h5url);
        dest.writeString(this.toast);
    }

    protected BarGameMessage(Parcel in) {
        super(in);
        this.invite_game_id = in.readString();
        this.game = in.readParcelable(GameBean.class.getClassLoader());
        this.h5url = in.readString();
        this.toast = in.readString();
    }

    public static final Parcelable.Creator<BarGameMessage> CREATOR = new Parcelable.Creator<BarGameMessage>() {
        @Override
        public BarGameMessage createFromParcel(Parcel source) {
            return new BarGameMessage(source);
        }

        @Override
        public BarGameMessage[] newArray(int size) {
            return new BarGameMessage[size];
        }
    };
}
