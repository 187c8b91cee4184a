/*
 * Lets an activity pick a local video for publishing and react when the publish succeeds. After
 * create, registerPublishReceiver listens for the publish-success broadcast, and openLocalVideo
 * starts the picker with video mode 101, the only mode the receiver accepts. On a matching
 * broadcast the listener is notified and a success dialog is shown. A delayed message on the
 * main-thread handler then dismisses the dialog 3000 ms later through handleMessage. The receiver
 * must be registered before the broadcast arrives, and released with unregisterPublishReceiver
 * when the activity is done.
 */
package com.bralefen.main.pengpeng.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.StringUtils;

public class PengPengIDVideoManager implements WeakHandler.IHandler {

    public static final int MSG_DISMISS_LOADING = 1001;
    private static final boolean IS_ENABLED = true;

    public interface VideoListener {
        void onVideoPublished();
    }

    private VideoListener videoListener;
    private LoadingDialog loadingDialog;
    /**
     * Built with this manager as its IHandler on the main looper, so the delayed dismiss message
     * comes back to handleMessage on the UI thread.
     */
    private final Handler handler = new WeakHandler(this, Looper.getMainLooper());
    private Activity activity;

    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.bralefen.video.publish_success")) {
                // A missing extra defaults to 1, so a broadcast without video_mode is ignored like
                // any mode other than 101, which is the mode openLocalVideo passes.
                int videoMode = intent.getIntExtra("video_mode", 1);
                if (videoMode != 101) {
                    return;
                }
                // 上传成功
                if (videoListener != null) {
                    videoListener.onVideoPublished();
                }
                showSuccessDialog();
                // A second broadcast within the 3000 ms re-shows the same dialog and queues
                // another dismiss, so the first queued dismiss still closes it on its own
                // schedule.
                handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 3000);
            }
        }
    };

    private PengPengIDVideoManager(Activity activity) {
        this.activity = activity;
    }

    public static PengPengIDVideoManager create(Activity activity) {
        return new PengPengIDVideoManager(activity);
    }

    public void registerPublishReceiver() {
        if (isActivityInvalid()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralefen.video.publish_success");
        // A registration failure is swallowed, and the manager then simply receives no publish
        // broadcasts.
        try {
            activity.registerReceiver(publishReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void showSuccessDialog() {
        if (isActivityInvalid()) {
            return;
        }
        // Created once and reused; the message and icon are set only at first creation.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(StringUtils.getString(R.string.upload_successful, new Object[0]));
            loadingDialog.setIcon(R.drawable.login_suc_icon);
        }
        loadingDialog.show();
    }

    public void openLocalVideo() {
        if (isActivityInvalid()) {
            return;
        }
        LocalVideoManager.startLocalVideoPageWithType(activity, true, "personal", null, -1, 101, 2);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Unregisters the publish receiver, also while the activity is finishing.
     */
    public void unregisterPublishReceiver() {
        if (activity == null) {
            return;
        }
        // Android throws when unregistering a receiver that was never registered or was already
        // removed; the catch turns that into a no-op, so callers need not track whether
        // registration happened.
        try {
            activity.unregisterReceiver(publishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * True when there is no activity or it is finishing; this check stops registration, the
     * success dialog and the picker from running.
     */
    private boolean isActivityInvalid() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only MSG_DISMISS_LOADING is handled; any other message code is ignored.
        switch (msg.what) {
            case MSG_DISMISS_LOADING:
                dismissLoadingDialog();
                break;
        }
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
