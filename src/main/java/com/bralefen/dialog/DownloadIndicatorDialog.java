/*
 * Shows a modal progress dialog that follows the shared DynamicLoaderMgr download and draws its
 * progress on a circular indicator. onShow resets the view and registers this dialog as a loader
 * listener: for the default download when fileList is null, otherwise for a file map. It starts
 * the download only if the loader reports it neither finished nor started. Loader callbacks are
 * moved onto the UI thread through ThreadUtils.runOnUiThread. On success the dialog fills the
 * ring, dismisses and notifies the weakly held DownloadListener; on failure it shows the error
 * text. The dismiss and cancel paths unregister the listener and clear the downloading flag so
 * that the next show starts a fresh session.
 */
package com.bralefen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.detail.view.CircleProgressIndicator;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class DownloadIndicatorDialog extends CustomDialogNew
        implements DialogInterface.OnShowListener, DynamicLoadListener {

    /**
     * Keeps onShow from repeating its setup while a session is active. showError, finishDownload
     * and releaseDownload clear it again.
     */
    private boolean downloading = false;

    private final DynamicLoaderMgr loader = DynamicLoaderMgr.getInstance();
    /**
     * One reused Runnable. onProgress only overwrites its volatile progress field, so each post
     * draws the latest value rather than a queued snapshot.
     */
    private final ProgressUpdater progressUpdater = new ProgressUpdater();

    /**
     * Held weakly so the dialog does not keep the listener alive. getListener yields null once it
     * is collected, or when null was passed in.
     */
    private WeakReference<DownloadListener> listenerRef;
    private CircleProgressIndicator progressIndicator;
    public TextView cancelView;
    private DialogInterface.OnShowListener onShowListener;

    /**
     * onShow checks only whether this is null: null selects the default download listener,
     * non-null selects the file-map listener.
     */
    private final List<String> fileList;

    public DownloadIndicatorDialog(Context context) {
        this(context, null);
    }

    public DownloadIndicatorDialog(Context context, DownloadListener listener) {
        this(context, listener, null);
    }

    public DownloadIndicatorDialog(Context context, DownloadListener listener,
                                   List<String> fileList) {
        super(context);

        listenerRef = new WeakReference<>(listener);
        this.fileList = fileList;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.dialog_download_indicator);
        bindViews();
    }

    @Override
    public void bindViews() {
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelView = cancelButton;
        cancelButton.setOnClickListener(this);

        progressIndicator = (CircleProgressIndicator) findViewById(R.id.progress_indicator);
        progressIndicator.setIndicatorTextColor(0xFF000000);
        progressIndicator.setIndicatorTextSize(40);

        // The dialog keeps itself as the show listener; an outside listener goes through
        // setInternalShowListener and is called at the end of onShow instead of replacing this
        // one.
        setOnShowListener(this);
        setDismissListener(new InternalDismissListener());
    }

    public void setInternalShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public void onShow(DialogInterface di) {
        if (downloading) {
            return;
        }

        cancelButton.setText(StringUtils.getString(R.string.dialog_cancel));
        downloading = true;
        progressIndicator.resetProgress();
        // Keeps a tap outside the dialog from closing it while a download is running.
        setCanceledOnTouchOutside(false);

        if (fileList == null) {
            // listen for the default download
            loader.addListener(this);
        } else {
            // listen for the download of the files on the wish list
            final HashMap<String, Integer> fileMap = new HashMap<>();
            // Every name in FilesWishList.modelFileNames is mapped to 100 before the map is handed
            // to addFilesListener.
            for (String fileName : FilesWishList.modelFileNames) {
                fileMap.put(fileName, 100);
            }

            loader.addFilesListener(this, fileMap);
        }

        LogManager.getInstance().logDebug(" dlg DownloadIndicatorDialog 是否下载成功 === "
                + loader.isDownloadFinished());
        LogManager.getInstance().logDebug(" dlg DownloadIndicatorDialog 是否正在下载中 === "
                + loader.isStarted());

        // If a download is already running, showing the dialog again only attaches to it.
        // startDownload is called only when the download has neither finished nor started.
        if (!loader.isDownloadFinished() && !loader.isStarted()) {
            loader.startDownload();
            LogManager.getInstance().logDebug(" dlg DownloadIndicatorDialog 进入到获得下载状态异常的情况 === ");

        }

        // Runs last, after the listener is registered and the download is possibly started.
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    /**
     * Clearing downloading lets a later onShow register again and retry. The cancel button now
     * reads as a confirm button.
     */
    private void showError(final String errorMessage) {
        downloading = false;
        progressIndicator.setLoadingText(errorMessage);
        setCanceledOnTouchOutside(false);
        cancelButton.setText(StringUtils.getString(R.string.dialog_confirm));
    }

    private void finishDownload() {
        downloading = false;
        // The dialog is dismissed before the listener is told, so onFinished runs with the dialog
        // already closed.
        dismiss();
        progressIndicator.resetProgress();

        final DownloadListener listener = getListener();
        if (listener == null) {
            return;
        }
        listener.onFinished();
    }

    private @Nullable
    DownloadListener getListener() {
        if (listenerRef == null) {
            return null;
        }

        final DownloadListener listener = listenerRef.get();
        if (listener == null) {
            return null;
        }

        return listener;
    }

    public void setStateDelegate(DownloadIndicator.StateDelegate delegate) {
        if (delegate == null) {
            return;
        }
        progressIndicator.setStateDelegate(delegate);
    }

    @Override
    public void onProgress(float progress) {
        // Scales the fraction by 100 and truncates: 0.375 becomes 37. The UI update is posted
        // rather than applied here.
        progressUpdater.progress = (int) (progress * 100);
        ThreadUtils.runOnUiThread(progressUpdater);
    }

    @Override
    public void onComplete2(final boolean success, final CompleteType type) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (success) {
                    // Jumps to 100, then waits 400 ms before finishDownload so the full ring is
                    // visible before the dialog closes.
                    progressIndicator.setProgress(ProgressUpdater.MAX_COMPLETE_PROGRESS);
                    progressIndicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishDownload();
                        }
                    }, 400);
                } else {
                    // CompleteMessage turns the failure type into the text shown on the indicator.
                    showError(new CompleteMessage(type).toString());
                }
            }
        });
    }

    /**
     * Clamps in-progress values so that a full ring appears only through onComplete2.
     */
    class ProgressUpdater implements Runnable {

        /**
         * 在下载没有完成的期间，无论进度的具体值为多少，它的最大值最多只能为 (MAX_COMPLETE_PROGRESS -
         * 1)。只有在下载结束的那一刻（在{@link DownloadIndicatorDialog#onComplete2(boolean, CompleteType)}中），进度才能被置为MAX_COMPLETE_PROGRESS
         * .
         */
        private static final int MAX_COMPLETE_PROGRESS = 100;

        private volatile int progress;

        private ProgressUpdater() {
        }

        @Override
        public void run() {
            // A value of 100 or more is drawn as 98. For example, 100 shows 98, while 99 and 37
            // pass through unchanged.
            progressIndicator
                    .setProgress(progress >= MAX_COMPLETE_PROGRESS ? MAX_COMPLETE_PROGRESS - 2 : progress);
        }
    }

    /**
     * Both the dismiss trigger and the cancel click go through releaseDownload. Only onClickCancel
     * also dismisses the dialog.
     */
    class InternalDismissListener extends DismissListener {

        private InternalDismissListener() {
        }

        @Override
        public void Trigger(Object tag) {
            releaseDownload();
        }

        @Override
        public void onClickCancel() {
            releaseDownload();
            DownloadIndicatorDialog.this.dismiss();
        }

        /**
         * Unregisters from the loader and resets the flag and the ring, so a later show starts
         * from zero.
         */
        private void releaseDownload() {
            loader.removeListener(DownloadIndicatorDialog.this);
            downloading = false;
            progressIndicator.resetProgress();
        }

        @Override
        public void onCLickOk() {

        }
    }


    public interface DownloadListener {
        void onFinished();

        void onFailure3(CompleteType code);
    }

}
