/*
 * Holds the state of one download: its source URL, id, save path, bytes done against total, and
 * the callback to notify.
 */
package com.bralefen.music.bean;

import com.bralefen.music.helper.MusicDownLoaderManager;

public class DownLoadBean {

    public long downloadedSize = 0;
    public long totalSize = 0;
    public String url;
    public String id;
    public String savePath;
    public MusicDownLoaderManager.DownLoadCallBack callBack;

}
