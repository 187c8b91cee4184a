/*
 * Holds the display settings for one feed category, built from a JSON object by parse or rebuilt
 * from a Parcel when passed between Android components. parse fills the public fields, and
 * writeToParcel and the Parcel constructor copy them in one fixed order that both must keep.
 * isGrid and isShowFeedBottomTitle turn the raw show_style and show_model strings into the two
 * layout choices that callers read.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 信息流展示配置
 */
public class FeedsSetting implements Parcelable {
    //展示直播分类
    public static final int SHOW_LIVE_CATE = 1;
    //展示标签分类
    public static final int SHOW_FIRST_LABEL = 2;
    //都不展示
    public static final int SHOW_NOTHING = 0;
    //是否展示更多内容
    public boolean show_more;
    //是否是超级标签
    public boolean is_super_tag;
    //是否宽屏
    public boolean is_wide;
    //显示样式
    public static final String GRID_SHOW = "section";
    public String show_style;
    public String show_model;
    public String icon;
    public boolean allow_author_duplicate;

    public int labels_show_type;

    //是否为宫格样式
    public boolean isGrid() {
        // The constant is the receiver, so a null show_style, which can come back from a Parcel,
        // gives false rather than throwing.
        return GRID_SHOW.equals(show_style);
    }

    public FeedsSetting() {

    }

    /**
     * Returns null for a null object. Missing keys fall back to the JSONObject opt defaults: 0 for
     * ints, an empty string for strings and false for booleans.
     */
    public static FeedsSetting parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FeedsSetting feedsSetting = new FeedsSetting();
        feedsSetting.labels_show_type = jsonObject.optInt("labels_show_type");
        feedsSetting.icon = jsonObject.optString("icon");
        feedsSetting.is_super_tag = jsonObject.optBoolean("is_super_tag");
        feedsSetting.is_wide = jsonObject.optBoolean("is_wide");
        feedsSetting.show_style = jsonObject.optString("show_style");
        feedsSetting.show_more = jsonObject.optBoolean("show_more");
        feedsSetting.show_model = jsonObject.optString("show_model");
        // Unlike the other booleans, this flag is true when the key is absent, so only an explicit
        // false turns it off.
        feedsSetting.allow_author_duplicate = jsonObject.optBoolean("allow_author_duplicate", true);
        return feedsSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (int, byte, string, byte, byte, string, string, byte) must match
        // the reads in the Parcel constructor, or every later field is read from the wrong slot.
        dest.writeInt(this.labels_show_type);
        dest.writeByte(this.show_more ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeByte(this.is_super_tag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_wide ? (byte) 1 : (byte) 0);
        dest.writeString(this.show_style);
        dest.writeString(this.show_model);
        dest.writeByte(this.allow_author_duplicate ? (byte) 1 : (byte) 0);
    }

    protected FeedsSetting(Parcel in) {
        // Booleans come back from the single bytes written above: any non-zero byte is true.
        this.labels_show_type = in.readInt();
        this.show_more = in.readByte() != 0;
        this.icon = in.readString();
        this.is_super_tag = in.readByte() != 0;
        this.is_wide = in.readByte() != 0;
        this.show_style = in.readString();
        this.show_model = in.readString();
        this.allow_author_duplicate = in.readByte() != 0;
    }

    public static final Creator<FeedsSetting> CREATOR = new Creator<FeedsSetting>() {
        @Override
        public FeedsSetting createFromParcel(Parcel source) {
            return new FeedsSetting(source);
        }

        @Override
        public FeedsSetting[] newArray(int size) {
            return new FeedsSetting[size];
        }
    };

    /**
     * 展示下面文字区域
     */
    public boolean isShowFeedBottomTitle() {
        // Only the exact string "1" gives true; null, "", "0" or any other value such as "2" gives
        // false.
        if (TextUtils.isEmpty(show_model)) {
            return false;
        } else {
            if (show_model.equals("0")) {
                return false;
            } else if (show_model.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        return "FeedsSetting{" +
                "labels_show_type=" + labels_show_type +
                ", show_more=" + show_more +
                ", icon='" + icon + '\'' +
                ", is_super_tag=" + is_super_tag +
                ", is_wide=" + is_wide +
                ", show_style='" + show_style + '\'' +
                ", show_model='" + show_model + '\'' +
                '}';
    }
}
