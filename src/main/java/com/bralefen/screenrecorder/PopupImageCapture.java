/*
 * Shows a full-screen popup with a captured screenshot and lets the user share it, joined with a
 * QR code image, to one of four share targets. show sizes the image area from the source view,
 * builds the popup on first use and loads the image file through Fresco. Each share button passes
 * through NobleInvisibleHelper before shareImage writes a combined file and hands it to
 * ImageShareManager. The current CaptureEntry is shared state for these steps, and dismissing the
 * popup deletes its temporary files, recycles its bitmap and clears it.
 */
package com.bralefen.screenrecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.share.ImageShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.prinono.zego.NobleInvisibleHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class PopupImageCapture implements View.OnClickListener {

    /**
     * Each path that needs the Activity reads it from this weak reference and stops quietly if it
     * has been collected.
     */
    private WeakReference<Activity> activityRef = null;
    private View rootView;
    private PopupWindow popupWindow;
    private int paddingPortrait;
    private int paddingLandscape;
    /**
     * Set from show's last argument; it selects the landscape size rule and makes share clicks log
     * an extra horizontal event.
     */
    private boolean horizontal;//是否是横竖屏
    /**
     * Set by show and cleared in the dismiss listener; shareImage returns early while it is null.
     */
    private CaptureEntry entry;
    private ImageShareManager shareManager;
    private SimpleDraweeView captureImage;
    private boolean anchorMode;
    private String sourceLabel;
    private String statsTag;
    private int popupWidth;
    private int popupHeight;
    private View imageContainer;
    private View sourceView;
    private static final int REF_WIDTH = 942;
    private static final int REF_HEIGHT = 690;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;

    /**
     * vSourceView is measured on every show, so it must already be laid out by then; before layout
     * its width and height are 0.
     */
    public PopupImageCapture(Activity activity, boolean anchorMode, View vSourceView) {
        activityRef = new WeakReference<>(activity);
        paddingPortrait = activity.getResources().getDimensionPixelOffset(R.dimen.popup_image_content_padding);
        paddingLandscape = activity.getResources().getDimensionPixelOffset(R.dimen.popup_image_content_padding_land);
        this.anchorMode = anchorMode;
        this.shareManager = new ImageShareManager(activity);
        this.sourceView = vSourceView;
    }

    public void setSourceLabel(String label) {
        this.sourceLabel = label;
    }

    public void setStatsTag(String tag) {
        this.statsTag = tag;
    }

    public void show(CaptureEntry entry, boolean last) {
        this.horizontal = last;
        this.entry = entry;
        // Sizes must be computed before ensurePopup, because ensurePopup applies them to the image
        // container.
        computeSize(last, sourceView.getWidth(), sourceView.getHeight());
        ensurePopup();
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // The stored imagePath is turned into a file URI for the image loader.
        FrescoImageLoader.getInstance().loadImage(captureImage, "file://" + this.entry.imagePath);
    }

    private void computeSize(boolean last, int width, int height) {
        // Landscape: the longer side is treated as the width, the box is 0.618 of it minus
        // padding, and the height keeps the source ratio; e.g. a 1080x1920 source with 40 px
        // padding becomes 1920x1080, popupWidth = (int)(1186.56 - 40) = 1146, and popupHeight =
        // 1146*1080/1920 = 644 by integer division.
        if (last) {
            if (width < height) {
                int temp = width;
                width = height;
                height = temp;
            }
            popupWidth = (int) (width * 0.618f - paddingLandscape);
            popupHeight = popupWidth * height / width;
        } else {
            // Portrait: uses the shorter side minus padding as the width and a fixed 1.31 height
            // ratio; e.g. 1080x1920 with 60 px padding gives 1020 wide and (int)1336.2 = 1336
            // high.
            width = width > height ? height : width;
            popupWidth = width - paddingPortrait;
            popupHeight = (int) (popupWidth * 1.31f);
        }
    }

    public void onCaptureSaved(String path) {

    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    private void ensurePopup() {
        Activity activity = null;
        // The popup, its listeners and its view lookups are built only once per instance and
        // reused on later shows; only the image container size is reapplied each time.
        if (popupWindow == null) {
            if (activityRef == null)
                return;
            activity = activityRef.get();
            if (activity == null)
                return;
            rootView = LayoutInflater.from(activity).inflate(R.layout.popup_image_capture, null);
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(true);//点击外部消失
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss, the original image is deleted only when the entry is marked
                    // temporary, then every combined file made by shares is deleted. The bitmap is
                    // recycled whatever the temporary flag says, and finally the entry is dropped
                    // so later shares do nothing.
                    if (PopupImageCapture.this.entry != null
                            && PopupImageCapture.this.entry.temporary
                            && !TextUtils.isEmpty(PopupImageCapture.this.entry.imagePath)) {
                        FileUtils.deleteFile(PopupImageCapture.this.entry.imagePath);
                    }
                    //删除临时生成的图片
                    if (PopupImageCapture.this.entry != null) {
                        for (String path : PopupImageCapture.this.entry.tempPaths) {
                            if (!TextUtils.isEmpty(path)) {
                                FileUtils.deleteFile(path);
                            }
                        }
                    }
                    if (PopupImageCapture.this.entry != null && PopupImageCapture.this.entry.bitmap != null) {
                        BitmapUtils.recycle(PopupImageCapture.this.entry.bitmap);
                    }
                    PopupImageCapture.this.entry = null;
                    // Also releases the shared QRCodeUtil instance whose channel and bitmap the
                    // shares used.
                    QRCodeUtil.getInstance().release();
                }
            });
            ColorDrawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.alpha20_black));
            popupWindow.setBackgroundDrawable(drawable);
            captureImage = (SimpleDraweeView) rootView.findViewById(R.id.capture_image);
            rootView.findViewById(R.id.gif_capture_close_btn).setOnClickListener(this);
            rootView.findViewById(R.id.share_wx).setOnClickListener(this);
            rootView.findViewById(R.id.share_wxgroup).setOnClickListener(this);
            rootView.findViewById(R.id.share_qq).setOnClickListener(this);
            rootView.findViewById(R.id.share_wb).setOnClickListener(this);
            imageContainer = rootView.findViewById(R.id.image_container);
        }
        applyLayoutSize(imageContainer);
    }

    private void applyLayoutSize(View view) {
        // Casts to LinearLayout.LayoutParams, so the container must sit in a LinearLayout; when it
        // has no params yet, new ones with the computed size are created.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = popupWidth;
            layoutParams.height = popupHeight;
        } else {
            layoutParams = new LinearLayout.LayoutParams(popupWidth, popupHeight);
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gif_capture_close_btn: {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
            break;
            // All four share buttons follow the same path: log the horizontal event only in
            // landscape, then go through checkInvisibleAndShare with the button id.
            case R.id.share_wx: {
                if (horizontal) {
                    EventAgentWrapper.onEvent(view.getContext(), "horizontal_play_cutscreen_share");
                }
                final int id = view.getId();
                checkInvisibleAndShare(id);
            }
            break;
            case R.id.share_wxgroup: {
                if (horizontal) {
                    EventAgentWrapper.onEvent(view.getContext(), "horizontal_play_cutscreen_share");
                }
                final int id = view.getId();
                checkInvisibleAndShare(id);
            }
            break;
            case R.id.share_qq: {
                if (horizontal) {
                    EventAgentWrapper.onEvent(view.getContext(), "horizontal_play_cutscreen_share");
                }
                final int id = view.getId();
                checkInvisibleAndShare(id);
            }
            break;
            case R.id.share_wb: {
                if (horizontal) {
                    EventAgentWrapper.onEvent(view.getContext(), "horizontal_play_cutscreen_share");
                }
                final int id = view.getId();
                checkInvisibleAndShare(id);
            }
            break;
        }
    }

    private void shareImage(int id) {
        if (entry == null)
            return;
        // A new file name is made for each share from the current millisecond time, inside the
        // temp directory.
        String path = FileUtils.getTempDir() + File.separator + "combined_" + System.currentTimeMillis() + ".jpg";
        switch (id) {
            case R.id.share_wx:
                QRCodeUtil.getInstance().setShareChannel("wx");
                // Each branch sets the channel, writes the screenshot with the QR code below it
                // into path, and records path as the entry's current one before recordShareStats
                // reads currentPath; reversing those two calls would report the previous share's
                // file or null.
                BitmapUtils.combineVertically(path, entry.bitmap, QRCodeUtil.getInstance().getQRCodeBitmap(), entry.temporary);
                entry.addCombinedPath(path);
                recordShareStats();//统计
                shareManager.shareToWeixin();
                break;
            case R.id.share_wxgroup:
                QRCodeUtil.getInstance().setShareChannel("circle");
                BitmapUtils.combineVertically(path, entry.bitmap, QRCodeUtil.getInstance().getQRCodeBitmap(), entry.temporary);
                entry.addCombinedPath(path);
                recordShareStats();//统计
                shareManager.shareToWeixinCircle();
                break;
            case R.id.share_qq:
                QRCodeUtil.getInstance().setShareChannel("qq");
                BitmapUtils.combineVertically(path, entry.bitmap, QRCodeUtil.getInstance().getQRCodeBitmap(), entry.temporary);
                entry.addCombinedPath(path);
                recordShareStats();//统计
                shareManager.shareToQQ();
                break;
            case R.id.share_wb:
                QRCodeUtil.getInstance().setShareChannel("weibo");
                BitmapUtils.combineVertically(path, entry.bitmap, QRCodeUtil.getInstance().getQRCodeBitmap(), entry.temporary);
                entry.addCombinedPath(path);
                recordShareStats();//统计
                shareManager.shareToWeibo();
                break;
        }
    }


    private void checkInvisibleAndShare(final int viewId) {
        if (activityRef == null)
            return;
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        // Sharing happens only in the onRejected and onSkipped outcomes; onRejected also notifies
        // invisibleCallback when one is set.
        NobleInvisibleHelper.getInstance().checkAndShow(activity, new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onAllowed() {

            }

            @Override
            public void onRejected() {
                shareImage(viewId);
                if (invisibleCallback != null) {
                    invisibleCallback.onCallback();
                }
            }

            @Override
            public void onSkipped() {
                shareImage(viewId);
            }
        });
    }

    private void recordShareStats() {
        // Reads entry without a null check; it is reached only from shareImage, after that
        // method's own null check.
        String path = entry.currentPath;
        shareManager.setStatisticsInfo(statsTag, anchorMode ? "share_screen_capture_anchor" : "share_screen_capture_play", "pic");
        shareManager.setImageInfo(path, "", 4);
        // The picture already carries the QR code (combined below it in shareImage).
        shareManager.setLabel(sourceLabel);
    }


    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack invisibleCallback) {
        this.invisibleCallback = invisibleCallback;
    }

    /**
     * Holds one screenshot and the files derived from it while the popup shows it.
     */
    public static class CaptureEntry {
        String imagePath;//截图路径
        Bitmap bitmap;//底图
        boolean temporary;//临时位图，需要删除
        /**
         * Every combined file produced by a share is kept here so the dismiss listener can delete
         * them all.
         */
        final LinkedList<String> tempPaths = new LinkedList<String>();
        String currentPath;//当前路径

        public CaptureEntry(String path, Bitmap bitmap, boolean temporary) {
            this.imagePath = path;
            this.bitmap = bitmap;
            this.temporary = temporary;
        }

        /**
         * Appends rather than replaces, so sharing twice leaves two files to delete, while
         * currentPath always names the newest one.
         */
        public void addCombinedPath(String path) {
            currentPath = path;
            this.tempPaths.add(path);
        }
    }
}
