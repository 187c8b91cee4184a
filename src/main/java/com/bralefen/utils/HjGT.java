package com.bralefen.utils;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.main.pengpeng.PengPengVideoPreviewActivity;

/**
 * Opens the user's own ID video in its preview page, where it plays and can be edited or
 * recorded again.
 */
public class HjGT {

    public static void openVideoEdit(Activity activity, String mp4Url, String imageUrl, int width, int height) {
        playVideo(activity, mp4Url, imageUrl, width, height);
    }

    public static void playVideo(Activity activity, String video, String image, int width, int height) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PengPengVideoPreviewActivity.class);
        intent.putExtra(PengPengVideoPreviewActivity.videoUrlKey, video);
        intent.putExtra(PengPengVideoPreviewActivity.videoCoverKey, image);
        intent.putExtra(PengPengVideoPreviewActivity.videoWidthKey, width);
        intent.putExtra(PengPengVideoPreviewActivity.videoHeightKey, height);
        activity.startActivity(intent);
    }
}
