/*
 * Shows a download-progress dialog for a VideoFeed and drives a DownloadVideoManager. download
 * checks the feed and the free storage, shows the dialog, then starts the manager. The manager's
 * callbacks move to the UI thread to update the embedded DownloadVideoView, dismiss the dialog and
 * show a toast with the result. Every dismiss through the override cancels the manager, so closing
 * the dialog stops an unfinished download.
 */
package com.bralefen.video.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.R;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class DownloadVideoDialog extends Dialog {

    private DownloadVideoView videoView;
    private DownloadVideoManager downloadManager;

    public DownloadVideoDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog_Checkin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_video_dialog);
        initViews();
        initManager();
    }

    private void initViews() {
        videoView = findViewById(R.id.download_video_view);
    }

    private void initManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadVideoManager();
        }
    }

    public void download(VideoFeed videoFeed) {
        if (videoFeed == null) {
            return;
        }
        // When storage is low, the method stops here with a toast, before the dialog is shown.
        if (!DiskUtils.isStorageSpaceEnough()) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils
                    .getString(R.string.download_video_disk_tip, new Object[0]));
            return;
        }
        String mp4 = videoFeed.mp4;
        String relateId = videoFeed.relateid;
        int width = videoFeed.width;
        int height = videoFeed.height;
        String feedId = ShareUtil.buildFeedId(videoFeed);

        // show() must come first: on the first show the dialog runs onCreate, which creates
        // videoView and downloadManager, and before that the manager is null and the request would
        // be skipped.
        show();
        if (downloadManager != null) {
            downloadManager.download(feedId, mp4, relateId, width, height, downloadListener);
        }
    }

    private void updateProgress(int progress) {
        if (videoView != null) {
            videoView.setProgress(progress);
        }
    }

    private void updateStartProgress(int progress) {
        if (videoView != null) {
            videoView.setStartProgress(progress);
        }
    }

    /**
     * Runs on every close, including the dismiss after success or failure, so the manager is
     * cancelled and its listener cleared each time.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (downloadManager != null) {
            downloadManager.cancel();
        }
    }

    /**
     * The manager calls these methods from its HTTP and watermark callbacks, so each one posts its
     * UI work through ThreadUtils.runOnUiThread.
     */
    private DownloadVideoManager.DownloadVideoListener downloadListener = new DownloadVideoManager.DownloadVideoListener() {

        @Override
        public void onStart() {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // setStartProgress skips ArcProgressBar's never-decrease rule, so a second
                    // download starts the ring from 0.
                    updateStartProgress(0);
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateProgress(progress);
                }
            });
        }

        @Override
        public void onFailed() {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                    ToastUtils.showToast(getContext(), "保存视频失败，请重试", false);
                }
            });
        }

        @Override
        public void onSuccess() {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Shows 100% before the dialog closes.
                    updateProgress(100);
                    dismiss();
                    ToastUtils.showToast(getContext(), "已成功保存到相册", false);
                }
            });
        }
    };
}
