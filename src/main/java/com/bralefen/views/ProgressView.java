/*
 * Draws a horizontal progress bar built from finished segments and one growing live segment. The
 * finished segments come from a list of cumulative break points in milliseconds, each followed by
 * a black divider. There is an optional marker at minLimitBreakPoint and an optional blinking
 * cursor. The scale is screen width divided by totalTime. While the state is START, each onDraw
 * adds speed × elapsed milliseconds to animatedOffset and calls refreshFrame, which restamps
 * startTime and invalidates. This keeps the view redrawing itself until setCurrentState(PAUSE).
 * The break point list and the minimum limit are static, so every instance shares them.
 */
package com.bralefen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.util.LinkedList;

public class ProgressView extends View {
    /**
     * 宽为4像素的游标
     */
    private static final float CURSOR_WIDTH = 4;
    private Paint progressPaint;
    private Paint cursorPaint;
    private Paint breakPointPaint;
    private Paint dividerPaint;
    /**
     * 总时间，默认15s
     */
    private float totalTime = 15000f;
    /**
     * 每毫秒对应的像素数
     */
    private float pixelsPerUnit;
    /**
     * 这个是当前截止过的最后一个断点位置
     */
    private float breakPointX;
    /**
     * 上一帧到现在偏离当前x轴的像素位移
     */
    private float animatedOffset;
    /**
     * 速度
     */
    private float speed;

    /**
     * Static, so all instances share it. The value is in milliseconds and the marker is drawn at
     * minLimitBreakPoint × pixelsPerUnit.
     */
    private static int minLimitBreakPoint = 5000;
    /**
     * Shared by every ProgressView. Segment widths are differences between neighbouring entries,
     * so the entries are expected to be cumulative and ascending.
     */
    private static final LinkedList<Integer> breakPoints = new LinkedList<>();
    /**
     * Time of the last refreshFrame; onDraw measures elapsed time from here.
     */
    private long startTime;
    /**
     * Zero means the cursor has not blinked yet, so the first frame toggles it at once.
     */
    private long lastBlinkTime;
    private boolean cursorVisible = true;
    /**
     * 断点指示器(分隔线)的宽度
     */
    private static final float DIVIDER_WIDTH = 10;
    private boolean drawMinLimitBreakPoint;
    private boolean showCursor;
    /**
     * Written by setCurrentState and read in onDraw.
     */
    private volatile State state = State.PAUSE;

    public ProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Changes the marker position for every instance, not just this one.
     */
    public static void setMinLimitBreakPoint(int minLimitBreakPoint) {
        ProgressView.minLimitBreakPoint = minLimitBreakPoint;
    }

    public void setIsDrawMinLimitBreakPoint(boolean drawMinLimitBreakPoint) {
        this.drawMinLimitBreakPoint = drawMinLimitBreakPoint;
    }

    public boolean isDrawMinLimitBreakPoint() {
        return drawMinLimitBreakPoint;
    }

    public void setIsShowCursor(boolean isShowCursor) {
        this.showCursor = isShowCursor;
    }

    public boolean isShowCursor() {
        return showCursor;
    }


    /**
     * 单位毫秒
     *
     * @param timeMillis
     */
    public void setTotalTime(float timeMillis) {
        // Recomputes the scale but does not redraw; the new scale applies from the next onDraw.
        this.totalTime = timeMillis;
        updateScale();
    }

    private void initPaints(Context context) {
        progressPaint = new Paint();
        cursorPaint = new Paint();
        breakPointPaint = new Paint();
        dividerPaint = new Paint();
        // 半透明的黑色
        setBackgroundColor(Color.parseColor("#66111111"));
        progressPaint.setStyle(Paint.Style.FILL);
        // 粉色
        progressPaint.setColor(Color.parseColor("#fa3a70"));

        cursorPaint.setStyle(Paint.Style.FILL);
        // 黄色
        cursorPaint.setColor(Color.parseColor("#ffcc42"));
        cursorPaint.setAntiAlias(true);

        breakPointPaint.setStyle(Paint.Style.FILL);
        breakPointPaint.setColor(Color.parseColor("#fa3a70"));
        breakPointPaint.setAntiAlias(true);

        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#000000"));
        dividerPaint.setAntiAlias(true);

        updateScale();
    }

    /**
     * The context must be an Activity, or the cast throws. The scale uses the full screen width,
     * not the view width. Example: 1080 px over 15000 ms gives 0.072 px/ms, so a 5000 ms break
     * point lands at x 360. speed is set to the same value.
     */
    private void updateScale() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
        display.getMetrics(dm);
        pixelsPerUnit = dm.widthPixels / totalTime;
        speed = pixelsPerUnit;
    }

    public void clearBreakPoints() {
        if (breakPoints == null)
            return;
        breakPoints.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        long thisTime = System.currentTimeMillis();
        // 先清空上次的断点位置
        breakPointX = 0;
        if (!breakPoints.isEmpty()) {
            // Starting from 0 makes the first segment's width equal to the first break point times
            // the scale.
            int previousBreakPoint = 0;
            for (int breakPoint : breakPoints) {
                float from = breakPointX;
                float to = breakPointX + (breakPoint - previousBreakPoint)
                        * pixelsPerUnit;
                canvas.drawRect(from, 0, to, getMeasuredHeight(), progressPaint);
                // 画 分隔线 一次
                canvas.drawRect(to, 0, to + DIVIDER_WIDTH,
                        getMeasuredHeight(), dividerPaint);
                // Each divider adds DIVIDER_WIDTH pixels, so later segments shift right. Example
                // at 0.072 px/ms with break points 1000 and 3000: segment 0–72, divider 72–82,
                // segment 82–226, divider 226–236, and breakPointX ends at 236, where the live
                // segment starts.
                breakPointX = to + DIVIDER_WIDTH;

                previousBreakPoint = breakPoint;
            }

            // 画上最小限度的断点
            if (drawMinLimitBreakPoint) {
                // The marker is drawn only until the last break point passes the limit. Its x
                // ignores the divider shift.
                if (breakPoints.getLast() <= minLimitBreakPoint) {
                    // 画 分隔线 断点

                    canvas.drawRect(minLimitBreakPoint * pixelsPerUnit,
                            0, minLimitBreakPoint * pixelsPerUnit
                                    + DIVIDER_WIDTH, getMeasuredHeight(),
                            breakPointPaint);
                }
            }
        } else {
            // 初始状态时也要有minLimitBreakPoint断点标识
            if (drawMinLimitBreakPoint) {
                // 画 分隔线 断点
                canvas.drawRect(minLimitBreakPoint * pixelsPerUnit, 0,
                        minLimitBreakPoint * pixelsPerUnit
                                + DIVIDER_WIDTH, getMeasuredHeight(),
                        breakPointPaint);
            }
        }


        if (this.state == State.START) {
            // animatedOffset keeps growing across frames. Only setCurrentState(PAUSE) resets it,
            // setting it to speed, which is one millisecond's worth of pixels.
            animatedOffset += speed * (thisTime - startTime);
            // Clamps the live segment to the view's measured width.
            if (breakPointX + animatedOffset <= getMeasuredWidth()) {
                canvas.drawRect(breakPointX, 0,
                        breakPointX + animatedOffset,
                        getMeasuredHeight(), progressPaint);

            } else {
                canvas.drawRect(breakPointX, 0,
                        getMeasuredWidth(), getMeasuredHeight(), progressPaint);
            }
            // Restamps startTime before asking for the next frame, so the next onDraw adds only
            // the time since this one.
            refreshFrame();
        }
        if (showCursor) {
            if (lastBlinkTime == 0) {
                cursorVisible = !cursorVisible;
                lastBlinkTime = System.currentTimeMillis();
            } else if (thisTime - lastBlinkTime >= 500) {
                cursorVisible = !cursorVisible;
                lastBlinkTime = System.currentTimeMillis();
            }
            if (cursorVisible) {
                if (this.state == State.START)
                    canvas.drawRect(breakPointX + animatedOffset, 0,
                            breakPointX + animatedOffset + CURSOR_WIDTH,
                            getMeasuredHeight(), cursorPaint);
                else
                    canvas.drawRect(breakPointX, 0,
                            breakPointX + CURSOR_WIDTH,
                            getMeasuredHeight(), cursorPaint);

            }
            // When the cursor is shown during START, startTime is stamped a second time at the end
            // of the frame.
            if (this.state == State.START)
                refreshFrame();
        }
    }

    private void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    private void refreshFrame() {
        recordStartTime();
        invalidate();
    }

    /**
     * Switching to START begins the self-invalidating loop. Switching to PAUSE leaves the live
     * segment's last offset undrawn, because the START branch in onDraw is skipped.
     */
    public void setCurrentState(State state) {
        this.state = state;
        if (state == State.PAUSE) {
            animatedOffset = speed;
        }
        refreshFrame();
    }

    public void addBreakPoint(int milli) {
        // Appended as given, without sorting or checks for duplicates.
        breakPoints.add(milli);
    }

    public enum State {

        START(1), PAUSE(2);
        private int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Any value that matches no constant maps to PAUSE.
         */
        static State fromValue(int value) {
            for (State state : values()) {
                if (value == state.getValue()) {
                    return state;
                }
            }
            return PAUSE;
        }

        int getValue() {
            return value;
        }
    }

}
