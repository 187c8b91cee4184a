/*
 * Holds a downloadable effect resource described by version, extension, URL and MD5 strings, with
 * plain getters and setters. The four strings are parcelled in a fixed order, and the Parcel
 * constructor reads them back in that same order. toEffectModel copies them into a
 * GiftEffectModel.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftEffectModel;

public class GiftPropertyEffect implements Parcelable {

    public String ver;
    public String ext;
    public String url;
    public String md5;
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    public String getExt() {
        return ext;
    }
    public void setExt(String ext) {
        this.ext = ext;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ver, ext, url, md5 must match the reads in the Parcel constructor; changing
        // only one side shifts every later field.
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeString(this.url);
        dest.writeString(this.md5);
    }

    public GiftPropertyEffect() {
    }

    protected GiftPropertyEffect(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
    }

    /**
     * Copies the four strings into a new GiftEffectModel; null fields stay null and this object is
     * left unchanged.
     */
    public GiftEffectModel toEffectModel() {

        GiftEffectModel model = new GiftEffectModel();
        model.ver = this.ver;
        model.ext = this.ext;
        model.url = this.url;
        model.md5 =this.md5;
        return model;
    }

    public static final Parcelable.Creator<GiftPropertyEffect> CREATOR = new Parcelable.Creator<GiftPropertyEffect>() {
        @Override
        public GiftPropertyEffect createFromParcel(Parcel source) {
            return new GiftPropertyEffect(source);
        }

        @Override
        public GiftPropertyEffect[] newArray(int size) {
            return new GiftPropertyEffect[size];
        }
    };
}
