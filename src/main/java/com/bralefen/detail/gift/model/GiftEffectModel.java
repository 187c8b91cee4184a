/*
 * Describes one downloadable gift effect by version, extension, url and md5, optionally with
 * interactive and tuya render info. isValidZip decides whether the entry is a usable zip package,
 * and GiftCustomRepeatBean.hasEffect relies on it for its first effect. Instances compare and hash
 * by url, ver and ext only, move through a Parcel in a fixed field order, and can be written as a
 * JSONObject of the four string fields.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftEffectModel implements Parcelable {
    public String ver;
    public String ext;
    public String url;
    public String md5;
    public GiftInteractiveInfo interactiveInfo;
    public TuyaRenderInfo tuyaRenderInfo;

    public GiftEffectModel() {
    }

    /**
     * Requires ext equal to "zip" ignoring case plus non-empty ver and url; md5 is not checked, so
     * ext "ZIP", ver "3", a set url and a null md5 still pass.
     */
    public boolean isValidZip() {
        return "zip".equalsIgnoreCase(ext) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "GiftEffectModel{" +
                "ver='" + ver + '\'' +
                ", ext='" + ext + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", interactiveInfo=" + interactiveInfo +
                ", tuyaRenderInfo=" + tuyaRenderInfo +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equality rests on url, ver and ext alone; TextUtils.equals treats two nulls as equal,
        // and md5, interactiveInfo and tuyaRenderInfo take no part.
        GiftEffectModel model = (GiftEffectModel) obj;
        return TextUtils.equals(this.url, model.url)
                && TextUtils.equals(this.ver, model.ver)
                && TextUtils.equals(this.ext, model.ext);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, folded with the multiplier 31, so equal
        // models always get equal hashes.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (ver != null ? ver.hashCode() : 0);
        result = 31 * result + (ext != null ? ext.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Only the four string fields are written, never the nested info objects; a null value
        // leaves its key absent, and a JSONException is printed while the possibly partial object
        // is still returned.
        try {
            json.put("ver", ver);
            json.put("ext", ext);
            json.put("url", url);
            json.put("md5", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; writeParcelable stores each nested object with
        // its class name, which is why the constructor passes their class loaders when reading.
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeParcelable(this.interactiveInfo, flags);
        dest.writeParcelable(this.tuyaRenderInfo, flags);
    }

    protected GiftEffectModel(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
        this.interactiveInfo = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
        this.tuyaRenderInfo = in.readParcelable(TuyaRenderInfo.class.getClassLoader());
    }

    public static final Creator<GiftEffectModel> CREATOR = new Creator<GiftEffectModel>() {
        @Override
        public GiftEffectModel createFromParcel(Parcel source) {
            return new GiftEffectModel(source);
        }

        @Override
        public GiftEffectModel[] newArray(int size) {
            return new GiftEffectModel[size];
        }
    };
}
