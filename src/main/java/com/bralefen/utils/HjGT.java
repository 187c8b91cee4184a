package com.bralefen.utils;

import android.content.Context;

import com.bralefen.bean.IDVideoFeed;
import com.bralefen.main.pengpeng.IDVideoPlayActivity;
import com.bralefen.user.UserUtils;

/**
 * Opens the current user's own ID video in the ID video player.
 */
public class HjGT {

    public static void playVideo(Context context, String video, String image, int width, int height) {
        IDVideoFeed feed = new IDVideoFeed();
        feed.mp4 = video;
        feed.image = image;
        feed.width = width;
        feed.height = height;
        feed.uid = UserUtils.getUserId();
        IDVideoPlayActivity.startFromIdFeed(feed, context);
    }
}
