package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Image body. The sender keeps the picked file (thumbnailUrl), its local copy and a tiny copy for
 * the list; after upload, remoteUrl is what is sent and what a receiver loads.
 */
public class ImageMessageBody extends MessageBody {
    private static final String KEY_REMOTE = "url";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_TINY_LOCAL = "tinyLocal";

    String remoteUrl;
    String thumbnailUrl;
    String localUrl;
    String tinyPath;
    String tinyLocalPath;

    public ImageMessageBody() {
    }

    public ImageMessageBody(File file) {
        this.thumbnailUrl = file.getAbsolutePath();
        this.localUrl = thumbnailUrl;
    }

    /** Reads the body from the json that toJson or toSendJson wrote. */
    public ImageMessageBody(String content) {
        try {
            JSONObject json = new JSONObject(content);
            remoteUrl = json.optString(KEY_REMOTE, null);
            thumbnailUrl = json.optString(KEY_THUMBNAIL, null);
            localUrl = json.optString(KEY_LOCAL, null);
            tinyLocalPath = json.optString(KEY_TINY_LOCAL, null);
        } catch (JSONException | NullPointerException e) {
            remoteUrl = content;
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REMOTE, remoteUrl);
            json.put(KEY_THUMBNAIL, thumbnailUrl);
            json.put(KEY_LOCAL, localUrl);
            json.put(KEY_TINY_LOCAL, tinyLocalPath);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /** Only the uploaded address goes to the other side. */
    public String toSendJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REMOTE, remoteUrl);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public String getRemoteUrl() { return remoteUrl; }
    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getTinyPath() { return tinyPath; }
    public void setTinyPath(String tinyPath) { this.tinyPath = tinyPath; }
    public String getTinyLocalPath() { return tinyLocalPath; }
    public void setTinyLocalPath(String tinyLocalPath) { this.tinyLocalPath = tinyLocalPath; }

    @Override
    public String toString() {
        return "img:" + toJson();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(localUrl);
        dest.writeString(tinyPath);
        dest.writeString(tinyLocalPath);
    }

    protected ImageMessageBody(Parcel in) {
        remoteUrl = in.readString();
        thumbnailUrl = in.readString();
        localUrl = in.readString();
        tinyPath = in.readString();
        tinyLocalPath = in.readString();
    }

    public static final Parcelable.Creator<ImageMessageBody> CREATOR = new Parcelable.Creator<ImageMessageBody>() {
        @Override
        public ImageMessageBody createFromParcel(Parcel source) {
            return new ImageMessageBody(source);
        }

        @Override
        public ImageMessageBody[] newArray(int size) {
            return new ImageMessageBody[size];
        }
    };
}
