package com.bralefen.main.media.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.MediaBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * One picked or shown media item: an image, a video or a voice clip, on this device or on the
 * server. mimeType is "video" or "voice" for those; anything else is an image.
 */
public class LocalMediaData implements Parcelable {

    /**
     * Images with a side over this are decoded in tiles rather than as one bitmap.
     */
    private static final int LARGE_IMAGE_SIDE = 4096;

    public String path;
    public String thumb;
    public String mimeType;
    public String cate;
    public int width;
    public int height;
    public long duration;
    public long fileSize;
    /**
     * 1-based position in the pick order; 0 when not selected.
     */
    public int selectIndex;
    public boolean startVideo;

    public LocalMediaData() {
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return "video".equals(mimeType);
    }

    public boolean isImage() {
        return !isVideo() && !"voice".equals(mimeType);
    }

    public boolean isGif() {
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    public boolean isLargeImage() {
        return isImage() && Math.max(width, height) > LARGE_IMAGE_SIDE;
    }

    public boolean isHttpUrl() {
        return path != null && path.startsWith("http");
    }

    public boolean isThumbHttpUrl() {
        return thumb != null && thumb.startsWith("http");
    }

    public boolean isVideoThumbExist() {
        return !TextUtils.isEmpty(thumb) && new File(thumb).exists();
    }

    public static LocalMediaData fromNet(MediaBean bean) {
        LocalMediaData data = new LocalMediaData();
        data.path = bean.url;
        data.thumb = bean.thumb;
        data.mimeType = bean.type;
        data.cate = bean.cate;
        data.width = bean.width;
        data.height = bean.height;
        data.duration = bean.duration;
        return data;
    }

    public static LocalMediaData fromNetImage(MediaBean bean) {
        return fromNet(bean);
    }

    public static LocalMediaData fromNetVoice(MediaBean bean) {
        LocalMediaData data = fromNet(bean);
        data.mimeType = "voice";
        return data;
    }

    /**
     * The item in the server's media form: url, thumb, type, duration, width, height, cate.
     */
    private static JSONObject toJsonObject(LocalMediaData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", data.path);
        json.put("thumb", data.thumb);
        json.put("type", data.mimeType);
        json.put("duration", data.duration);
        json.put("width", data.width);
        json.put("height", data.height);
        json.put("cate", data.cate);
        return json;
    }

    public static String toJson(LocalMediaData data) {
        try {
            return toJsonObject(data).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static String toJson(List<LocalMediaData> list) {
        JSONArray array = new JSONArray();
        try {
            for (LocalMediaData data : list) {
                array.put(toJsonObject(data));
            }
        } catch (JSONException e) {
            return "";
        }
        return array.toString();
    }

    protected LocalMediaData(Parcel in) {
        path = in.readString();
        thumb = in.readString();
        mimeType = in.readString();
        cate = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        fileSize = in.readLong();
        selectIndex = in.readInt();
        startVideo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumb);
        dest.writeString(mimeType);
        dest.writeString(cate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        dest.writeInt(selectIndex);
        dest.writeByte((byte) (startVideo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMediaData> CREATOR = new Creator<LocalMediaData>() {
        @Override
        public LocalMediaData createFromParcel(Parcel in) {
            return new LocalMediaData(in);
        }

        @Override
        public LocalMediaData[] newArray(int size) {
            return new LocalMediaData[size];
        }
    };
}
