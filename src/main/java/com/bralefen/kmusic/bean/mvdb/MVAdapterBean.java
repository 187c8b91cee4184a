/*
 * Copies all fields of an MVDBBean into a new object that adds a selection flag. Selection can
 * then be tracked on the copy without changing the source bean.
 */
package com.bralefen.kmusic.bean.mvdb;

public class MVAdapterBean extends MVDBBean {
    public boolean isSelected = false;

    public MVAdapterBean(MVDBBean bean) {
        this.id = bean.id;
        this.musicId = bean.musicId;
        this.musicName = bean.musicName;
        this.mvType = bean.mvType;
        this.mvName = bean.mvName;
        this.mvIconPath = bean.mvIconPath;
        this.mvLength = bean.mvLength;
        this.sdCardPath = bean.sdCardPath;
        this.createTime = bean.createTime;
        this.userID = bean.userID;
        this.userName = bean.userName;
        this.liveid = bean.liveid;
        this.versionCode = bean.versionCode;
        this.content = bean.content;
        this.json = bean.json;
    }
}
