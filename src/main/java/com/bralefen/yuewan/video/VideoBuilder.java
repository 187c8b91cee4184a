package com.bralefen.yuewan.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;

import java.io.Serializable;

/**
 * Passes settings to VideoPlayerActivity through the static crossInstance instead of Intent
 * extras. Each build overwrites it, so only the last builder is read.
 */
public class VideoBuilder implements Serializable {
    static VideoBuilder crossInstance;
    LocalMediaData data;
    Rect originRect;
    AnchorSkillDetailBean.JumpToPRoomBean liveTip;

    public VideoBuilder setVideoData(LocalMediaData data) {
        this.data = data;
        return this;
    }

    public VideoBuilder setOriginRect(Rect rect) {
        this.originRect = rect;
        return this;
    }

    public VideoBuilder setLiveTip(AnchorSkillDetailBean.JumpToPRoomBean liveTip) {
        this.liveTip = liveTip;
        return this;
    }

    public void build(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayerActivity.class);
        // Must be set before startActivity so the activity's onCreate finds it.
        crossInstance = this;
        context.startActivity(intent);
    }

}
