/*
 * Shows a small floating window above other apps, filled from the info held by
 * WatchesMinimizeManager or hidden when that info is null. onCreate builds the window once. Each
 * touch goes first to a GestureDetector, which turns a tap into opening the watch list and a
 * scroll into moving the window. The raw touch position is then stored for the next scroll step.
 * When the finger lifts, the window snaps to the left or right edge, and onDestroy removes the
 * view.
 */
package com.bralefen.detail.minimize;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.uitl.PlayViewUtil;

import org.json.JSONException;

import razerdp.github.com.widget.util.PhotoUtil;

public class WatchesMinimizeService extends Service {

    public static final String logTag = "WatchesMinimizeService";

    private WindowManager windowManager;
    private WatchesMinimizeView minimizeView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Raw screen position of the previous touch event; onScroll moves the window by the difference
     * from it.
     */
    private int lastRawX;
    private int lastRawY;
    /**
     * Bounds for layoutParams.x and y, in pixels measured from the right and bottom screen edges
     * because of the window gravity; they are set at the end of initWindow.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    /**
     * Edge-snap threshold: the x at which the window sits horizontally centred.
     */
    private int midX;
    private GestureDetector gestureDetector;
    private boolean dragging;

    @Override
    public void onCreate() {
        super.onCreate();
        LivingLog.d(logTag, "WatchesMinimizeService onCreate!");
        // Any failure while creating the window, such as addView being refused without the overlay
        // permission, is logged instead of crashing the service.
        try {
            initWindow();
        } catch (Exception e) {
            LivingLog.e(logTag, "initWindow error!", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LivingLog.d(logTag, "WatchesMinimizeService onStartCommand!");
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then rebuilds the window.
        return START_STICKY;
    }

    private void initWindow() throws JSONException {
        if (windowManager == null) {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams = new WindowManager.LayoutParams();
        // With right|bottom gravity, x and y are distances of the window's right and bottom edges
        // from the screen's right and bottom, so it starts 4dp from the right and 60dp from the
        // bottom.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.x = DensityUtil.dip2px(getApplicationContext(), 4.0F);
        layoutParams.y = DensityUtil.dip2px(getApplicationContext(), 60.0F);
        minimizeView = new WatchesMinimizeView(getBaseContext());

        // From Android O (API 26) on, overlay windows need TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_SYSTEM_ALERT.
        int layoutFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.type = layoutFlag;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input stays with whatever is underneath and touches outside the
        // window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // This width is the same 180dp used for maxX and midX below, so they must change together.
        layoutParams.width = DensityUtil.dip2px(180.0F);
        layoutParams.height = DensityUtil.dip2px(46.0F);

        windowManager.addView(minimizeView, layoutParams);
        WatchesMinimizeInfo watchesMinimizeInfo = WatchesMinimizeManager.Companion.getInstance().getInfo();
        if (watchesMinimizeInfo != null) {
            minimizeView.bindInfo(watchesMinimizeInfo);
        } else {
            minimizeView.hideView();
        }

        minimizeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector runs before lastRawX and lastRawY are updated, so onScroll still
                // sees the previous event's position.
                boolean onTouch = gestureDetector.onTouchEvent(event);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    dragging = false;
                    // snap to the nearer horizontal edge
                    if (layoutParams.x > midX) {
                        // Because x grows leftwards, maxX is the left edge and minX the right
                        // edge. Example at 1080px width and 3px per dp: the view is 540px, minX
                        // 12, maxX 528, midX 270. A release at x 300 moves the window to x 528,
                        // 12px from the left edge.
                        layoutParams.x = maxX;
                    } else {
                        layoutParams.x = minX;
                    }
                    windowManager.updateViewLayout(minimizeView, layoutParams);
                }
                // Recorded for every action, including ACTION_DOWN, which gives the first scroll
                // step its starting point.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                return onTouch;
            }
        });

        // maxX leaves 4dp between the window's left side and the screen edge (180dp width plus
        // 4dp). minY keeps the window 54dp above the bottom, and maxY leaves 92dp above its top
        // (138dp minus the 46dp height).
        int screenWidth = PhotoUtil.a(getApplicationContext());
        int screenHeight = PlayViewUtil.getScreenHeight();
        minX = DensityUtil.dip2px(4.0F);
        maxX = screenWidth - DensityUtil.dip2px(184.0F);
        minY = DensityUtil.dip2px(54.0F);
        maxY = screenHeight - DensityUtil.dip2px(138.0F);
        int diffX = DensityUtil.dip2px(180.0F);
        midX = (screenWidth - diffX) / 2;
        gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector go on to report scroll and
                // tap events.
                dragging = false;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                minimizeView.openWatchList();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int x = (int) e2.getRawX();
                int y = (int) e2.getRawY();
                // gravity is right|bottom, so moving right/down decreases x/y
                layoutParams.x -= (x - lastRawX);
                layoutParams.y -= (y - lastRawY);
                // Clamping after each step pins the window at a bound when dragged past it.
                // Example: x is 20 and the finger moves 30px right, so x becomes -10 and is raised
                // to minX.
                layoutParams.x = Math.max(minX, layoutParams.x);
                layoutParams.x = Math.min(maxX, layoutParams.x);
                layoutParams.y = Math.max(minY, layoutParams.y);
                layoutParams.y = Math.min(maxY, layoutParams.y);
                windowManager.updateViewLayout(minimizeView, layoutParams);
                dragging = true;
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LivingLog.d(logTag, "WatchesMinimizeService onDestroy!");
        // minimizeView is null only when initWindow failed before creating it; a removeView
        // failure is caught and logged below.
        if (minimizeView == null)
            return;
        try {
            windowManager.removeView(minimizeView);
            minimizeView.setOnTouchListener(null);
            windowManager = null;
            minimizeView = null;
        } catch (Exception e) {
            LivingLog.e(logTag, "Window removeView error!", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so no binder is offered.
        return null;
    }
}
