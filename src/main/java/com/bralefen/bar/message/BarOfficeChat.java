/*
 * Holds an official message whose text is shown without styling. buildBarChat picks this class for
 * type "system", and its single string follows the base fields in the Parcel.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import org.json.JSONObject;

public class BarOfficeChat extends BarBaseChat {

    /**
     * 官方消息
     */
    private String msg;

    /**
     * This only affects what is displayed if it is called before the first getChatText, because
     * that result is cached.
     */
    public void setMsg(String msg){
        this.msg = msg;
    }

    /**
     * ownid is ignored, so every viewer sees the same plain text, and changes to msg after the
     * first call are not reflected.
     */
    @Override
    public SpannableStringBuilder getChatText(String ownid) {
        if (mChatText == null) {
            mChatText = new SpannableStringBuilder(msg);
        }
        return mChatText;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        msg = json.optString("msg");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.msg);
    }

    public BarOfficeChat() {
    }

    public BarOfficeChat(String msg) {
        this.msg = msg;
    }

    protected BarOfficeChat(Parcel in) {
        super(in);
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<BarOfficeChat> CREATOR =
            new Parcelable.Creator<BarOfficeChat>() {
                @Override
                public BarOfficeChat createFromParcel(Parcel source) {
                    return new BarOfficeChat(source);
                }

                @Override
                public BarOfficeChat[] newArray(int size) {
                    return new BarOfficeChat[size];
                }
            };

}
