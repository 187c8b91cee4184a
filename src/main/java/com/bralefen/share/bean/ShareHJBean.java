/*
 * Parcelable description of one share: its kind (other, image or party), text, picture path, URL
 * string, a list of width/height pairs, a related id and an event code. The size list is built
 * lazily through addShareSize and can be flattened by toExtendsStr into a JSON string. The Parcel
 * constructor and writeToParcel must keep the same field order, with the size list carried through
 * ShareSize.CREATOR.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 细化不同类型的 分享
 */
public class ShareHJBean implements Parcelable {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;//分享图片类型
    public static final int TYPE_PARTY = 2;//分享party

    public int type = TYPE_OTHER;//分享的类型
    public String content;//分享的描述
    public String picPath;
    public String urls;//分享的url
    public List<ShareSize> shareSize;
    public String relateId;

    /**
     * Defaults to 0; toString prints it inside quotes like the string fields.
     */
    public int event = 0;

    public ShareHJBean() {
        super();
    }

    protected ShareHJBean(Parcel in) {
        type = in.readInt();
        content = in.readString();
        picPath = in.readString();
        urls = in.readString();
        // Pairs with writeTypedList below; a list written as null reads back as null here, not as
        // an empty list.
        shareSize = in.createTypedArrayList(ShareSize.CREATOR);
        relateId = in.readString();
        event = in.readInt();
    }

    public static final Creator<ShareHJBean> CREATOR = new Creator<ShareHJBean>() {
        @Override
        public ShareHJBean createFromParcel(Parcel in) {
            return new ShareHJBean(in);
        }

        @Override
        public ShareHJBean[] newArray(int size) {
            return new ShareHJBean[size];
        }
    };

    @Override
    public String toString() {
        return "ShareHJBean{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", picPath='" + picPath + '\'' +
                ", urls='" + urls + '\'' +
                ", shareSize=" + shareSize +
                ", relateId='" + relateId + '\'' +
                ", event='" + event + '\'' +
                '}';
    }

    /**
     * Creates the list on first use, so shareSize stays null until a size is added.
     */
    public void addShareSize(ShareSize e) {
        if (null == shareSize)
            shareSize = new ArrayList<>();
        shareSize.add(e);
    }

    /**
     * Returns an empty string when the list is null or empty; otherwise one 720x1280 size gives
     * {"size":[{"width":720,"height":1280}]}. On a JSONException the stack trace is printed and,
     * because result is only assigned after toString, the empty string is returned.
     */
    public String toExtendsStr() {
        String result = "";
        if (shareSize != null && shareSize.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                JSONObject sizeJson = null;
                ShareSize sizeInfo = null;
                int size = shareSize.size();
                for (int i = 0; i < size; i++) {
                    sizeJson = new JSONObject();
                    sizeInfo = shareSize.get(i);
                    sizeJson.put("width", sizeInfo.width);
                    sizeJson.put("height", sizeInfo.height);
                    jsonArray.put(sizeJson);
                }
                jsonObject.put("size", jsonArray);
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(picPath);
        dest.writeString(urls);
        dest.writeTypedList(shareSize);
        dest.writeString(relateId);
        dest.writeInt(event);
    }
}
