/*
 * Describes one stream to play: the sn key, remote and local URLs, owner uid, target size, the
 * texture view to draw into and the channel passed into the player's data source.
 */
package com.bralefen.yuewan.dynamic.player;

import android.text.TextUtils;

import com.bralefen.main.media.player.MediaPlayerListener;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.uitl.PlayViewUtil;

public class CloudPlayerData {

    public boolean isHardDecoding = true;

    public String sn;

    public String url;

    public String localUrl;

    public String uid;

    public MediaPlayerListener listener;

    public int width;

    public int height;

    public MyQHVCTextureView mTextureView;

    public String channel;

    /**
     * Two entries match when both sn and url are equal, with two nulls counted as equal; a null
     * argument gives false.
     */
    public boolean isSame(CloudPlayerData data) {
        if (data != null) {
            return TextUtils.equals(sn, data.sn) && TextUtils.equals(url, data.url);
        }
        return false;
    }

    /**
     * Sizes the entry to the full screen and fixes the channel. listener and mTextureView stay
     * null, and the caller must set the view before playback starts.
     */
    public static CloudPlayerData create(String sn, String uid, String url) {
        CloudPlayerData data = new CloudPlayerData();
        data.width = DisplayUtils.getScreenWidth();
        data.height = PlayViewUtil.getScreenHeight();
        data.sn = sn;
        data.uid = uid;
        data.url = url;
        data.channel = "live_chengdu_v2";
        return data;
    }


}
