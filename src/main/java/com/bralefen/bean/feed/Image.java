package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 图片动态里的一张图：地址和宽高
 */
public class Image implements Parcelable {

    public String image;
    public int width;
    public int height;

    public Image() {
    }

    /**
     * Null for a null json or one without an image url.
     */
    public static Image fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = json.optString("image");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Image image = new Image();
        image.image = url;
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected Image(Parcel in) {
        this.image = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
