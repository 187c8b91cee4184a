/*
 * Takes a snapshot by joining a frame from the video render view with a bitmap of the capture
 * container, saves it and shows it in a popup. attach supplies the views and storage choice.
 * startCapture checks disk space, shows a progress dialog and arms a 30-second failure timeout,
 * and captureWithMode builds the view bitmap and asks the render view for a frame.
 * onScreenshotReady stores the frame and hands composition to an IO job, whose result message
 * reaches handleMessage. screenBitmap and viewBitmap are shared under bitmapLock, and the
 * capturing flag blocks a new capture until a result message clears it.
 */
package com.bralefen.detail.refactor.livefeature.snap;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.screenrecorder.PopupImageCapture;
import com.bralefen.share.CapturePreviewActivity;
import com.bralefen.share.CaptureToast;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.prinono.zego.NobleInvisibleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抓拍
 */
public class WatchSnaper implements WeakHandler.IHandler {

    /**
     * Passed as the mode to captureWithMode, this makes onScreenshotReady post MSG_GIFT_INFO
     * instead of running the IO job, and prepareViewBitmap takes its default drawing-cache branch.
     */
    public static final int TYPE_GIFT_INFO = 1;

    // capture types
    private static final int MODE_SURFACE = 657;
    /**
     * These capture modes only need to differ from each other and from TYPE_GIFT_INFO, since the
     * switches in onScreenshotReady and prepareViewBitmap branch on them.
     */
    private static final int MODE_VIEW = 3;
    private static final int MODE_CACHE = 240;

    // MESSAGES
    private static final int MSG_GIFT_INFO = 2010;
    private static final int MSG_CAPTURE_DONE = 2040;
    /**
     * MSG_CAPTURE_FAIL doubles as the delayed timeout that startCapture arms.
     */
    private static final int MSG_CAPTURE_FAIL = 2050;

    /**
     * Refreshed from the save-to-album preference in attach: true writes to the shared capture
     * directory and notifies the gallery, false writes to the app's own capture directory.
     */
    private boolean useExternalDir = true;
    private CaptureToast captureToast;
    private WeakHandler handler = new WeakHandler(this);
    private Activity activity;
    private String captureTag;
    private String captureTitle;
    private View rootView;
    private ViewGroup captureContainer;
    private PopupImageCapture popupCapture;
    private BlackProgressDialog progressDialog;
    private WatchSnaperListener listener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private boolean watermarkEnabled;
    private IVideoRenderViewInterface renderView;
    private boolean captureInvisible;
    /**
     * Guards screenBitmap and viewBitmap, which the screenshot callback writes and the IO job or
     * gift-info message reads and clears.
     */
    private final Object bitmapLock = new Object();
    private Bitmap screenBitmap;
    private Bitmap viewBitmap;
    private boolean captureSecondary;
    private TextureView topRenderView;
    /**
     * Set in captureWithMode and cleared by every result message; while set, new captures return
     * at once, and once cleared, late screenshots and IO jobs are dropped.
     */
    private AtomicBoolean capturing = new AtomicBoolean(false);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj is the CaptureEntry from composeAndSave; preparePopup runs again because
            // captureWithMode can be called without startCapture, which would leave popupCapture
            // null.
            case MSG_CAPTURE_DONE: {
                capturing.set(false);
                PopupImageCapture.CaptureEntry count = (PopupImageCapture.CaptureEntry) msg.obj;
                preparePopup();
                dismissProgressDialog();
                popupCapture.show(count, captureInvisible);
                break;
            }
            // Reached by the startCapture timeout, a null frame, a failed overlay or a saved file
            // of 10 bytes or less.
            case MSG_CAPTURE_FAIL: {
                dismissProgressDialog();
                capturing.set(false);
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.catch_fail, new Object[0]));
                break;
            }
            // The two bitmaps are merged and saved as a quality-100 JPEG named with "_gi_"; their
            // references are dropped without recycling, and capturing is cleared even when one was
            // missing and nothing was saved.
            case MSG_GIFT_INFO:
                Bitmap giBitmap = null;
                synchronized (bitmapLock) {
                    if (screenBitmap != null && viewBitmap != null) {
                        Bitmap tmpViewBitmap = this.viewBitmap;
                        giBitmap = BitmapUtils.drawOverlayScaled(screenBitmap, tmpViewBitmap, tmpViewBitmap.getWidth(), tmpViewBitmap.getHeight());
                        screenBitmap = null;
                        viewBitmap = null;
                    }
                }
                if (giBitmap != null) {
                    // Only this branch notifies the gallery and shows the capture toast.
                    if (useExternalDir) {
                        String giAbsPath = FileUtils.getCaptureDir() + File.separator
                                + "capture_" + captureTag + "_gi_" + System.currentTimeMillis() + ".jpg";
                        BitmapUtils.saveJpegToFile(giBitmap, new File(giAbsPath), 100);
                        FileUtils.notifyGallery(giAbsPath);
                        showCaptureToast();
                    } else {
                        String giAbsPath = FileUtils.getAppCaptureDir(AppEnvLite.getContext())
                                + "capture_" + captureTag + "_gi_" + System.currentTimeMillis() + ".jpg";
                        BitmapUtils.saveJpegToFile(giBitmap, new File(giAbsPath), 100);
                    }
                }
                capturing.set(false);
                break;
        }
    }

    /**
     * Must run before any capture: without captureContainer prepareViewBitmap does nothing, and
     * without renderView captureWithMode returns at once.
     */
    public void attach(Activity activity, View root, IVideoRenderViewInterface renderView) {
        this.activity = activity;
        this.rootView = root;
        this.renderView = renderView;

        captureContainer = root.findViewById(R.id.capture_container_view);
        topRenderView = root.findViewById(R.id.top_render_view);
        useExternalDir = PreferenceManager.isSaveCaptureToAlbum();
    }

    public void setCaptureTag(String captureTag) {
        this.captureTag = captureTag;
    }

    public void setCaptureTitle(String captureTitle) {
        this.captureTitle = captureTitle;
    }

    public void setListener(WatchSnaperListener listener) {
        this.listener = listener;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    /**
     * Creates the popup only on first use but re-applies callback, tag and title on every call, so
     * later setters take effect on the next capture.
     */
    private void preparePopup() {
        if (popupCapture == null) {
            popupCapture = new PopupImageCapture(activity, false, captureContainer);
        }
        popupCapture.setInvisibleCallback(invisibleCallBack);
        popupCapture.setStatsTag(captureTag);
        popupCapture.setSourceLabel(captureTitle);
    }

    public void startCapture(boolean isPreview, boolean isCacheCapture, String cacheCapturePath) {
        if (!DiskUtils.isStorageSpaceEnough()) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.catch_no_disk, new Object[0]));
            return;
        }
        if (capturing.get()) {
            return;
        }
        showProgressDialog(StringUtils.getString(R.string.catch_catching, new Object[0]));
        preparePopup();

        // isCacheCapture wins whatever isPreview is; otherwise isPreview picks MODE_SURFACE over
        // MODE_VIEW.
        if (isCacheCapture) {
            captureWithMode(MODE_CACHE, cacheCapturePath);
        } else {
            if (isPreview) {
                captureWithMode(MODE_SURFACE, cacheCapturePath);
            } else {
                captureWithMode(MODE_VIEW, cacheCapturePath);
            }
        }

        // The older timeout is removed so only one is pending; composeAndSave cancels it once it
        // starts composing, and if captureWithMode returned early it is what later dismisses the
        // dialog.
        handler.removeMessages(MSG_CAPTURE_FAIL);
        handler.sendEmptyMessageDelayed(MSG_CAPTURE_FAIL, 30000);
    }

    /**
     * Public and callable directly, so it repeats the busy check; prepareViewBitmap runs
     * synchronously before the frame is requested so viewBitmap is normally set when
     * composeAndSave looks for it.
     */
    public void captureWithMode(final int mode, String cacheCapturePath) {
        if (renderView == null) {
            return;
        }
        if (capturing.get()) {
            return;
        }
        capturing.set(true);

        prepareViewBitmap(mode, cacheCapturePath);

        requestScreenshot(mode);
    }

    private void requestScreenshot(final int mode) {
        if (renderView == null) {
            return;
        }
        renderView.snapScreen(new IVideoRenderViewInterface.IScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap bmp) {
                onScreenshotReady(bmp, mode);
            }
        });
    }

    /**
     * Dropped once capturing is cleared, for example by the timeout; a null frame fails at once
     * and cancels the timeout, while a new frame replaces and recycles any earlier screenBitmap.
     */
    private void onScreenshotReady(Bitmap bitmap, final int mode) {
        if (!capturing.get()) {
            return;
        }
        if (bitmap == null) {
            handler.removeMessages(MSG_CAPTURE_FAIL);
            handler.sendEmptyMessage(MSG_CAPTURE_FAIL);
        } else {
            synchronized (bitmapLock) {
                if (screenBitmap != null && !screenBitmap.isRecycled()) {
                    screenBitmap.recycle();
                }
                screenBitmap = bitmap;
            }
            // The three capture modes compose in an IO job; TYPE_GIFT_INFO composes inside
            // handleMessage instead, and any other mode does nothing here.
            switch (mode) {
                case MODE_VIEW:
                case MODE_CACHE:
                case MODE_SURFACE:
                    JobWorker.submit_IO(new JobWorker.Task<Object>() {
                        @Override
                        public Object doInBackground() {
                            composeAndSave(mode);
                            return super.doInBackground();
                        }
                    });
                    break;
                case TYPE_GIFT_INFO:
                    handler.sendEmptyMessage(MSG_GIFT_INFO);
                    break;
            }
        }
    }

    /**
     * Returns silently when either bitmap is missing, leaving any pending timeout to report
     * failure; otherwise the timeout is cancelled because a result message follows.
     */
    private void composeAndSave(int mode) {
        if (!capturing.get()) {
            return;
        }
        Bitmap composeBitmap = null;
        synchronized (bitmapLock) {
            if (screenBitmap == null || viewBitmap == null) {
                return;
            }
            composeBitmap = viewBitmap;
            handler.removeMessages(MSG_CAPTURE_FAIL);
            Bitmap captureBitmap = BitmapUtils.drawOverlayScaled(screenBitmap, composeBitmap, composeBitmap.getWidth(), composeBitmap.getHeight());
            if (captureBitmap != null) {
                BitmapUtils.captureWidth = captureBitmap.getWidth();
                BitmapUtils.captureHeight = captureBitmap.getHeight();
                String absCapturePath = "";
                if (useExternalDir) {
                    absCapturePath = FileUtils.getCaptureDir() + File.separator + "capture_" + captureTag + System.currentTimeMillis() + ".png";
                    BitmapUtils.saveBitmap(captureBitmap, new File(absCapturePath), 100, false, Bitmap.CompressFormat.PNG);
                    // Cache captures are still written to the shared directory but not announced
                    // to the gallery.
                    if (mode != MODE_CACHE) {
                        // 缓存抓拍不需要保存id到相册
                        FileUtils.notifyGallery(absCapturePath);
                    }
                } else {
                    absCapturePath = FileUtils.getAppCaptureDir(AppEnvLite.getContext()) + "capture_" + captureTag + System.currentTimeMillis() + ".png";
                    BitmapUtils.saveBitmap(captureBitmap, new File(absCapturePath), 100, false, Bitmap.CompressFormat.PNG);
                }
                File f = new File(absCapturePath);
                // A file of 10 bytes or less counts as a failed write.
                if (TextUtils.isEmpty(absCapturePath) || f == null || f.length() <= 10) {
                    handler.sendEmptyMessage(MSG_CAPTURE_FAIL);
                } else {
                    Message msg = handler.obtainMessage(MSG_CAPTURE_DONE);
                    msg.obj = new PopupImageCapture.CaptureEntry(absCapturePath, captureBitmap, mode == MODE_CACHE);
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(MSG_CAPTURE_FAIL);
            }
            // Both source bitmaps are recycled and cleared whatever the outcome; the composed
            // bitmap is not, since the CaptureEntry holds it.
            BitmapUtils.recycle(screenBitmap);
            screenBitmap = null;
            BitmapUtils.recycle(viewBitmap);
            viewBitmap = null;
        }
    }

    /**
     * Picks the source by mode: MODE_CACHE decodes cacheCapturePath, MODE_VIEW renders rootView,
     * and every other mode, including MODE_SURFACE and TYPE_GIFT_INFO, reads the container's
     * drawing cache; if no bitmap results, viewBitmap keeps its earlier value.
     */
    private void prepareViewBitmap(int mode, String cacheCapturePath) {
        if (captureContainer == null) {
            return;
        }
        Bitmap captureViewBmp = null;
        switch (mode) {
            default:
                captureContainer.setDrawingCacheEnabled(true);
                captureViewBmp = captureContainer.getDrawingCache();
                break;
            case MODE_CACHE:
                captureViewBmp = BitmapUtils.decodeFile(cacheCapturePath);
                break;
            case MODE_VIEW:
                captureViewBmp = BitmapUtils.getViewBitmap(rootView);
                break;
        }
        if (captureViewBmp != null) {
            Bitmap nsv = null;
            try {
                // A null or failing topRenderView is caught here and leaves nsv null for the
                // overlay call.
                nsv = topRenderView.getBitmap();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            int scrWidth = captureViewBmp.getWidth();
            int scrHeight = captureViewBmp.getHeight();
            // longSide holds the shorter side; above 720 the bitmap is scaled so that side becomes
            // 720, e.g. 1080x1920 gives 720x1280 and 1920x1080 gives 1280x720, while 720x1280
            // stays full size through drawOverlay.
            int longSide = Math.min(scrWidth, scrHeight);

            int scaleSide = 720;// 短边最大不超过720像素

            if (longSide > scaleSide) {

                int scaleWidth = scrWidth;
                int scaleHeight = scrHeight;

                if (scrWidth > scrHeight) {
                    scaleWidth = (int) (scrWidth * (float) scaleSide / scrHeight);
                    scaleHeight = scaleSide;
                } else {
                    scaleHeight = (int) (scrHeight * (float) scaleSide / scrWidth);
                    scaleWidth = scaleSide;
                }
                viewBitmap = BitmapUtils.drawOverlayScaled(captureViewBmp, nsv, scaleWidth, scaleHeight);
            } else {
                viewBitmap = BitmapUtils.drawOverlay(captureViewBmp, nsv, scrWidth, scrHeight);
            }
        }
        captureContainer.setDrawingCacheEnabled(false);
    }

    public void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
    }

    private Resources getContainerResources() {
        return captureContainer.getResources();
    }

    /**
     * Called only by the gift-info path to the shared directory, and only when a listener exists
     * and does not disable it; tapping opens the preview with the capture files for the current
     * tag.
     */
    private void showCaptureToast() {
        if (listener == null || listener.isCaptureToastDisabled()) {
            return;
        }
        if (captureToast == null) {
            captureToast = new CaptureToast(activity, new CaptureToast.CaptureToastClickListener() {
                @Override
                public void onDisplayClick() {
                    CapturePreviewActivity.start(activity, (ArrayList) GiftCaptureUtil.getCaptureFiles(AppEnvLite.getContext(), captureTag));
                }
            });
        }
        captureToast.show(rootView, false);
    }

    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(activity);
        }
        progressDialog.showProgressWithMessage(msg);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }

    public void setCaptureFlags(boolean captureInvisible, boolean captureSecondary) {
        this.captureInvisible = captureInvisible;
        this.captureSecondary = captureSecondary;
    }

    public void clearCaptureTag() {
        this.captureTag = null;
    }

    /**
     * Drops the activity, callback and listener references and detaches the popup's callback; the
     * popup object itself is kept.
     */
    public void release() {
        clearCaptureTag();
        activity = null;
        invisibleCallBack = null;
        listener = null;
        if (popupCapture != null) {
            popupCapture.setInvisibleCallback(null);
        }
    }
}
