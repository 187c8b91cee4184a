/*
 * Describes one sticker with its id, image, url and optional text, and tracks whether its files
 * are present on disk. The local folder is the shared sticker folder plus the id. checkDownload
 * looks at that folder once and keeps the answer in status, while isDownload looks again on every
 * call. Only the four string fields go through a Parcel, so an unparceled copy has status,
 * cateIndex, position and the checked flag at their default values.
 */
package com.bralefen.live.pannel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.FileUtils;

import java.io.File;

/**
 * 表示一个表情贴纸
 */

public class StickerItem implements Parcelable {

    public static final int NOT_DOWNLOAD = 0;
    public static final int DOWNLOADED = 1;
    public static final int DOWNLOADING = 2;

    public String texiao_id;
    public String texiao_img_normal;
    public String texiao_url;
    public String texiao_text;

    // 本地使用的字段，用于标记
    public int status = NOT_DOWNLOAD;

    // 分类的index,贴纸的position
    public int cateIndex, position;

    //是否已经检测本地文件了
    private boolean checkecd = false;

    /**
     * True when texiao_text is non-empty. This test does not depend on the category's own isText
     * check.
     */
    public boolean isText() {
        return !TextUtils.isEmpty(texiao_text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.texiao_id);
        dest.writeString(this.texiao_img_normal);
        dest.writeString(this.texiao_url);
        dest.writeString(this.texiao_text);
    }

    protected StickerItem(Parcel in) {
        this.texiao_id = in.readString();
        this.texiao_img_normal = in.readString();
        this.texiao_url = in.readString();
        this.texiao_text = in.readString();
    }

    public static final Parcelable.Creator<StickerItem> CREATOR = new Parcelable.Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel source) {
            return new StickerItem(source);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    @Override
    public String toString() {
        return "StickerItem{" +
                "texiao_id='" + texiao_id + '\'' +
                ", texiao_img_normal='" + texiao_img_normal + '\'' +
                ", texiao_url='" + texiao_url + '\'' +
                ", texiao_text='" + texiao_text + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        StickerItem target = (StickerItem) o;
        // Two items are equal only when this item's id is non-empty and matches the other item's
        // id, so two items with empty ids are never equal.
        return !TextUtils.isEmpty(texiao_id) && TextUtils.equals(texiao_id, target.texiao_id);
    }

    /**
     * Runs at most once per object: after the first pass, checkecd makes later calls return, so
     * files added or removed afterwards do not change status here. An empty id returns without
     * touching status. The item counts as downloaded when its folder exists and holds at least one
     * entry.
     */
    public void checkDownload() {
        if (TextUtils.isEmpty(texiao_id) || checkecd) {
            return;
        }
        status = NOT_DOWNLOAD;
        String folder = getResFolder() + texiao_id + File.separator;
        File file = new File(folder);
        if (file != null && file.isDirectory()) {
            String[] subFiles = file.list();
            if (subFiles != null && subFiles.length > 0) {
                status = DOWNLOADED;
            }
        }
        checkecd = true;
    }

    /**
     * Checks the same folder as checkDownload, but on every call and without changing status.
     */
    public boolean isDownload() {
        String folder = getResFolder() + texiao_id + File.separator;
        File file = new File(folder);
        if (file != null && file.isDirectory()) {
            String[] subFiles = file.list();
            if (subFiles != null && subFiles.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取该表情的目录
     */
    public String getFolderPath() {
        return getResFolder() + texiao_id;
    }
    /** 存储表情包资源的文件夹名*/
    private static final String RES_FOLDER = "sticker";
    /**
     * 获取存储表情包资源的文件夹
     */
    public static String getResFolder() {
        // On each call the path comes from FileUtils.getStoragePath with the sticker folder name,
        // and it is passed to FileUtils.makeDirs before being returned.
        final String resFolder = FileUtils.getStoragePath(RES_FOLDER);
        FileUtils.makeDirs(resFolder);
        return resFolder;
    }
}
