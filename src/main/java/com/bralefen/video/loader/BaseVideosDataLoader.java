/*
 * Holds the state shared by the paged video loaders: the result listener, a loading flag, a
 * destroyed flag and the most recent HTTP task. Subclasses check both flags before starting a
 * request and assign task when they do. cancel marks the loader destroyed and aborts that task, so
 * responses arriving afterwards can be dropped. Toast helpers show a message only when the caller
 * allows it.
 */
package com.bralefen.video.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpTask;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public abstract class BaseVideosDataLoader implements VideosDataLoader {
    /**
     * Static, so a single main-thread Handler is shared by every loader instance.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected VideosLoadListener listener;
    private boolean loading = false;
    private boolean destroyed = false;
    /**
     * Package-private so that subclasses in this package can store the request in flight for
     * onDestroy to cancel.
     */
    HttpTask task;

    @Override
    public void setLoadListener(VideosLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onDestroy() {
        if (task == null) {
            return;
        }
        task.cancel();
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }


    @Override
    public void cancel() {
        // Set before the task is cancelled, so any callback that still arrives sees the loader as
        // destroyed.
        destroyed = true;
        onDestroy();
    }

    /**
     * canToast lets background fetches fail silently.
     */
    protected void showToast(boolean canToast, int resId) {
        if (!canToast) {
            return;
        }
        ToastUtils.showToast(BaseApplication.getContext(), resId);
    }

    protected void showToast(boolean canToast, String tip) {
        if (!canToast) {
            return;
        }
        ToastUtils.showToast(BaseApplication.getContext(), tip);
    }

    public interface VideosLoadListener {
        void onVideosLoaded(ArrayList<? extends Parcelable> videos);

        void onLoadStarted();

        void onError(String tip);
    }
}
