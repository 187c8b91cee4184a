/*
 * Places a small WatchesMinimizeView into a given FrameLayout at the bottom-right and lets the
 * user tap or drag it. Touches go through a GestureDetector: a single tap opens the watch list,
 * and scrolling moves the view by changing its right and bottom margins within computed bounds.
 * Release or cancel snaps it to the nearer side. show must come before any touch handling, and
 * hide detaches the view and drops the context. layoutParams survives hide, so a later show reuses
 * the last position.
 */
package com.bralefen.detail.minimize;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.uitl.PlayViewUtil;

/**
 * 通过FrameLayout绘制
 */
public class WatchesMinimizeViewGroup {

    private WatchesMinimizeView minimizeView;
    /**
     * Created once and reused across show calls, so the dragged position persists.
     */
    private FrameLayout.LayoutParams layoutParams;

    private Context context;

    /**
     * Margin bounds in pixels, computed in initWindow from the screen size.
     */
    private int maxRightMargin;
    private int minRightMargin;
    private int maxBottomMargin;
    private int minBottomMargin;

    /**
     * Horizontal midpoint of the allowed right margins, used to decide which edge to snap to.
     */
    private int snapThreshold;

    private GestureDetector gestureDetector;
    private boolean isDragging;

    /**
     * Raw screen coordinates of the previous touch event, the reference for drag deltas.
     */
    private int lastRawX;
    private int lastRawY;

    public static final String TAG = "WatchesMinimizeViewGroup";

    public Context getContext() {
        return context;
    }

    /**
     * Any failure while building the view is logged, not thrown.
     */
    public void show(FrameLayout rootView) {
        this.context = rootView.getContext();

        LivingLog.logVerboseTagged(TAG, "WatchesMinimizeService showView!");
        try {
            this.initWindow(rootView);
        } catch (Exception e) {
            LivingLog.logError(TAG, "WatchesMinimizeService initWindow error!", e);
        }
    }

    /**
     * 隐藏页面
     */
    public void hide() {
        LivingLog.logVerboseTagged(TAG, "WatchesMinimizeService hideView!");

        if (minimizeView != null) {
            try {
                minimizeView.pauseRotation();
                minimizeView.clearAnimation();
                if (minimizeView.getParent() != null)
                    ((ViewGroup)minimizeView.getParent()).removeView(minimizeView);
                minimizeView.setOnTouchListener(null);
                minimizeView = null;
            } catch (Exception e) {
                LivingLog.logError(TAG, "Window removeView error!", e);
            }
        }

        // Cleared so this object holds no reference to the hosting screen after hiding.
        this.context = null;
    }

    /**
     * Creates a 180x46dp box anchored bottom-right, 4dp from the right and 118dp from the bottom.
     */
    private void initLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(180f), DensityUtil.dpToPx(46f));
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.rightMargin = DensityUtil.dpToPx(AppEnvLite.getAppContext(), 4f);
        layoutParams.bottomMargin = DensityUtil.dpToPx(AppEnvLite.getAppContext(), 118f);
        int sdkInt = Build.VERSION.SDK_INT;
        layoutParams.width = DensityUtil.dpToPx(180f);
        layoutParams.height = DensityUtil.dpToPx(46f);
    }

    /**
     * 初始化window
     */
    private void initWindow(FrameLayout rootView) {
        // Only the first show creates the params; later shows keep the last dragged margins.
        if (layoutParams == null) {
            initLayoutParams();
        }
        minimizeView = new WatchesMinimizeView(context);
        rootView.addView(minimizeView, layoutParams);

        WatchesMinimizeInfo info = WatchesMinimizeManager.Companion.getInstance().getInfo();
        if (info != null) {
            minimizeView.bindInfo(info);
        }

        minimizeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first and handles tap and drag; up and cancel are
                // additionally snapped below.
                boolean handleResult = gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDragging = false;

                        // On a 1080px-wide screen at 3x density, the threshold is (1080-540)/2 =
                        // 270. A rightMargin of 300 snaps to 528 (12px from the left edge), and
                        // one of 200 snaps to 12.
                        if (layoutParams.rightMargin > snapThreshold) {
                            layoutParams.rightMargin = maxRightMargin;
                        } else {
                            layoutParams.rightMargin = minRightMargin;
                        }

                        minimizeView.setLayoutParams(layoutParams);

                        break;
                }
                // Recorded after every event, including the down, so the first scroll delta is
                // measured from the touch-down point.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                return handleResult;
            }
        });

        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = PlayViewUtil.getScreenHeight();

        minRightMargin = DensityUtil.dpToPx(4f);
        // Keeps the 180dp view 4dp from the left edge, mirroring the 4dp minimum on the right.
        maxRightMargin = screenWidth - DensityUtil.dpToPx(184f);
        minBottomMargin = DensityUtil.dpToPx(54f);
        maxBottomMargin = screenHeight - DensityUtil.dpToPx(138f);
        snapThreshold = (screenWidth - DensityUtil.dpToPx(180f)) / 2;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // taps.
                isDragging = false;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                minimizeView.openWatchList();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int rawX = (int) e2.getRawX();
                int rawY = (int) e2.getRawY();

                // Margins count from the right and bottom, so moving the finger right or down
                // shrinks them. For example, rawX 500 after 480 lowers rightMargin by 20. The
                // delta comes from lastRawX, not distanceX.
                layoutParams.rightMargin -= rawX - lastRawX;
                layoutParams.bottomMargin -= rawY - lastRawY;

                // Clamps both margins so the view stays within the computed bounds.
                layoutParams.rightMargin = Math.max(minRightMargin, layoutParams.rightMargin);
                layoutParams.rightMargin = Math.min(maxRightMargin, layoutParams.rightMargin);
                layoutParams.bottomMargin = Math.max(minBottomMargin, layoutParams.bottomMargin);
                layoutParams.bottomMargin = Math.min(maxBottomMargin, layoutParams.bottomMargin);

                minimizeView.setLayoutParams(layoutParams);

                isDragging = true;

                return true;
            }
        });
    }
}
