/*
 * Carries a secret question sync push. parse reads the question, answer, top flag, owner and a
 * secret count object. writeToParcel and the Parcel constructor move the same five fields in one
 * fixed order after the base fields.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class BarSecretSyncMessage extends BasePushMessage {

    public String question;
    public String answer;
    public String top; // 是否置顶
    public String owner;
    public UserInfo.SecretNum secret;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        question = json.optString("question");
        answer = json.optString("answer");
        top = json.optString("top");
        owner = json.optString("owner");
        // optString yields the nested object as JSON text, or an empty string when the key is
        // absent. That text is then decoded into SecretNum by JSONUtils.
        String secretJson = json.optString("secret");

        if (secretJson!=null) {
           secret = JSONUtils.fromJson(UserInfo.SecretNum.class, secretJson);
        }
    }

    /**
     * True only for the exact string "1"; "0", "true", an empty string or null all give false.
     */
    public boolean isTop() {
        return TextUtils.equals(top, "1");
    }

    public BarSecretSyncMessage() {
    }

    @Override
    public String toString() {
        return "BarSecretSyncMessage{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", top='" + top + '\'' +
                ", owner='" + owner + '\'' +
                ", secret=" + secret +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.question);
        dest.writeString(this.answer);
        dest.writeString(this.top);
        dest.writeString(this.owner);
        // secret is a nested Parcelable and is read back with the SecretNum class loader.
        dest.writeParcelable(this.secret, flags);
    }

    protected BarSecretSyncMessage(Parcel in) {
        super(in);
        this.question = in.readString();
        this.answer = in.readString();
        this.top = in.readString();
        this.owner = in.readString();
        this.secret = in.readParcelable(UserInfo.SecretNum.class.getClassLoader());
    }

    public static final Parcelable.Creator<BarSecretSyncMessage> CREATOR = new Parcelable.Creator<BarSecretSyncMessage>() {
        @Override
        public BarSecretSyncMessage createFromParcel(Parcel source) {
            return new BarSecretSyncMessage(source);
        }

        @Override
        public BarSecretSyncMessage[] newArray(int size) {
            return new BarSecretSyncMessage[size];
        }
    };
}
