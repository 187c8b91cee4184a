/*
 * Holds an unrecognised message's raw content and a binary file path, and converts them between
 * three forms: an Android Parcel, a JSON string with the keys "content" and "bin_path", and direct
 * construction from the two values.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UnknownMessageBody extends MessageBody {

    @Override
    public int describeContents() {
        return 0;
    }

    String content;
    String contentBinFilePath;

    /**
     * Reads the fields in the same order that writeToParcel writes them. Swapping either side
     * would mix up content and path.
     */
    public UnknownMessageBody(Parcel in) {
        content = in.readString();
        contentBinFilePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(contentBinFilePath);
    }

    public static final Parcelable.Creator<UnknownMessageBody> CREATOR = new Parcelable.Creator<UnknownMessageBody>() {
        public UnknownMessageBody createFromParcel(Parcel source) {
            return new UnknownMessageBody(source);
        }

        public UnknownMessageBody[] newArray(int size) {
            return new UnknownMessageBody[size];
        }
    };

    public UnknownMessageBody(String content, String contentBinFilePath) {
        this.content = content;
        this.contentBinFilePath = contentBinFilePath;
    }

    /**
     * Parse errors are swallowed and both fields stay null. Keys that are absent from valid JSON
     * become empty strings through optString.
     */
    public UnknownMessageBody(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            this.content = jsonObj.optString("content");
            this.contentBinFilePath = jsonObj.optString("bin_path");
        } catch (Throwable e) {
        }
    }


    /**
     * Returns null if building the JSON throws. JSONObject.put drops the key when the value is
     * null, so a null field reads back as an empty string.
     */
    public String toJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("bin_path", contentBinFilePath);
            jsonObj.put("content", content);
            return jsonObj.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
